/*
 * Gives code that reads the graph from this view a Graph2DWrapper instead of the SA that the
 * shared static delegate returns. Each getGraph2D call reads Graph2DViewDelegateHolder.delegate,
 * asks it for its SA and wraps that SA in a new Graph2DWrapper. hashCode and equals read the same
 * static field, so the view keeps no state of its own. The wrapper passes each overridden SA
 * method straight to the wrapped instance and returns the result unchanged. The one exception is
 * nodeObjects, whose iterator prints a running count to standard output on each next call. If the
 * holder's field is null, each of the three outer methods throws NullPointerException.
 */
package com.dalnono.elnero.layout.view;

import java.awt.Rectangle;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import dalrarel.A.A.D;
import dalrarel.A.A.G;
import dalrarel.A.A.H;
import dalrarel.A.A.J;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.A.a;
import dalrarel.A.D.r;
import dalrarel.A.G.I;
import dalrarel.A.G.P;
import dalrarel.A.G.m;
import dalrarel.A.G.s;
import dalrarel.A.I.$A;
import dalrarel.A.I.A.A;
import dalrarel.A.I.BA;
import dalrarel.A.I.EA;
import dalrarel.A.I.KB;
import dalrarel.A.I.LC;
import dalrarel.A.I.RA;
import dalrarel.A.I.SA;
import dalrarel.A.I.U;
import dalrarel.A.I.X;
import dalrarel.A.I.__;
import dalrarel.A.I.q;
import dalrarel.A.I.sB;
import dalrarel.A.I.zA;
import dalrarel.A.J.K;
import dalrarel.A.J.M;
import dalrarel.A.J.R;

/**
 * Overrides only getGraph2D, hashCode and equals, and declares no fields. Every other member is
 * inherited from U as it stands, so only these three consult the static delegate.
 */
public class LayoutProgressGraph2DViewWrapper extends U {

    /**
     * Builds a fresh wrapper on every call, so two calls return distinct objects, each with its
     * own monitor for the synchronized methods below. The SA is fetched from the holder again each
     * time, so if the holder's field is replaced, the next call wraps the new delegate's graph.
     * Wrappers around one SA still hash alike, because the wrapper's hashCode forwards to that SA.
     */
    @Override
    public SA getGraph2D() {
        return new Graph2DWrapper(Graph2DViewDelegateHolder.delegate.getGraph2D());
    }

    /**
     * Uses the shared delegate's hash and ignores this instance, so every instance of this class
     * gives the same hash code while the holder's field refers to one object.
     */
    @Override
    public int hashCode() {
        return Graph2DViewDelegateHolder.delegate.hashCode();
    }

    /**
     * Hands obj, unchanged, to the delegate's equals, and nothing about this instance enters the
     * check. For a given obj, every instance of this class therefore answers alike while the field
     * refers to one object.
     */
    @Override
    public boolean equals(Object obj) {
        return Graph2DViewDelegateHolder.delegate.equals(obj);
    }

    /**
     * Each overridden method calls the same-named method on _graphDelegate with the same arguments
     * in the same order and returns its result as is. Anything handed back is the delegate's own
     * object, not wrapped again. Any SA member that is not overridden here runs SA's inherited
     * code against this wrapper object itself, not against _graphDelegate.
     */
    private static class Graph2DWrapper extends SA {

        /**
         * Set once in the constructor and never reassigned, so every forwarded call in the wrapper
         * reaches this one object. Nothing checks it for null, so a null argument shows up as
         * NullPointerException on the first forwarded call, not at construction.
         */
        private final SA _graphDelegate;

        /**
         * SA's no-argument constructor runs implicitly before the delegate is stored, so the
         * wrapper is itself a separate SA instance alongside the one it forwards to.
         */
        public Graph2DWrapper(SA graphDelegate) {
            _graphDelegate = graphDelegate;
        }

        /**
         * Returns the delegate's result without wrapping it. createGraph below does the same, so
         * neither result passes through this class.
         */
        @Override
        public D createCopy() {
            return _graphDelegate.createCopy();
        }

        @Override
        public D createGraph() {
            return _graphDelegate.createGraph();
        }

