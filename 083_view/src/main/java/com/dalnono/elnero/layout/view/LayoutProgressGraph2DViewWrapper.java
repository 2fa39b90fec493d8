/*
 * Presents a Graph2DView whose graph operations all land on the Graph2D of a shared delegate view,
 * held in the static field Graph2DViewDelegateHolder.delegate. Each getGraph2D call reads that
 * field and wraps the delegate's current graph in a new Graph2DWrapper. The wrapper passes its
 * overridden Graph2D calls straight through and returns the delegate's results unchanged. The one
 * overridden call that does more is nodeObjects, whose iterator counts and prints each node it
 * hands out. The view's own hashCode and equals also defer to the delegate view, so the holder's
 * field must be non-null before any of these methods runs.
 */
package com.dalnono.elnero.layout.view;

import java.awt.Rectangle;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.GraphListener;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLayout;
import y.layout.NodeLabelLayout;
import y.layout.NodeLayout;
import y.util.GraphCopier;
import y.view.Bend;
import y.view.BendCursor;
import y.view.Drawable;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.Graph2DListener;
import y.view.Graph2DSelectionListener;
import y.view.Graph2DView;
import y.view.HitInfo;
import y.view.NodePort;
import y.view.NodeRealizer;
import y.view.View;
import y.view.YLabel;
import y.view.hierarchy.HierarchyManager;

/**
 * Overrides only getGraph2D, hashCode and equals. Everything else it inherits from Graph2DView
 * runs on its own inherited state, while any graph reached through getGraph2D is the delegate
 * view's graph.
 */
@SuppressWarnings("serial")
public class LayoutProgressGraph2DViewWrapper extends Graph2DView {
    

    /**
     * Builds a fresh wrapper on every call, so two calls return two distinct objects that share
     * one underlying graph. Callers should not compare the results by identity or keep state on a
     * wrapper and expect it to persist. The holder's field is read each time, so after it is
     * reassigned the next call wraps the new view's graph, while older wrappers keep the graph
     * they were built with.
     */
    @Override
    public Graph2D getGraph2D() {
        // The graph is fetched from the delegate view at this moment and fixed in the wrapper. A
        // null holder field throws NullPointerException here.
        return new Graph2DWrapper( Graph2DViewDelegateHolder.delegate.getGraph2D()  );
    }

    /**
     * A Graph2D subclass that forwards each overridden call to the graph given at construction.
     * Only overridden methods reach that graph; any Graph2D method not overridden here runs
     * against the state the wrapper inherits from its own superclass. A new forwarding override is
     * therefore needed whenever callers start using such a method.
     */
    private static class Graph2DWrapper extends Graph2D {

        /**
         * Receives every forwarded call. It is final, so a wrapper is tied to one graph for its
         * whole life.
         */
        private final Graph2D _graphDelegate;

        /**
         * The Graph2D superclass constructor still runs first, so the wrapper carries its own
         * inherited state alongside this reference. No null check is made, so a null argument only
         * surfaces as a NullPointerException on the first forwarded call.
         */
        public Graph2DWrapper(Graph2D delegate){
            this._graphDelegate = delegate;
        }

    	/**
    	 * Returns the delegate's copy, so the copy reflects the delegate graph's nodes and edges
    	 * and not the wrapper's inherited state.
    	 */
    	public Graph createCopy() {
    		return _graphDelegate.createCopy();
    	}
    	/**
    	 * A new graph is created by the delegate, so its kind follows the delegate's own
    	 * createGraph.
    	 */
    	@Override
        public Graph createGraph() {
			return _graphDelegate.createGraph();
		}
    	/**
    	 * The edge and references pass through unchanged, so it is an edge of the delegate graph
    	 * that gets re-attached. The direction integers keep whatever meaning the delegate gives
    	 * them.
    	 */
    	@Override
        public void changeEdge(Edge e, Node newSource, Edge sourceReference, int sourceD, Node newTarget, Edge targetReference, int targetD) {
			_graphDelegate.changeEdge(e, newSource, sourceReference, sourceD, newTarget, targetReference, targetD);
		}
    	@Override
        public void changeEdge(Edge e, Node newSource, Node newTarget) {
			_graphDelegate.changeEdge(e, newSource, newTarget);
		}
    	@Override
        public void reverseEdge(Edge edge, int dir) {
    		_graphDelegate.reverseEdge(edge, dir);
		}

