/*
 * Presents a graph data object as one element of a multi-view window. The constructor builds the
 * view with its edit, highlight, hover and detail modes, legend background, drag and drop, wheel
 * zoom and clipboard key bindings. It also builds a lookup that joins a palette, the data object's
 * node lookup and two changeable contents: the current selection and the active view.
 * setMultiViewCallback must run before componentOpened, because opening updates the title and
 * copies the view's actions into the host window's action map through the callback. Closing undoes
 * the action setup, leaves the satellite view, clears the selection and invalidates the data
 * object. The title follows the data object's modified flag.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.graph.EntityImageFactory;
import com.dalnono.elnero.graph.LegendBackgroundRenderer;
import com.dalnono.elnero.graph.ElneroGraph2D;
import com.dalnono.elnero.graph.ElneroGraph2DView;
import com.dalnono.elnero.graph.actions.BlockLayoutAction;
import com.dalnono.elnero.graph.actions.CircularLayoutAction;
import com.dalnono.elnero.graph.actions.HierarchicalLayoutAction;
import com.dalnono.elnero.graph.actions.OrganicLayoutAction;
import com.dalnono.elnero.graph.realizer.DefaultEdgeRealizer;
import com.dalnono.elnero.graph.realizer.EntityLabelEditMode;
import com.dalnono.elnero.ui.SatelliteViewTopComponent;
import com.dalnono.elnero.ui.actions.clipboard.CopyAction;
import com.dalnono.elnero.ui.actions.clipboard.CutAction;
import com.dalnono.elnero.ui.actions.clipboard.PasteAction;
import com.dalnono.elnero.ui.actions.clipboard.PasteSpecialAction;
import com.dalnono.elnero.ui.api.GraphViewProgressPanel;
import com.dalnono.elnero.ui.data.GraphDataObject;
import com.dalnono.elnero.ui.find.FindSupport;
import com.dalnono.elnero.ui.modes.CustomEditMode;
import com.dalnono.elnero.ui.modes.HoverViewMode;
import com.dalnono.elnero.ui.modes.LinkHightlighterViewMode;
import com.dalnono.elnero.ui.modes.ShowDetailDialogMode;
import com.dalnono.elnero.ui.palette.DragDropSupport;
import com.dalnono.elnero.ui.palette.PaletteSupport;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.netbeans.core.spi.multiview.CloseOperationState;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewElementCallback;
import org.netbeans.core.spi.multiview.MultiViewFactory;
import org.openide.ErrorManager;
import org.openide.actions.DeleteAction;
import org.openide.actions.FindAction;
import org.openide.awt.UndoRedo;
import org.openide.cookies.SaveCookie;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

import dalrarel.A.I.AB;
import dalrarel.A.I._A;
import dalrarel.A.I.oA;
import dalrarel.A.I.wA;

/**
 * MultiViewElement for a Graph data object.
 *
 */
public class GraphDefaultViewComponent implements MultiViewElement, PropertyChangeListener {
    /**
     * Created once in the constructor and then shared with the progress panel, the actions, the
     * satellite view and the find bar.
     */
    private transient ElneroGraph2DView _view;
    private ProxyLookup _lookup;
    private GraphDataObject _dobj;
    /**
     * Filled by the selection manager, so the lookup reports what is currently selected in the
     * graph.
     */
    private final InstanceContent _content = new InstanceContent();
    /**
     * Holds only the active view, set in componentActivated, so lookup clients can find the view
     * of the window in focus.
     */
    private final InstanceContent _viewContent = new InstanceContent();
    private final SelectionManager _selectionManager;
    private ViewPanel _panel;
    private GraphViewProgressPanel _progress;
    private CopyAction _copyAction;
    private CutAction _cutAction;
    private PasteAction _pasteAction;
    private PasteSpecialAction _pasteSpecialAction;
    /**
     * Null until setMultiViewCallback runs; updateTitle and remapActions use it without a check.
     */
    private MultiViewElementCallback _cb;
    