        @Override
        public void changeEdge(H edge, Y newSource, H newSourcePort, int index, Y newTarget, H newTargetPort, int newIndex) {
            _graphDelegate.changeEdge(edge, newSource, newSourcePort, index, newTarget, newTargetPort, newIndex);
        }

        @Override
        public void changeEdge(H edge, Y newSource, Y newTarget) {
            _graphDelegate.changeEdge(edge, newSource, newTarget);
        }

        @Override
        public void reverseEdge(H edge, int index) {
            _graphDelegate.reverseEdge(edge, index);
        }

        /**
         * Passed to the delegate, and getHierarchyManager reads it back from there, so the wrapper
         * holds no copy of its own.
         */
        @Override
        public void setHierarchyManager(A hierarchy) {
            _graphDelegate.setHierarchyManager(hierarchy);
        }

        @Override
        public A getHierarchyManager() {
            return _graphDelegate.getHierarchyManager();
        }

        /**
         * Every createEdge and createNode overload returns the delegate's object unchanged. The
         * wrapper records nothing about what was created through it.
         */
        @Override
        public H createEdge(Y source, Y target) {
            return _graphDelegate.createEdge(source, target);
        }

        @Override
        public H createEdge(Y source, Y target, q realizer) {
            return _graphDelegate.createEdge(source, target, realizer);
        }

        @Override
        public H createEdge(Y source, H sourcePort, Y target, H targetPort, int sourceIndex, int targetIndex) {
            return _graphDelegate.createEdge(source, sourcePort, target, targetPort, sourceIndex, targetIndex);
        }

        @Override
        public H createEdge(Y source, H sourcePort, Y target, H targetPort, int sourceIndex, int targetIndex, q realizer) {
            return _graphDelegate.createEdge(source, sourcePort, target, targetPort, sourceIndex, targetIndex, realizer);
        }

        @Override
        public Y createNode() {
            return _graphDelegate.createNode();
        }

        @Override
        public Y createNode(double x, double y) {
            return _graphDelegate.createNode(x, y);
        }

        @Override
        public Y createNode(double x, double y, String label) {
            return _graphDelegate.createNode(x, y, label);
        }

        @Override
        public Y createNode(double x, double y, double width, double height, String label) {
            return _graphDelegate.createNode(x, y, width, height, label);
        }

        @Override
        public Y createNode(BA realizer) {
            return _graphDelegate.createNode(realizer);
        }

        /**
         * Both bounding-box queries and setLocation(double, double) return the delegate's
         * Rectangle as is. The wrapper applies no offset or layer handling of its own.
         */
        @Override
        public Rectangle getBoundingBox() {
            return _graphDelegate.getBoundingBox();
        }

        @Override
        public Rectangle getBoundingBox(byte layer) {
            return _graphDelegate.getBoundingBox(layer);
        }

        @Override
        public void setLayerAll(byte layer) {
            _graphDelegate.setLayerAll(layer);
        }

        @Override
        public Rectangle setLocation(double x, double y) {
            return _graphDelegate.setLocation(x, y);
        }

        @Override
        public $A bends() {
            return _graphDelegate.bends();
        }

        /**
         * Default realizers are set on the delegate and read back from it by the getters below. A
         * value set through the wrapper and one read directly from the delegate therefore agree.
         */
        @Override
        public void setDefaultNodeRealizer(BA realizer) {
            _graphDelegate.setDefaultNodeRealizer(realizer);
        }

        @Override
        public void setDefaultEdgeRealizer(q realizer) {
            _graphDelegate.setDefaultEdgeRealizer(realizer);
        }

        @Override
        public BA getDefaultNodeRealizer() {
            return _graphDelegate.getDefaultNodeRealizer();
        }

        @Override
        public q getDefaultEdgeRealizer() {
            return _graphDelegate.getDefaultEdgeRealizer();
        }

        @Override
        public BA getRealizer(Y node) {
            return _graphDelegate.getRealizer(node);
        }

        @Override
        public q getRealizer(H edge) {
            return _graphDelegate.getRealizer(edge);
        }

        @Override
        public void setRealizer(Y node, BA realizer) {
            _graphDelegate.setRealizer(node, realizer);
        }

        @Override
        public void setRealizer(H edge, q realizer) {
            _graphDelegate.setRealizer(edge, realizer);
        }