    	/**
    	 * The hierarchy manager is stored on and read from the delegate, so every wrapper of the
    	 * same graph sees one manager.
    	 */
    	@Override
        public void setHierarchyManager(HierarchyManager hierarchyManager) {
			_graphDelegate.setHierarchyManager(hierarchyManager);
		}
    	@Override
        public HierarchyManager getHierarchyManager() {
			return _graphDelegate.getHierarchyManager();
		}
    	/**
    	 * Every createEdge overload returns the delegate's new edge, so created edges live in the
    	 * delegate graph and show in the delegate view, not in state held by this wrapper.
    	 */
    	@Override
        public Edge createEdge(Node v, Node w) {
			return _graphDelegate.createEdge(v, w);
		}
    	@Override
        public Edge createEdge(Node v, Node w, EdgeRealizer r) {
			return _graphDelegate.createEdge(v, w, r);
		}
    	@Override
        public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
			return _graphDelegate.createEdge(v, e1, w, e2, d1, d2);
		}
    	@Override
        public Edge createEdge(Node v, Edge e1, Node w, Edge e2, int d1, int d2, EdgeRealizer r) {
			return _graphDelegate.createEdge(v, e1, w, e2, d1, d2, r);
		}
    	/**
    	 * Node creation works the same way as edge creation. For example, createNode(10, 20) adds
    	 * the node to the delegate graph, and the next wrapper from getGraph2D already sees it.
    	 */
    	@Override
        public Node createNode() {
			return _graphDelegate.createNode();
		}
    	@Override
        public Node createNode(double x, double y) {
			return _graphDelegate.createNode(x, y);
		}
    	@Override
        public Node createNode(double x, double y, String label) {
			return _graphDelegate.createNode(x, y, label);
		}
    	@Override
        public Node createNode(double x, double y, double w, double h, String label) {
			return _graphDelegate.createNode(x, y, w, h, label);
		}
    	@Override
        public Node createNode(NodeRealizer r) {
			return _graphDelegate.createNode(r);
		}
    	/**
    	 * Bounds are computed by the delegate over its own nodes and edges, with the layer
    	 * argument passed through as given.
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
        public BendCursor bends() {
			return _graphDelegate.bends();
		}
    	/**
    	 * Default realizers are stored on the delegate. Setting one through any wrapper changes
    	 * what later creations use, whether they go through any wrapper or through the delegate
    	 * directly.
    	 */
    	@Override
        public void setDefaultNodeRealizer(NodeRealizer r) {
    		_graphDelegate.setDefaultNodeRealizer(r);
		}
    	@Override
        public void setDefaultEdgeRealizer(EdgeRealizer r) {
    		_graphDelegate.setDefaultEdgeRealizer(r);
		}
    	@Override
        public NodeRealizer getDefaultNodeRealizer() {
			return _graphDelegate.getDefaultNodeRealizer();
		}
    	@Override
        public EdgeRealizer getDefaultEdgeRealizer() {
			return _graphDelegate.getDefaultEdgeRealizer();
		}
    	/**
    	 * Realizers are looked up and replaced in the delegate, so the node or edge given must be
    	 * one the delegate knows.
    	 */
    	@Override
        public NodeRealizer getRealizer(Node v) {
			return _graphDelegate.getRealizer(v);
		}
    	@Override
        public EdgeRealizer getRealizer(Edge e) {
			return _graphDelegate.getRealizer(e);
		}
    	@Override
        public void setRealizer(Node v, NodeRealizer r) {
    		_graphDelegate.setRealizer(v, r);
		}
    	@Override
        public void setRealizer(Edge e, EdgeRealizer r) {
    		_graphDelegate.setRealizer(e, r);
		}
    	/**
    	 * Layout and label accessors return the delegate's objects, so changes made through them
    	 * alter the delegate graph directly.
    	 */
    	@Override
        public NodeLayout getLayout(Node node) {
			return _graphDelegate.getLayout(node);
		}
    	@Override
        public EdgeLayout getLayout(Edge edge) {
			return _graphDelegate.getLayout(edge);
		}
    	@Override
        public NodeLabelLayout[] getLabelLayout(Node node) {
			return _graphDelegate.getLabelLayout(node);
		}
    	@Override
        public EdgeLabelLayout[] getLabelLayout(Edge edge) {
			return _graphDelegate.getLabelLayout(edge);
		}
    	@Override
        public Node getFeature(NodeLabelLayout labelLayout) {
			return _graphDelegate.getFeature(labelLayout);
		}
    	@Override
        public Edge getFeature(EdgeLabelLayout labelLayout) {
			return _graphDelegate.getFeature(labelLayout);
		}
    	/**
    	 * These selection queries and the setters below all act on the delegate's selection state.
    	 * A selection made here is the one the delegate view shows, and a fresh wrapper from
    	 * getGraph2D sees it at once.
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
        public NodeCursor selectedNodes() {
			return _graphDelegate.selectedNodes();
		}
    	@Override
        public EdgeCursor selectedEdges() {
			return _graphDelegate.selectedEdges();
		}
    	@Override
        public YCursor selectedLabels() {
			return _graphDelegate.selectedLabels();
		}
    	@Override
        public BendCursor selectedBends() {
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
    	/**
    	 * Moves apply to the delegate's nodes or bends by the given offsets, taken in the
    	 * delegate's coordinate space.
    	 */
    	@Override
        public void moveNodes(NodeCursor nc, double dx, double dy) {
    		_graphDelegate.moveNodes(nc, dx, dy);
		}
    	@Override
        public void moveBends(BendCursor bc, double dx, double dy) {
    		_graphDelegate.moveBends(bc, dx, dy);
		}
    	/**
    	 * Removal of the selected elements happens in the delegate graph, so they disappear for
    	 * every wrapper and for the delegate view.
    	 */
    	@Override
        public void removeSelection() {
    		_graphDelegate.removeSelection();
		}
    	@Override
        public void selectBoxContent(Rectangle r) {
    		_graphDelegate.selectBoxContent(r);
		}
    	@Override
        public void selectBoxContent(double x, double y, double width, double height) {
    		_graphDelegate.selectBoxContent(x, y, width, height);
		}
    	/**
    	 * Hit tests run against the delegate graph's contents. The coordinates pass through
    	 * unchanged, so they are in whatever space the delegate expects.
    	 */
    	@Override
        public HitInfo getHitInfo(double x, double y, boolean firstHitOnly) {
			return _graphDelegate.getHitInfo(x, y, firstHitOnly);
		}
    	@Override
        public HitInfo getHitInfo(double x, double y) {
			return _graphDelegate.getHitInfo(x, y);
		}
    	@Override
        public void setLabelText(Node v, String text) {
    		_graphDelegate.setLabelText(v, text);
		}
    	@Override
        public String getLabelText(Node v) {
			return _graphDelegate.getLabelText(v);
		}
    	@Override
        public void setLabelText(Edge e, String text) {
    		_graphDelegate.setLabelText(e, text);
		}
    	@Override
        public String getLabelText(Edge e) {
			return _graphDelegate.getLabelText(e);
		}
    	/**
    	 * Each setSelected overload changes selection in the delegate graph, whether it is given
    	 * one element or a cursor over many.
    	 */
    	@Override
        public void setSelected(Edge e, boolean s) {
    		_graphDelegate.setSelected(e, s);
		}
    	@Override
        public void setSelected(YLabel label, boolean s) {
    		_graphDelegate.setSelected(label, s);
		}
    	@Override
        public void setSelected(Bend bend, boolean s) {
    		_graphDelegate.setSelected(bend, s);
		}
    	@Override
        public void setSelected(NodePort port, boolean s) {
    		_graphDelegate.setSelected(port, s);
		}
    	@Override
        public void setSelected(EdgeCursor edges, boolean s) {
    		_graphDelegate.setSelected(edges, s);
		}
    	@Override
        public void setSelected(Node v, boolean s) {
    		_graphDelegate.setSelected(v, s);
		}
    	@Override
        public void setSelected(NodeCursor nodes, boolean s) {
    		_graphDelegate.setSelected(nodes, s);
		}
    	@Override
        public void setBendsSelected(BendCursor bc, boolean s) {
    		_graphDelegate.setBendsSelected(bc, s);
		}
    	@Override
        public void setBendsSelected(Edge e, boolean s) {
    		_graphDelegate.setBendsSelected(e, s);
		}
    	@Override
        public void setBendsSelected(EdgeCursor ec, boolean s) {
    		_graphDelegate.setBendsSelected(ec, s);
		}
    	@Override
        public void selectAllNodesAndBends(boolean s) {
    		_graphDelegate.selectAllNodesAndBends(s);
		}
    	@Override
        public boolean isSelected(Edge e) {
			return _graphDelegate.isSelected(e);
		}
    	@Override
        public boolean isSelected(YLabel label) {
			return _graphDelegate.isSelected(label);
		}
    	@Override
        public boolean isSelected(Bend bend) {
			return _graphDelegate.isSelected(bend);
		}
    	@Override
        public boolean isSelected(NodePort port) {
			return _graphDelegate.isSelected(port);
		}
    	@Override
        public boolean isSelected(Node v) {
			return _graphDelegate.isSelected(v);
		}
    	/**
    	 * Geometry reads and writes go to the delegate. For example, after setCenter(v, 50, 50)
    	 * through one wrapper, getCenterX(v) through another wrapper returns 50.
    	 */
    	@Override
        public double getCenterX(Node v) {
			return _graphDelegate.getCenterX(v);
		}
    	@Override
        public double getCenterY(Node v) {
			return _graphDelegate.getCenterY(v);
		}
    	@Override
        public double getX(Node v) {
			return _graphDelegate.getX(v);
		}
    	@Override
        public double getY(Node v) {
			return _graphDelegate.getY(v);
		}
    	@Override
        public double getWidth(Node v) {
			return _graphDelegate.getWidth(v);
		}
    	@Override
        public double getHeight(Node v) {
			return _graphDelegate.getHeight(v);
		}
    	@Override
        public void setCenter(Node v, double x, double y) {
    		_graphDelegate.setCenter(v, x, y);
		}
    	@Override
        public void setSize(Node v, double w, double h) {
    		_graphDelegate.setSize(v, w, h);
		}
    	@Override
        public void setLocation(Node v, double x, double y) {
    		_graphDelegate.setLocation(v, x, y);
		}
    	@Override
        public void setURL(URL url) {
    		_graphDelegate.setURL(url);
		}
    	@Override
        public URL getURL() {
			return _graphDelegate.getURL();
		}
    	/**
    	 * Drawables are registered on the delegate graph, so they stay attached after this wrapper
    	 * is dropped.
    	 */
    	@Override
        public void addDrawable(Drawable d) {
    		_graphDelegate.addDrawable(d);
		}
    	@Override
        public YCursor drawables() {
			return _graphDelegate.drawables();
		}
    	@Override
        public void removeDrawable(Drawable d) {
    		_graphDelegate.removeDrawable(d);
		}
    	/**
    	 * View registration goes to the delegate graph, so a view registered through a wrapper is
    	 * tracked there and outlives the wrapper.
    	 */
    	@Override
        public YCursor getViews() {
			return _graphDelegate.getViews();
		}
    	@Override
        public View getCurrentView() {
			return _graphDelegate.getCurrentView();
		}
    	@Override
        public void setCurrentView(View view) {
    		_graphDelegate.setCurrentView(view);
		}
    	@Override
        public void registerView(View v) {
    		_graphDelegate.registerView(v);
		}
    	@Override
        public void removeView(View v) {
    		_graphDelegate.removeView(v);
		}
    	/**
    	 * Repaint requests are handled by the delegate for the views registered on it.
    	 */
    	@Override
        public void updateViews() {
    		_graphDelegate.updateViews();
		}
    	@Override
        public void updateViews(double x, double y, double w, double h) {
    		_graphDelegate.updateViews(x, y, w, h);
		}
    	@Override
        public void fitGraph2DView() {
    		_graphDelegate.fitGraph2DView();
		}
    	/**
    	 * Backup realizer handling and the backups themselves are kept by the delegate.
    	 */
    	@Override
        public void setBackupRealizersHandler(BackupRealizersHandler brh) {
    		_graphDelegate.setBackupRealizersHandler(brh);
		}
    	@Override
        public BackupRealizersHandler getBackupRealizersHandler() {
			return _graphDelegate.getBackupRealizersHandler();
		}
    	@Override
        public void backupRealizers() {
    		_graphDelegate.backupRealizers();
		}
    	@Override
        public void backupRealizers(EdgeCursor ec) {
    		_graphDelegate.backupRealizers(ec);
		}
    	@Override
        public void backupRealizers(NodeCursor nc) {
    		_graphDelegate.backupRealizers(nc);
		}
    	/**
    	 * Listeners are added to the delegate, so they keep receiving events after the wrapper
    	 * that registered them is gone. Removal works through any wrapper or through the delegate,
    	 * because each call reaches the same listener list.
    	 */
    	@Override
        public void addGraph2DSelectionListener(Graph2DSelectionListener listener) {
    		_graphDelegate.addGraph2DSelectionListener(listener);
		}
    	@Override
        public void removeGraph2DSelectionListener(Graph2DSelectionListener listener) {
    		_graphDelegate.removeGraph2DSelectionListener(listener);
		}
    	@Override
        public Iterator getGraph2DSelectionListeners() {
			return _graphDelegate.getGraph2DSelectionListeners();
		}
    	/**
    	 * Events fired here are dispatched by the delegate, whose listeners receive the subject
    	 * exactly as given.
    	 */
    	@Override
        public void fireGraph2DSelectionEvent(Object subject) {
    		_graphDelegate.fireGraph2DSelectionEvent(subject);
		}
    	@Override
        public void addGraph2DListener(Graph2DListener listener) {
    		_graphDelegate.addGraph2DListener(listener);
		}
    	@Override
        public void removeGraph2DListener(Graph2DListener listener) {
    		_graphDelegate.removeGraph2DListener(listener);
		}
    	@Override
        public Iterator getGraph2DListeners() {
			return _graphDelegate.getGraph2DListeners();
		}
    	@Override
        public void fireGraph2DEvent(Object subject, String name, Object oldValue, Object newValue) {
    		_graphDelegate.fireGraph2DEvent(subject, name, oldValue, newValue);
		}
    	/**
    	 * Layout lookups by plain object are answered by the delegate, so layout code that reads
    	 * the graph through this interface sees the delegate's geometry.
    	 */
    	@Override
        public NodeLayout getNodeLayout(Object node) {
			return _graphDelegate.getNodeLayout(node);
		}
    	@Override
        public EdgeLayout getEdgeLayout(Object edge) {
			return _graphDelegate.getEdgeLayout(edge);
		}
    	@Override
        public NodeLabelLayout[] getNodeLabelLayout(Object node) {
			return _graphDelegate.getNodeLabelLayout(node);
		}
    	@Override
        public EdgeLabelLayout[] getEdgeLabelLayout(Object edge) {
			return _graphDelegate.getEdgeLabelLayout(edge);
		}
    	@Override
        public YPoint getCenter(Node node) {
			return _graphDelegate.getCenter(node);
		}
    	@Override
        public YPoint getLocation(Node node) {
			return _graphDelegate.getLocation(node);
		}
    	@Override
        public YDimension getSize(Node node) {
			return _graphDelegate.getSize(node);
		}
    	@Override
        public YRectangle getRectangle(Node node) {
			return _graphDelegate.getRectangle(node);
		}
    	@Override
        public void setCenter(Node node, YPoint position) {
    		_graphDelegate.setCenter(node, position);
		}
    	@Override
        public void setSize(Node node, YDimension size) {
    		_graphDelegate.setSize(node, size);
		}
    	@Override
        public void setLocation(Node node, YPoint position) {
    		_graphDelegate.setLocation(node, position);
		}
    	@Override
        public void moveBy(Node node, double dx, double dy) {
    		_graphDelegate.moveBy(node, dx, dy);
		}
    	/**
    	 * Edge path and point accessors read and replace the delegate's edge geometry. Paths set
    	 * here take effect on the delegate's edges directly.
    	 */
    	@Override
        public YPointPath getPoints(Edge edge) {
			return _graphDelegate.getPoints(edge);
		}
    	@Override
        public YList getPointList(Edge edge) {
			return _graphDelegate.getPointList(edge);
		}
    	@Override
        public YPointPath getPath(Edge edge) {
			return _graphDelegate.getPath(edge);
		}
    	@Override
        public YList getPathList(Edge edge) {
			return _graphDelegate.getPathList(edge);
		}
    	@Override
        public void setPath(Edge edge, YPointPath path) {
    		_graphDelegate.setPath(edge, path);
		}
    	@Override
        public void setPath(Edge edge, YList path) {
    		_graphDelegate.setPath(edge, path);
		}
    	@Override
        public void setPoints(Edge edge, YPointPath points) {
    		_graphDelegate.setPoints(edge, points);
		}
    	@Override
        public void setPoints(Edge edge, YList points) {
    		_graphDelegate.setPoints(edge, points);
		}
    	/**
    	 * End points are read and set on the delegate's edges, either relative to the node or as
    	 * absolute coordinates, as each method name gives.
    	 */
    	@Override
        public void setEndPointsAbs(Edge edge, YPoint source, YPoint target) {
    		_graphDelegate.setEndPointsAbs(edge, source, target);
		}
    	@Override
        public YPoint getSourcePointRel(Edge edge) {
			return _graphDelegate.getSourcePointRel(edge);
		}
    	@Override
        public YPoint getTargetPointRel(Edge edge) {
			return _graphDelegate.getTargetPointRel(edge);
		}
    	@Override
        public void setSourcePointRel(Edge edge, YPoint point) {
    		_graphDelegate.setSourcePointRel(edge, point);
		}
    	@Override
        public void setTargetPointRel(Edge edge, YPoint point) {
    		_graphDelegate.setTargetPointRel(edge, point);
		}
    	@Override
        public YPoint getSourcePointAbs(Edge edge) {
			return _graphDelegate.getSourcePointAbs(edge);
		}
    	@Override
        public YPoint getTargetPointAbs(Edge edge) {
			return _graphDelegate.getTargetPointAbs(edge);
		}
    	@Override
        public void setSourcePointAbs(Edge edge, YPoint point) {
    		_graphDelegate.setSourcePointAbs(edge, point);
		}
    	@Override
        public void setTargetPointAbs(Edge edge, YPoint point) {
    		_graphDelegate.setTargetPointAbs(edge, point);
		}
    	/**
    	 * The returned list is built by the delegate from its own edges.
    	 */
    	@Override
        public EdgeList getEdgeList() {
			return _graphDelegate.getEdgeList();
		}
    	/**
    	 * The copy factory lives on the delegate, so a factory set here governs copies made
    	 * through the delegate as well.
    	 */
    	@Override
        public GraphCopier.CopyFactory getGraphCopyFactory() {
			return _graphDelegate.getGraphCopyFactory();
		}
    	@Override
        public void setGraphCopyFactory(GraphCopier.CopyFactory copyFactory) {
    		_graphDelegate.setGraphCopyFactory(copyFactory);
		}
    	/**
    	 * Removing and re-inserting elements changes the delegate graph. An element removed
    	 * through one wrapper can be re-inserted through another, because both reach the same
    	 * graph.
    	 */
    	@Override
        public void removeNode(Node v) {
    		_graphDelegate.removeNode(v);
		}
    	@Override
        public void removeEdge(Edge e) {
    		_graphDelegate.removeEdge(e);
		}
    	@Override
        public void reInsertNode(Node v) {
    		_graphDelegate.reInsertNode(v);
		}
    	@Override
        public void reInsertEdge(Edge e) {
    		_graphDelegate.reInsertEdge(e);
		}
    	@Override
        public void changeEdge(Edge e, Edge e1, Edge e2, int d1, int d2) {
    		_graphDelegate.changeEdge(e, e1, e2, d1, d2);
		}
    	@Override
        public void reverseEdge(Edge e) {
    		_graphDelegate.reverseEdge(e);
		}
    	/**
    	 * Hiding and unhiding act on the delegate graph, so hidden elements vanish for every
    	 * wrapper and for the delegate view.
    	 */
    	@Override
        public void hide(Edge e) {
    		_graphDelegate.hide(e);
		}
    	@Override
        public void unhide(Edge e) {
    		_graphDelegate.unhide(e);
		}
    	@Override
        public void hide(Node v) {
    		_graphDelegate.hide(v);
		}
    	@Override
        public void unhide(Node v) {
    		_graphDelegate.unhide(v);
		}
    	/**
    	 * Ordering changes apply to the delegate's node and edge sequences, which every cursor
    	 * obtained through any wrapper then follows.
    	 */
    	@Override
        public void moveToLast(Node v) {
    		_graphDelegate.moveToLast(v);
		}
    	@Override
        public void moveToFirst(Node v) {
    		_graphDelegate.moveToFirst(v);
		}
    	@Override
        public void moveToLast(Edge e) {
    		_graphDelegate.moveToLast(e);
		}
    	@Override
        public void moveToFirst(Edge e) {
    		_graphDelegate.moveToFirst(e);
		}
    	/**
    	 * Answers from the delegate. For example, if the delegate graph holds 5 nodes, nodeCount
    	 * returns 5 however many wrappers exist.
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
    	 * Empties the delegate graph itself, which affects every wrapper and the delegate view.
    	 */
    	@Override
        public void clear() {
    		_graphDelegate.clear();
		}
    	/**
    	 * Membership is checked against the delegate's elements, so a node made through any
    	 * wrapper of the same graph returns true.
    	 */
    	@Override
        public boolean contains(Node v) {
			return _graphDelegate.contains(v);
		}
    	@Override
        public boolean contains(Edge e) {
			return _graphDelegate.contains(e);
		}
    	@Override
        public boolean containsEdge(Node source, Node target) {
			return _graphDelegate.containsEdge(source, target);
		}
    	@Override
        public Node firstNode() {
			return _graphDelegate.firstNode();
		}
    	@Override
        public Edge firstEdge() {
			return _graphDelegate.firstEdge();
		}
    	@Override
        public Node lastNode() {
			return _graphDelegate.lastNode();
		}
    	@Override
        public Edge lastEdge() {
			return _graphDelegate.lastEdge();
		}
    	@Override
        public Node[] getNodeArray() {
			return _graphDelegate.getNodeArray();
		}
    	@Override
        public Edge[] getEdgeArray() {
			return _graphDelegate.getEdgeArray();
		}
    	/**
    	 * Cursors come straight from the delegate and are not counted, unlike the iterator from
    	 * nodeObjects below.
    	 */
    	@Override
        public NodeCursor nodes() {
			return _graphDelegate.nodes();
		}
    	@Override
        public EdgeCursor edges() {
			return _graphDelegate.edges();
		}
    	/**
    	 * The moved nodes must come from the delegate graph, because the call runs on the
    	 * delegate. The returned edge list is the delegate's result.
    	 */
    	@Override
        public EdgeList moveSubGraph(NodeList subNodes, Graph targetGraph) {
			return _graphDelegate.moveSubGraph(subNodes, targetGraph);
		}
    	/**
    	 * Sorting reorders the delegate's sequences using the given comparators.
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
        public void sortEdges(Comparator inComp, Comparator outComp) {
    		_graphDelegate.sortEdges(inComp, outComp);
		}
    	/**
    	 * The synchronized modifier locks this wrapper instance. Since getGraph2D returns a new
    	 * wrapper on each call, two callers holding different wrappers take different locks while
    	 * both update the delegate's listener list.
    	 */
    	@Override
        public synchronized void addGraphListener(GraphListener listener) {
    		_graphDelegate.addGraphListener(listener);
		}
    	@Override
        public synchronized void removeGraphListener(GraphListener listener) {
    		_graphDelegate.removeGraphListener(listener);
		}
    	@Override
        public Iterator getGraphListeners() {
			return _graphDelegate.getGraphListeners();
		}
    	/**
    	 * Pre and post events are fired by the delegate, so bracketing a batch of changes here
    	 * marks that batch for the delegate's graph listeners.
    	 */
    	@Override
        public void firePreEvent() {
    		_graphDelegate.firePreEvent();
		}
    	@Override
        public void firePreEvent(Object id) {
    		_graphDelegate.firePreEvent(id);
		}
    	@Override
        public void firePostEvent() {
    		_graphDelegate.firePostEvent();
		}
    	@Override
        public void firePostEvent(Object id) {
    		_graphDelegate.firePostEvent(id);
		}
    	/**
    	 * Maps are created on the delegate graph and registered there. A map made here holds
    	 * values for the delegate's nodes or edges, and disposing it through any wrapper reaches
    	 * the same registry.
    	 */
    	@Override
        public NodeMap createNodeMap() {
			return _graphDelegate.createNodeMap();
		}
    	@Override
        public EdgeMap createEdgeMap() {
			return _graphDelegate.createEdgeMap();
		}
    	@Override
        public void disposeNodeMap(NodeMap map) {
    		_graphDelegate.disposeNodeMap(map);
		}
    	@Override
        public void disposeEdgeMap(EdgeMap map) {
    		_graphDelegate.disposeEdgeMap(map);
		}
    	@Override
        public NodeMap[] getRegisteredNodeMaps() {
			return _graphDelegate.getRegisteredNodeMaps();
		}
    	@Override
        public EdgeMap[] getRegisteredEdgeMaps() {
			return _graphDelegate.getRegisteredEdgeMaps();
		}
    	/**
    	 * Source and target are looked up by the delegate for the edge object given.
    	 */
    	@Override
        public Object getSource(Object edge) {
			return _graphDelegate.getSource(edge);
		}
    	@Override
        public Object getTarget(Object edge) {
			return _graphDelegate.getTarget(edge);
		}
    	/**
    	 * Returns an iterator over the delegate's node objects that prints a line for each node
    	 * taken. The counter is local to this call, so each new iterator starts at zero: its first
    	 * next prints inc = 1, the second prints inc = 2, and so on.
    	 */
    	@Override
        public Iterator nodeObjects() {
    		// wraps the delegate's iterator and prints a running count of returned nodes
            AtomicInteger ai = new AtomicInteger(0);
    		// The delegate iterator is obtained once, here. Both locals are captured by the
    		// anonymous class below, which Java allows because neither is reassigned.
    		Iterator i = _graphDelegate.nodeObjects();

			Iterator itr = new Iterator(){

				// Only asks the delegate and leaves the counter alone, so repeated hasNext calls
				// do not change the printed numbers.
				@Override
				public boolean hasNext() {
					return i.hasNext();
				}

				// Counts and prints before asking the delegate for the element. If the delegate's
				// next throws once the nodes run out, the count has still advanced and the line
				// has still been printed.
				@Override
				public Object next() {
					// incrementAndGet returns the value after adding one, so the first call yields
					// 1, not 0.
					int inc = ai.incrementAndGet();
					System.out.println("inc = " + inc);
					return i.next();
				}

				@Override
				public void remove() {

				}
			};

    		return itr;
		}
    	/**
    	 * Unlike nodeObjects, returns the delegate iterator directly, with no counting or
    	 * printing.
    	 */
    	@Override
        public Iterator edgeObjects() {
			return _graphDelegate.edgeObjects();
		}
    	/**
    	 * Data providers registered here sit on the delegate graph, where code that uses the
    	 * delegate can look them up by the same key.
    	 */
    	@Override
        public DataProvider getDataProvider(Object providerKey) {
			return _graphDelegate.getDataProvider(providerKey);
		}
    	@Override
        public void addDataProvider(Object providerKey, DataProvider data) {
    		_graphDelegate.addDataProvider(providerKey, data);
		}
    	@Override
        public void removeDataProvider(Object providerKey) {
    		_graphDelegate.removeDataProvider(providerKey);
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
    	 * The wrapper prints as its delegate graph does, so its text cannot be told apart from the
    	 * delegate's.
    	 */
    	@Override
        public String toString() {
			return _graphDelegate.toString();
		}
    	/**
    	 * A wrapper hashes as its delegate graph does. Equality is answered by the delegate's
    	 * equals with the given object, so whether one wrapper equals another depends on how the
    	 * delegate graph compares itself with that wrapper.
    	 */
    	@Override
        public int hashCode() {
			return _graphDelegate.hashCode();
		}
    	@Override
        public boolean equals(Object obj) {
			return _graphDelegate.equals(obj);
		}
    }
    /**
     * The hash comes from the delegate view read at call time, so it changes if the holder's field
     * is reassigned. A null field throws NullPointerException here.
     */
    @Override
    public int hashCode() {
        return Graph2DViewDelegateHolder.delegate.hashCode();
    }

    /**
     * A view always equals itself; otherwise equality is decided by the shared delegate view
     * against the argument, read at call time.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || Graph2DViewDelegateHolder.delegate.equals(obj);
    }

}