    public GraphDefaultViewComponent(GraphDataObject dobj) {
        _dobj = dobj;
        ElneroGraph2D graph = _dobj.getGraph();
        // A null graph gives a view that supplies its own graph, which is then used by the
        // lines below.
        if (graph == null)
        {
            _view = new ElneroGraph2DView("MiningView");
            graph = _view.getElneroGraph2D();
        } 
        else 
        {
            _view = new ElneroGraph2DView(graph, "MiningView");
        }
        _progress = new GraphViewProgressPanel(_view);
        _panel = new ViewPanel(_progress);
        // Listening to both selection events and graph changes lets the selection manager keep
        // _content current when nodes are selected or when the graph itself changes.
        _selectionManager = new LookupSelectionManager(_content);
        graph.addGraph2DSelectionListener(_selectionManager);
        graph.addGraphListener(_selectionManager);
        
        CustomEditMode selectEditMode = new CustomEditMode();
        selectEditMode.setEditNodeMode(new EntityLabelEditMode());
        _view.addViewMode(selectEditMode);
        _view.addViewMode(new LinkHightlighterViewMode());
        _view.addViewMode(new HoverViewMode(_selectionManager));
        _view.addViewMode(new wA());
        _view.addViewMode(new ShowDetailDialogMode());
        _view.setPaintDetailThreshold(0.4);
        _view.setAntialiasedPainting(true);
        
        graph.setDefaultEdgeRealizer(new DefaultEdgeRealizer());
        
        LegendBackgroundRenderer back = new LegendBackgroundRenderer(_view, Lookup.getDefault().lookup(EntityImageFactory.class));
        back.setMode((byte) 0);
        back.setLegendPosition(1);
        back.setImage(Utilities.loadImage("com/dalnono/elnero/ui/resources/elnero-app-background.jpg"));
        _view.setBackgroundRenderer(back);
        
        // The nested proxy over the two AbstractLookups makes later changes to _content and
        // _viewContent show up through getLookup without rebuilding it.
        _lookup = new ProxyLookup(new Lookup[] {
            Lookups.fixed(new Object[] {PaletteSupport.createPalette()}),
            _dobj.getNodeDelegate().getLookup(),
            new ProxyLookup(new Lookup[] {new AbstractLookup(_content), new AbstractLookup(_viewContent)})
        });
        
        // The weak listener lets this component be garbage collected even though the data object,
        // which may live longer, still holds the listener.
        dobj.addPropertyChangeListener(WeakListeners.propertyChange(this, dobj));
        new DragDropSupport(_view);

        _view.putClientProperty("selectionbox.linecolor", new Color(35, 106, 109));
        _view.putClientProperty("selectionbox.fillcolor", new Color(217, 242, 241, 70));

        _view.getCanvasComponent().addMouseWheelListener(MouseWheelZoomListener.getInstance());
        
        // registerViewActions is overridable and runs inside the constructor, so an override runs
        // before any subclass fields are set.
        registerViewActions();
        
        // Runs last so the content is fitted after the graph, modes and renderer are in place.
        _view.fitContent();
    }
    
    /**
     * Called only from componentClosed to call uninit on the copy, paste and paste-special actions
     * made in registerViewActions.
     */
    private void deregisterViewActions(){
        _copyAction.uninit();
        _pasteAction.uninit();
        _pasteSpecialAction.uninit();
    }
    