        @Override
        public s getLayout(Y node) {
            return _graphDelegate.getLayout(node);
        }

        @Override
        public P getLayout(H edge) {
            return _graphDelegate.getLayout(edge);
        }

        @Override
        public m[] getLabelLayout(Y node) {
            return _graphDelegate.getLabelLayout(node);
        }

        @Override
        public I[] getLabelLayout(H edge) {
            return _graphDelegate.getLabelLayout(edge);
        }

        @Override
        public Y getFeature(m nodeLabel) {
            return _graphDelegate.getFeature(nodeLabel);
        }

        @Override
        public H getFeature(I edgeLabel) {
            return _graphDelegate.getFeature(edgeLabel);
        }

        /**
         * Every selection call from here to selectAllNodesAndBends is forwarded, so the wrapper
         * keeps no selection state. A selection made directly on the delegate is reported here.
         */
        @Override
        public boolean isSelectionEmpty() {
            return _graphDelegate.isSelectionEmpty();
        }

        @Override
        public boolean isSelectionSingleton() {
            return _graphDelegate.isSelectionSingleton();
        }

        @Override
        public dalrarel.A.A.E selectedNodes() {
            return _graphDelegate.selectedNodes();
        }

        @Override
        public Z selectedEdges() {
            return _graphDelegate.selectedEdges();
        }

        @Override
        public G selectedLabels() {
            return _graphDelegate.selectedLabels();
        }

        @Override
        public $A selectedBends() {
            return _graphDelegate.selectedBends();
        }

        @Override
        public void unselectAll() {
            _graphDelegate.unselectAll();
        }

        @Override
        public void unselectNodes() {
            _graphDelegate.unselectNodes();
        }

        @Override
        public void unselectEdges() {
            _graphDelegate.unselectEdges();
        }

        @Override
        public void unselectBends() {
            _graphDelegate.unselectBends();
        }

        @Override
        public void unselectLabels() {
            _graphDelegate.unselectLabels();
        }

        @Override
        public void unselectNodePorts() {
            _graphDelegate.unselectNodePorts();
        }

        @Override
        public void moveNodes(dalrarel.A.A.E nc, double dx, double dy) {
            _graphDelegate.moveNodes(nc, dx, dy);
        }

        @Override
        public void moveBends($A mc, double dx, double dy) {
            _graphDelegate.moveBends(mc, dx, dy);
        }

        @Override
        public void removeSelection() {
            _graphDelegate.removeSelection();
        }

        @Override
        public void selectBoxContent(Rectangle box) {
            _graphDelegate.selectBoxContent(box);
        }

        @Override
        public void selectBoxContent(double x, double y, double width, double height) {
            _graphDelegate.selectBoxContent(x, y, width, height);
        }

        /**
         * Forwards includeLabels exactly as given.
         */
        @Override
        public LC getHitInfo(double x, double y, boolean includeLabels) {
            return _graphDelegate.getHitInfo(x, y, includeLabels);
        }

        /**
         * Goes to the delegate's two-argument form, not to the three-argument overload above, so
         * any default it uses comes from the delegate.
         */
        @Override
        public LC getHitInfo(double x, double y) {
            return _graphDelegate.getHitInfo(x, y);
        }

        @Override
        public void setLabelText(Y node, String text) {
            _graphDelegate.setLabelText(node, text);
        }

        @Override
        public String getLabelText(Y node) {
            return _graphDelegate.getLabelText(node);
        }

        @Override
        public void setLabelText(H edge, String text) {
            _graphDelegate.setLabelText(edge, text);
        }

        @Override
        public String getLabelText(H edge) {
            return _graphDelegate.getLabelText(edge);
        }

        /**
         * Seven setSelected overloads follow. Each one forwards to the delegate overload with the
         * same parameter types, so the overload chosen at the call site is the one the delegate
         * receives.
         */
        @Override
        public void setSelected(H edge, boolean selected) {
            _graphDelegate.setSelected(edge, selected);
        }

        @Override
        public void setSelected(X p, boolean state) {
            _graphDelegate.setSelected(p, state);
        }

        @Override
        public void setSelected(KB ba, boolean state) {
            _graphDelegate.setSelected(ba, state);
        }

        @Override
        public void setSelected(RA realizer, boolean state) {
            _graphDelegate.setSelected(realizer, state);
        }

