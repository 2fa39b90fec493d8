/*
 * Edits a collection node in place by embedding its cached CollectionNodeComponent, which a single
 * shared CollectionNodeEditor supplies. Editing is allowed only when the graph's EntityPainter
 * enables the collection node editor, so setGraphID has to supply the graph first. installEditor
 * records the node and the component, sets the node's editing flag and starts watching zoom;
 * removeEditor undoes these in reverse. Editing is stopped, or cancelled if stopping fails, when
 * the zoom falls below 2 or when the pointer is no longer over the edited node as
 * PopupAwareEditMode.isOverCollectionNodeMinusBanner reports.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import dalrarel.A.A.D;
import dalrarel.A.A.F;
import dalrarel.A.A.Y;
import dalrarel.A.J.AA;
import dalrarel.A.J.BA;
import dalrarel.A.J.wA;

class CollectionNodeEditMode extends AA {
    /**
     * A single editor instance is shared by every instance of this mode.
     */
    private static final CollectionNodeEditor _editor = new CollectionNodeEditor();
    private Y _node;
    private ZoomChangeListener _zoomListener;
    private JComponent _editorComponent;
    private GraphID _graphID;

    public CollectionNodeEditMode(wA editMode) {
        super(_editor, new EmptyNodeMap());
    }

    public boolean isNodeEditable(Y node) {
        boolean editable = false;
        EntityPainter painter = EntityPainterSettings.getDefault().getEntityPainter(_graphID);
        if(painter != null) {
            editable = painter.isCollectionNodeEditorEnabled();
        }
        return editable;
    }
    
    /**
     * Each call registers one more wheel listener with the graph's MouseWheelListenerProxy.
     */
    public void setGraphID(GraphID graphID){
        _graphID = graphID;
        //Scroll the editor's table with the mouse wheel while editing
        MouseWheelListenerProxy.forGraph(graphID).addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // The listener acts only while a node is being edited, and it relies on
                // CollectionNodeComponent having its scroll pane as first child.
                if(_node != null) {
                    Component[] components = _editorComponent.getComponents();
                    JScrollPane scrollPane = (JScrollPane) components[0];
                    JScrollBar vScrollBar = scrollPane.getVerticalScrollBar();
                    int value = vScrollBar.getValue();
                    int rows = 5;
                    // One notch down (rotation 1) moves the bar 5 * 7 = 35 units, and one notch up
                    // moves it 35 units back.
                    value += rows * 7 * e.getWheelRotation();
                    vScrollBar.setValue(value);
                    e.consume();
                }
            }
        });
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        Y hitNode = getHitInfo(e).V();
        //If the node is being edited and we're still in the node OR
        //the zoom is large enough and we're still over a label on the node, then don't stop editing
        if (hitNode != getEditingNode() || view.getZoom() < 2 || (hitNode != null && !PopupAwareEditMode.isOverCollectionNodeMinusBanner(hitNode, view, e))) {
            if (!stopCellEditing()) {
                cancelEditing();
            }
        }
    }
    
    @Override
    protected void installEditor(JComponent component, BA dependentObject){
        // The fields are set before the superclass installs the component, so the wheel listener
        // and removeEditor can find them.
        _editorComponent = component;
        _node = dependentObject.getNode();
        setEditing(_node, true);
        _zoomListener = new ZoomChangeListener();
        view.getCanvasComponent().addPropertyChangeListener(_zoomListener);
        
        super.installEditor(component, dependentObject);        
    }
    
    @Override
    protected void removeEditor(){
        // Nulling _node at the end stops the wheel listener from acting on a closed editor.
        super.removeEditor();
        view.getCanvasComponent().removePropertyChangeListener(_zoomListener);
        _zoomListener = null;
        setEditing(_node, false);
        _node = null;
        _editorComponent = null;
    }
    
    /**
     * Skipped when the node or its graph is null; otherwise the editing state is written through
     * the value registered under IS_EDITING_DPKEY.
     */
    private static void setEditing(Y node, boolean editing){
        if(node != null){
            D graph = node.H();
            if(graph != null){
                F dpi = (F)graph.B("IS_EDITING_DPKEY");
                dpi.setBool(node, editing);
            }
        }
    }

    private class ZoomChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Same threshold of 2 as in mouseMoved, so zooming out ends the edit even without
            // mouse movement.
            if ("Zoom".equals(evt.getPropertyName())) {
                if (view.getZoom() < 2) {
                    if (!stopCellEditing()) {
                        cancelEditing();
                    }
                }
            }
        }
    }
}