    /**
     * The action and input maps start from the ones built around the view, and then the clipboard
     * actions are added under the platform's shared action map keys. That way Ctrl+X, Ctrl+C,
     * Ctrl+V and Ctrl+B on the focused canvas, as well as the global Cut, Copy and Paste actions,
     * reach this view's own actions.
     */
    protected void registerViewActions(){
        _copyAction = new CopyAction(_view);
        _pasteAction = new PasteAction(_view);
        _pasteSpecialAction = new PasteSpecialAction(_view);
        _cutAction = new CutAction(_view);
        
        AB arrowHandler = new AB(_view);
        ActionMap actionMap = arrowHandler.D();
        
        InputMap inputMap = arrowHandler.A(actionMap);
        org.openide.actions.CopyAction copy = SystemAction.get(org.openide.actions.CopyAction.class);
        org.openide.actions.CutAction cut = SystemAction.get(org.openide.actions.CutAction.class);
        org.openide.actions.PasteAction paste = SystemAction.get(org.openide.actions.PasteAction.class);
        com.dalnono.elnero.ui.actions.PasteSpecialAction pasteSpecial = SystemAction.get(com.dalnono.elnero.ui.actions.PasteSpecialAction.class);
        
        actionMap.put(cut.getActionMapKey(), _cutAction);
        actionMap.put(copy.getActionMapKey(), _copyAction);
        actionMap.put(paste.getActionMapKey(), _pasteAction);
        actionMap.put(pasteSpecial.getActionMapKey(), _pasteSpecialAction);
        
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), cut.getActionMapKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), copy.getActionMapKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), paste.getActionMapKey());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK), pasteSpecial.getActionMapKey());
        
        _view.getCanvasComponent().setActionMap(actionMap);
        _view.getCanvasComponent().setInputMap(JComponent.WHEN_FOCUSED, inputMap);
        
        // Re-evaluates the enabled state of delete, copy and cut on every selection event, so the
        // menus follow the selection while the window is active.
        _view.getGraph2D().addGraph2DSelectionListener(new oA() {
            public void onGraph2DSelectionEvent(_A ge) {
                checkActions();
            }
        });
    }
    
    /**
     * Delete, copy and cut are global system actions shared by all windows. They are enabled only
     * when the selected node test is positive; paste is never touched here.
     */
    private void checkActions(){
        DeleteAction deleteAction = SystemAction.get(DeleteAction.class);
        org.openide.actions.CopyAction copyAction = SystemAction.get(org.openide.actions.CopyAction.class);
        org.openide.actions.CutAction cutAction = SystemAction.get(org.openide.actions.CutAction.class);
        
        boolean selected = _view.getGraph2D().selectedNodes().F() > 0;
         
        deleteAction.setEnabled(selected);
        copyAction.setEnabled(selected);
        cutAction.setEnabled(selected);
        
    }
    
    /**
     * Copies the view's actions into the host window's action map so the global actions act on
     * this graph while its window is active. Delete is taken from the canvas action map, and Find
     * is bound to a new GraphFindAction. It requires _cb, so it only works after
     * setMultiViewCallback.
     */
    private void remapActions(){
        ActionMap actionMap = _cb.getTopComponent().getActionMap();
        Action deleteAction = _view.getCanvasComponent().getActionMap().get(AB.K);
        DeleteAction delete = SystemAction.get(DeleteAction.class);
        org.openide.actions.CopyAction copy = SystemAction.get(org.openide.actions.CopyAction.class);
        org.openide.actions.CutAction cut = SystemAction.get(org.openide.actions.CutAction.class);
        org.openide.actions.PasteAction paste = SystemAction.get(org.openide.actions.PasteAction.class);
        com.dalnono.elnero.ui.actions.PasteSpecialAction pasteSpecial = SystemAction.get(com.dalnono.elnero.ui.actions.PasteSpecialAction.class);
        FindAction find = SystemAction.get(FindAction.class);
        
        actionMap.put(delete.getActionMapKey(), deleteAction);
        actionMap.put(find.getActionMapKey(), new GraphFindAction());
        actionMap.put(copy.getActionMapKey(), _copyAction);
        actionMap.put(cut.getActionMapKey(), _cutAction);
        actionMap.put(paste.getActionMapKey(), _pasteAction);
        actionMap.put(pasteSpecial.getActionMapKey(), _pasteSpecialAction);
        
        checkActions();
    }

    public Action[] getActions() {
        return new Action[] {};
    }
    
    public Lookup getLookup() {
        return _lookup;
    }
    
    public UndoRedo getUndoRedo() {
        return new UndoRedo.Manager();
    }
    
    public JComponent getVisualRepresentation() {
        return _panel;
    }
    
    /**
     * Each call builds a new toolbar with four layout actions, all sharing the view and the
     * progress panel.
     */
    public JComponent getToolbarRepresentation() {
        JToolBar toolBar = new JToolBar();

        toolBar.add(new BlockLayoutAction(_view, _progress));
        toolBar.add(new HierarchicalLayoutAction(_view, _progress));
        toolBar.add(new CircularLayoutAction(_view, _progress));
        toolBar.add(new OrganicLayoutAction(_view, _progress));
        
        
        return toolBar;
    }
    
    /**
     * An unmodified data object closes right away. A modified one gets an unsafe close state whose
     * proceed action saves and whose discard action invalidates the object.
     */
    public CloseOperationState canCloseElement() {
        CloseOperationState result;
        if (_dobj.isModified()) {
            result = createCloseOperationState();
        } else {
            result = CloseOperationState.STATE_OK;
        }
        
        return result;
    }
    
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        _cb = callback;
    }
    
    public void componentDeactivated() {
    }
    
    /**
     * Points the satellite view at this view and swaps the lookup's view content to this one view.
     * It then rechecks the shared actions, because another window may have left them in a
     * different state.
     */
    public void componentActivated() {
        SatelliteViewTopComponent.getDefault().setView(_view);
        _viewContent.set(Collections.singleton(_view), null);
        
        checkActions();
    }
    
    public void componentHidden() {
    }
    
    public void componentShowing() {
    }
    
    /**
     * If setValid(false) is vetoed, the stack trace is printed and closing still goes on; the
     * actions and satellite registration are already gone at that point.
     */
    public void componentClosed() 
    {
        deregisterViewActions();
        SatelliteViewTopComponent.getDefault().removeView(_view);
        
        _selectionManager.clearSelection();
        try
        {
            _dobj.setValid(false);
        } 
        catch (PropertyVetoException ex) 
        {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Opening depends on the callback: updateTitle and remapActions both use _cb.
     */
    public void componentOpened() {
        updateTitle();
        
        remapActions();
    }
    
    public Object writeReplace() {
        return null;
    }
    
    private CloseOperationState createCloseOperationState() {
        return MultiViewFactory.createUnsafeCloseState("xxx", new ProceedAction(), new DiscardAction());
    }
    
    /**
     * The title update is posted to the event thread, since the property change may come from
     * another thread and the title is a Swing change.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("modified")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateTitle();
                }
            });
            
        }
    }
    
    /**
     * Titles are changed only while the data object is valid. A modified object gets " *"
     * appended, so "graph1" becomes "graph1 *".
     */
    private void updateTitle() {
        if (_dobj.isValid()) {
            String title = _dobj.getNodeDelegate().getName();
            if (_dobj.isModified()) {
                _cb.updateTitle(title + " *");
            } else {
                _cb.updateTitle(title);
            }
        }
    }
    
    /**
     * Shows a find bar at the bottom of the view panel, creating it lazily with a new FindSupport
     * over the current graph.
     */
    protected class GraphFindAction extends AbstractAction{
        private JComponent _find;
        
        public GraphFindAction(){
            super("GraphFind");
        }
        
        /**
         * The bar is kept until it is hidden. The close button or Escape in the bar hides it, and
         * the listener then removes it from the panel and drops the reference, so the next Find
         * builds a fresh bar with a freshly read type list.
         */
        protected JComponent getFindBar(){
            if(_find == null){
                _find = FindSupport.create(_view.getElneroGraph2D()).createComponent();
                _find.addComponentListener(new ComponentListener() {

                    public void componentResized(ComponentEvent e) {
                    }

                    public void componentMoved(ComponentEvent e) {
                    }

                    public void componentShown(ComponentEvent e) {
                    }

                    public void componentHidden(ComponentEvent e) {
                        _panel.removeSideBar(_find);
                        _find = null;
                    }
                });
            }
            
            return _find;
        }
        
        /**
         * Revalidation is needed so the panel lays out again after the side bar is added.
         */
        public void actionPerformed(ActionEvent e) {
            _panel.addSideBar(getFindBar(), "south");
            _panel.revalidate();
        }
    }
    
    /**
     * Used when the user discards changes on close: it invalidates the data object without saving,
     * and a veto is reported through the error manager.
     */
    private class DiscardAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            System.out.println("invalidating " + _dobj);
            try {
                _dobj.setValid(false);
            } catch (PropertyVetoException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }
    
    /**
     * Used when the user chooses to save on close: it saves through the data object's SaveCookie,
     * and an I/O failure is reported through the error manager.
     */
    private class ProceedAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            try {
                ((SaveCookie) _dobj.getCookie(SaveCookie.class)).save();
            } catch (IOException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }
}