        @Override
        public void setSelected(Z ec, boolean selected) {
            _graphDelegate.setSelected(ec, selected);
        }

        @Override
        public void setSelected(Y node, boolean selected) {
            _graphDelegate.setSelected(node, selected);
        }

        @Override
        public void setSelected(dalrarel.A.A.E nc, boolean selected) {
            _graphDelegate.setSelected(nc, selected);
        }

        @Override
        public void setBendsSelected($A mc, boolean selected) {
            _graphDelegate.setBendsSelected(mc, selected);
        }

        @Override
        public void setBendsSelected(H edge, boolean selected) {
            _graphDelegate.setBendsSelected(edge, selected);
        }

        @Override
        public void setBendsSelected(Z ec, boolean selected) {
            _graphDelegate.setBendsSelected(ec, selected);
        }

        @Override
        public void selectAllNodesAndBends(boolean selected) {
            _graphDelegate.selectAllNodesAndBends(selected);
        }

        /**
         * The isSelected overloads forward the same way as setSelected and report the delegate's
         * answer.
         */
        @Override
        public boolean isSelected(H edge) {
            return _graphDelegate.isSelected(edge);
        }

        @Override
        public boolean isSelected(X p) {
            return _graphDelegate.isSelected(p);
        }

        @Override
        public boolean isSelected(KB ba) {
            return _graphDelegate.isSelected(ba);
        }

        @Override
        public boolean isSelected(RA realizer) {
            return _graphDelegate.isSelected(realizer);
        }

        @Override
        public boolean isSelected(Y node) {
            return _graphDelegate.isSelected(node);
        }

        /**
         * Coordinate and size getters return the delegate's numbers directly. The wrapper applies
         * no scaling or translation.
         */
        @Override
        public double getCenterX(Y node) {
            return _graphDelegate.getCenterX(node);
        }

        @Override
        public double getCenterY(Y node) {
            return _graphDelegate.getCenterY(node);
        }

        @Override
        public double getX(Y node) {
            return _graphDelegate.getX(node);
        }

        @Override
        public double getY(Y node) {
            return _graphDelegate.getY(node);
        }

        @Override
        public double getWidth(Y node) {
            return _graphDelegate.getWidth(node);
        }

        @Override
        public double getHeight(Y node) {
            return _graphDelegate.getHeight(node);
        }

        /**
         * Setters take x, y, width and height as given and pass them on unchecked, so zero or
         * negative sizes reach the delegate unchanged.
         */
        @Override
        public void setCenter(Y node, double x, double y) {
            _graphDelegate.setCenter(node, x, y);
        }

        @Override
        public void setSize(Y node, double width, double height) {
            _graphDelegate.setSize(node, width, height);
        }

        @Override
        public void setLocation(Y node, double x, double y) {
            _graphDelegate.setLocation(node, x, y);
        }

        @Override
        public void setURL(URL url) {
            _graphDelegate.setURL(url);
        }

        @Override
        public URL getURL() {
            return _graphDelegate.getURL();
        }

        @Override
        public void addDrawable(EA drawable) {
            _graphDelegate.addDrawable(drawable);
        }

        @Override
        public G drawables() {
            return _graphDelegate.drawables();
        }

        @Override
        public void removeDrawable(EA drawable) {
            _graphDelegate.removeDrawable(drawable);
        }

        /**
         * View registration, the current-view pair and updateViews are all forwarded. The wrapper
         * holds no view list, so getViews reports what the delegate holds.
         */
        @Override
        public G getViews() {
            return _graphDelegate.getViews();
        }

        @Override
        public zA getCurrentView() {
            return _graphDelegate.getCurrentView();
        }

        @Override
        public void setCurrentView(zA view) {
            _graphDelegate.setCurrentView(view);
        }

        @Override
        public void registerView(zA view) {
            _graphDelegate.registerView(view);
        }

        @Override
        public void removeView(zA view) {
            _graphDelegate.removeView(view);
        }

        @Override
        public void updateViews() {
            _graphDelegate.updateViews();
        }

        @Override
        public void updateViews(double x, double y, double width, double height) {
            _graphDelegate.updateViews(x, y, width, height);
        }

        @Override
        public void fitGraph2DView() {
            _graphDelegate.fitGraph2DView();
        }

        /**
         * The SA._A handler is passed through as given. The backupRealizers overloads with no
         * argument, with Z and with E each forward to their counterpart.
         */
        @Override
        public void setBackupRealizersHandler(SA._A handler) {
            _graphDelegate.setBackupRealizersHandler(handler);
        }

        @Override
        public SA._A getBackupRealizersHandler() {
            return _graphDelegate.getBackupRealizersHandler();
        }

        @Override
        public void backupRealizers() {
            _graphDelegate.backupRealizers();
        }

        @Override
        public void backupRealizers(Z ec) {
            _graphDelegate.backupRealizers(ec);
        }

        @Override
        public void backupRealizers(dalrarel.A.A.E nc) {
            _graphDelegate.backupRealizers(nc);
        }

        /**
         * The wrapper keeps no listener list. Adding, removing and iterating over listeners all
         * reach the delegate, and the returned Iterator is the delegate's own.
         */
        @Override
        public void addGraph2DSelectionListener(__ listener) {
            _graphDelegate.addGraph2DSelectionListener(listener);
        }

        @Override
        public void removeGraph2DSelectionListener(__ listener) {
            _graphDelegate.removeGraph2DSelectionListener(listener);
        }

        @Override
        public Iterator getGraph2DSelectionListeners() {
            return _graphDelegate.getGraph2DSelectionListeners();
        }

        /**
         * subject is passed on unchanged. Firing through the wrapper is the same call as firing on
         * the delegate.
         */
        @Override
        public void fireGraph2DSelectionEvent(Object subject) {
            _graphDelegate.fireGraph2DSelectionEvent(subject);
        }

        @Override
        public void addGraph2DListener(sB listener) {
            _graphDelegate.addGraph2DListener(listener);
        }

        @Override
        public void removeGraph2DListener(sB listener) {
            _graphDelegate.removeGraph2DListener(listener);
        }

        @Override
        public Iterator getGraph2DListeners() {
            return _graphDelegate.getGraph2DListeners();
        }

        @Override
        public void fireGraph2DEvent(Object subject, String propertyName, Object oldValue, Object newValue) {
            _graphDelegate.fireGraph2DEvent(subject, propertyName, oldValue, newValue);
        }

        /**
         * Key-based lookups accept a plain Object and forward it unchecked, so how a key of an
         * unexpected type is handled is decided entirely by the delegate.
         */
        @Override
        public s getNodeLayout(Object key) {
            return _graphDelegate.getNodeLayout(key);
        }

        @Override
        public P getEdgeLayout(Object key) {
            return _graphDelegate.getEdgeLayout(key);
        }

        @Override
        public m[] getNodeLabelLayout(Object key) {
            return _graphDelegate.getNodeLabelLayout(key);
        }

        @Override
        public I[] getEdgeLabelLayout(Object key) {
            return _graphDelegate.getEdgeLabelLayout(key);
        }

        @Override
        public M getCenter(Y node) {
            return _graphDelegate.getCenter(node);
        }

        @Override
        public M getLocation(Y node) {
            return _graphDelegate.getLocation(node);
        }

        @Override
        public dalrarel.A.J.I getSize(Y node) {
            return _graphDelegate.getSize(node);
        }

        @Override
        public K getRectangle(Y node) {
            return _graphDelegate.getRectangle(node);
        }

        @Override
        public void setCenter(Y node, M point) {
            _graphDelegate.setCenter(node, point);
        }

        @Override
        public void setSize(Y node, dalrarel.A.J.I dimension) {
            _graphDelegate.setSize(node, dimension);
        }

        @Override
        public void setLocation(Y node, M point) {
            _graphDelegate.setLocation(node, point);
        }

        @Override
        public void moveBy(Y node, double dx, double dy) {
            _graphDelegate.moveBy(node, dx, dy);
        }

        /**
         * Each point query has an R form and an a form, and each forwards to the delegate's
         * matching form. setPath and setPoints below follow the same pairing.
         */
        @Override
        public R getPoints(H edge) {
            return _graphDelegate.getPoints(edge);
        }

        @Override
        public a getPointList(H edge) {
            return _graphDelegate.getPointList(edge);
        }

        @Override
        public R getPath(H edge) {
            return _graphDelegate.getPath(edge);
        }

        @Override
        public a getPathList(H edge) {
            return _graphDelegate.getPathList(edge);
        }

        @Override
        public void setPath(H edge, R points) {
            _graphDelegate.setPath(edge, points);
        }

        @Override
        public void setPath(H edge, a points) {
            _graphDelegate.setPath(edge, points);
        }

        @Override
        public void setPoints(H edge, R points) {
            _graphDelegate.setPoints(edge, points);
        }

        @Override
        public void setPoints(H edge, a points) {
            _graphDelegate.setPoints(edge, points);
        }

        @Override
        public void setEndPointsAbs(H edge, M left, M right) {
            _graphDelegate.setEndPointsAbs(edge, left, right);
        }

        /**
         * The relative and absolute end-point accessors are forwarded in pairs with the points
         * untouched. The wrapper does no conversion between relative and absolute values.
         */
        @Override
        public M getSourcePointRel(H edge) {
            return _graphDelegate.getSourcePointRel(edge);
        }

        @Override
        public M getTargetPointRel(H edge) {
            return _graphDelegate.getTargetPointRel(edge);
        }

        @Override
        public void setSourcePointRel(H edge, M sourceRel) {
            _graphDelegate.setSourcePointRel(edge, sourceRel);
        }

        @Override
        public void setTargetPointRel(H edge, M targetRel) {
            _graphDelegate.setTargetPointRel(edge, targetRel);
        }

        @Override
        public M getSourcePointAbs(H edge) {
            return _graphDelegate.getSourcePointAbs(edge);
        }

        @Override
        public M getTargetPointAbs(H edge) {
            return _graphDelegate.getTargetPointAbs(edge);
        }

        @Override
        public void setSourcePointAbs(H edge, M sourceAbs) {
            _graphDelegate.setSourcePointAbs(edge, sourceAbs);
        }

        @Override
        public void setTargetPointAbs(H edge, M targetAbs) {
            _graphDelegate.setTargetPointAbs(edge, targetAbs);
        }

        @Override
        public dalrarel.A.A.A getEdgeList() {
            return _graphDelegate.getEdgeList();
        }

        /**
         * The copy factory is stored on and read from the delegate, never on the wrapper.
         */
        @Override
        public r._E getGraphCopyFactory() {
            return _graphDelegate.getGraphCopyFactory();
        }

        @Override
        public void setGraphCopyFactory(r._E factory) {
            _graphDelegate.setGraphCopyFactory(factory);
        }

        /**
         * Removal, re-insertion, hiding and reordering, from here down to moveToFirst(H), are
         * forwarded one to one with the same element.
         */
        @Override
        public void removeNode(Y v) {
            _graphDelegate.removeNode(v);
        }

        @Override
        public void removeEdge(H e) {
            _graphDelegate.removeEdge(e);
        }

        @Override
        public void reInsertNode(Y v) {
            _graphDelegate.reInsertNode(v);
        }

        @Override
        public void reInsertEdge(H e) {
            _graphDelegate.reInsertEdge(e);
        }

        @Override
        public void changeEdge(H e, H newSourcePort, H newTargetPort, int directedness, int simpleness) {
            _graphDelegate.changeEdge(e, newSourcePort, newTargetPort, directedness, simpleness);
        }

        @Override
        public void reverseEdge(H e) {
            _graphDelegate.reverseEdge(e);
        }

        @Override
        public void hide(H e) {
            _graphDelegate.hide(e);
        }

        @Override
        public void unhide(H e) {
            _graphDelegate.unhide(e);
        }

        @Override
        public void hide(Y e) {
            _graphDelegate.hide(e);
        }

        @Override
        public void unhide(Y e) {
            _graphDelegate.unhide(e);
        }

        @Override
        public void moveToLast(Y v) {
            _graphDelegate.moveToLast(v);
        }

        @Override
        public void moveToFirst(Y v) {
            _graphDelegate.moveToFirst(v);
        }

        @Override
        public void moveToLast(H v) {
            _graphDelegate.moveToLast(v);
        }

        @Override
        public void moveToFirst(H v) {
            _graphDelegate.moveToFirst(v);
        }

        /**
         * N and nodeCount, like E and edgeCount, each forward to the delegate's method of the same
         * name rather than to each other.
         */
        @Override
        public int N() {
            return _graphDelegate.N();
        }

        @Override
        public int nodeCount() {
            return _graphDelegate.nodeCount();
        }

        @Override
        public int E() {
            return _graphDelegate.E();
        }

        @Override
        public int edgeCount() {
            return _graphDelegate.edgeCount();
        }

        @Override
        public boolean isEmpty() {
            return _graphDelegate.isEmpty();
        }

        /**
         * Passed straight to the delegate, so it acts on that object. The wrapper has no separate
         * contents to empty.
         */
        @Override
        public void clear() {
            _graphDelegate.clear();
        }

        @Override
        public boolean contains(Y v) {
            return _graphDelegate.contains(v);
        }

        @Override
        public boolean contains(H e) {
            return _graphDelegate.contains(e);
        }

        @Override
        public boolean containsEdge(Y sourceRef, Y targetRef) {
            return _graphDelegate.containsEdge(sourceRef, targetRef);
        }

        @Override
        public Y firstNode() {
            return _graphDelegate.firstNode();
        }

        @Override
        public H firstEdge() {
            return _graphDelegate.firstEdge();
        }

        @Override
        public Y lastNode() {
            return _graphDelegate.lastNode();
        }

        @Override
        public H lastEdge() {
            return _graphDelegate.lastEdge();
        }

        /**
         * Arrays come back exactly as the delegate returns them. The wrapper builds no array of
         * its own.
         */
        @Override
        public Y[] getNodeArray() {
            return _graphDelegate.getNodeArray();
        }

        @Override
        public H[] getEdgeArray() {
            return _graphDelegate.getEdgeArray();
        }

        /**
         * Returns the delegate's cursor directly, so walking nodes this way prints nothing. Only
         * nodeObjects below counts elements.
         */
        @Override
        public dalrarel.A.A.E nodes() {
            return _graphDelegate.nodes();
        }

        @Override
        public Z edges() {
            return _graphDelegate.edges();
        }

        @Override
        public dalrarel.A.A.A moveSubGraph(dalrarel.A.A.X nodes, D targetGraph) {
            return _graphDelegate.moveSubGraph(nodes, targetGraph);
        }

        /**
         * The raw Comparator is passed unchecked. The two-comparator sortEdges below goes to the
         * delegate's two-comparator form.
         */
        @Override
        public void sortEdges(Comparator comp) {
            _graphDelegate.sortEdges(comp);
        }

        @Override
        public void sortNodes(Comparator comp) {
            _graphDelegate.sortNodes(comp);
        }

        @Override
        public void sortEdges(Comparator comp1, Comparator comp2) {
            _graphDelegate.sortEdges(comp1, comp2);
        }

        /**
         * synchronized locks this wrapper, not the delegate, and getGraph2D creates a new wrapper
         * on each call. Calls through two different wrappers, or made directly on the delegate,
         * are therefore not kept apart by this lock.
         */
        @Override
        public synchronized void addGraphListener(dalrarel.A.A.__ l) {
            _graphDelegate.addGraphListener(l);
        }

        /**
         * Takes the same wrapper lock as addGraphListener. getGraphListeners below is not
         * synchronized, so it can run while one of these two holds the lock.
         */
        @Override
        public synchronized void removeGraphListener(dalrarel.A.A.__ l) {
            _graphDelegate.removeGraphListener(l);
        }

        @Override
        public Iterator getGraphListeners() {
            return _graphDelegate.getGraphListeners();
        }

        /**
         * Pre- and post-event calls are forwarded one at a time. The wrapper neither pairs them
         * nor tracks how deeply they nest.
         */
        @Override
        public void firePreEvent() {
            _graphDelegate.firePreEvent();
        }

        @Override
        public void firePreEvent(Object data) {
            _graphDelegate.firePreEvent(data);
        }

        @Override
        public void firePostEvent() {
            _graphDelegate.firePostEvent();
        }

        @Override
        public void firePostEvent(Object data) {
            _graphDelegate.firePostEvent(data);
        }

        /**
         * Node and edge maps are created, disposed and listed on the delegate. A map made through
         * the wrapper and one made on the delegate reach the same object for disposal.
         */
        @Override
        public dalrarel.A.A.I createNodeMap() {
            return _graphDelegate.createNodeMap();
        }

        @Override
        public J createEdgeMap() {
            return _graphDelegate.createEdgeMap();
        }

        @Override
        public void disposeNodeMap(dalrarel.A.A.I map) {
            _graphDelegate.disposeNodeMap(map);
        }

        @Override
        public void disposeEdgeMap(J map) {
            _graphDelegate.disposeEdgeMap(map);
        }

        @Override
        public dalrarel.A.A.I[] getRegisteredNodeMaps() {
            return _graphDelegate.getRegisteredNodeMaps();
        }

        @Override
        public J[] getRegisteredEdgeMaps() {
            return _graphDelegate.getRegisteredEdgeMaps();
        }

        /**
         * edge is an untyped Object and is passed on as is. getTarget below does the same.
         */
        @Override
        public Object getSource(Object edge) {
            return _graphDelegate.getSource(edge);
        }

        @Override
        public Object getTarget(Object edge) {
            return _graphDelegate.getTarget(edge);
        }

        // Wraps the node iterator to print a running count of visited nodes; remove() does nothing.
        @Override
        public Iterator nodeObjects() {
            // Fetched once, when nodeObjects is called. The returned iterator walks this one
            // instance, so its hasNext and next follow exactly that iterator's position.
            final Iterator delegate = _graphDelegate.nodeObjects();
            // A new counter for each nodeObjects call, so each walk starts counting from zero. The
            // AtomicInteger acts as a holder that next can update, because the anonymous class can
            // only capture locals that are final.
            final AtomicInteger counter = new AtomicInteger(0);
            // Raw anonymous Iterator. It is the only place in the wrapper that adds behaviour to a
            // forwarded result.
            return new Iterator() {

                @Override
                public boolean hasNext() {
                    // Leaves the counter untouched, so calling hasNext any number of times changes
                    // no printed number.
                    return delegate.hasNext();
                }

                @Override
                public Object next() {
                    // The count rises and is printed before delegate.next() runs, so a next call
                    // past the end still prints its number before the delegate reacts. With three
                    // nodes, a full walk prints inc = 1, inc = 2, inc = 3.
                    int inc = counter.incrementAndGet();
                    System.out.println("inc = " + inc);
                    // Yields exactly what the delegate yields, unwrapped. The counter never
                    // changes the sequence or its order.
                    return delegate.next();
                }

                // Because the body is empty, the delegate iterator's remove is never reached and
                // no exception is thrown.
                @Override
                public void remove() {
                }
            };
        }

        /**
         * Unlike nodeObjects, returns the delegate's iterator directly, so walking edges prints
         * nothing.
         */
        @Override
        public Iterator edgeObjects() {
            return _graphDelegate.edgeObjects();
        }

        /**
         * Data providers are registered, looked up and removed on the delegate by key, and
         * getDataProviderKeys lists the delegate's keys.
         */
        @Override
        public dalrarel.A.A.K getDataProvider(Object key) {
            return _graphDelegate.getDataProvider(key);
        }

        @Override
        public void addDataProvider(Object key, dalrarel.A.A.K masterData) {
            _graphDelegate.addDataProvider(key, masterData);
        }

        @Override
        public void removeDataProvider(Object key) {
            _graphDelegate.removeDataProvider(key);
        }

        @Override
        public Object[] getDataProviderKeys() {
            return _graphDelegate.getDataProviderKeys();
        }

        @Override
        public void printNodeSlotSize() {
            _graphDelegate.printNodeSlotSize();
        }

        /**
         * Gives the delegate's string, so printed output cannot tell the wrapper apart from what
         * it wraps.
         */
        @Override
        public String toString() {
            return _graphDelegate.toString();
        }

        /**
         * Uses the delegate's hash, so wrappers from separate getGraph2D calls around one SA hash
         * alike.
         */
        @Override
        public int hashCode() {
            return _graphDelegate.hashCode();
        }

        /**
         * Hands obj unchanged to the delegate's equals. When obj is the delegate itself, this asks
         * the delegate whether it equals itself.
         */
        @Override
        public boolean equals(Object obj) {
            return _graphDelegate.equals(obj);
        }
    }
}
