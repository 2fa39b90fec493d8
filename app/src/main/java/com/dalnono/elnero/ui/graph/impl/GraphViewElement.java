/*
 * Shows a loaded graph as one element of a multiview editor window. The constructor puts the
 * adapter's view control and a busy indicator into a panel as two main views. The element then
 * switches to the busy view while work runs on a background thread, and back to the control view
 * when that work is done. componentOpened loads the graph through a GraphCookie, and
 * modelGraphLoadedImpl then passes the graph ID to the undo/redo support, the update manager and
 * the adapter. The adapter's toolbar is turned vertical, gets freeze controls spliced in, and is
 * moved to a west side bar. getLookup lazily builds key bindings and a merged lookup, and
 * componentClosed releases this state. init must run before getLookup, and setMultiViewCallback
 * must run before getActions returns anything.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.elnero.cloud.CloudAuth;
import com.elnero.cloud.CloudGraphRegistry;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.manager.palette.PaletteSupport;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewNotificationAdapter;
import com.dalnono.elnero.ui.graph.ViewCallback;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.ViewDescriptor;
import com.dalnono.elnero.ui.graph.actions.BookmarkAction;
import com.dalnono.elnero.ui.graph.actions.EditNodeAction;
import com.dalnono.elnero.ui.graph.actions.FullScreenTCAction;
import com.dalnono.elnero.ui.graph.actions.FullScreenTCButton;
import com.dalnono.elnero.ui.graph.actions.SelectBookmarkAction;
import com.dalnono.elnero.ui.graph.actions.SelectionToggleAction;
import com.dalnono.elnero.ui.graph.clipboard.GraphCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.GraphCutAction;
import com.dalnono.elnero.ui.graph.clipboard.MergeGraphPasteAction;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.find.ShowFindBarAction;
import com.dalnono.elnero.ui.graph.nodes.QuickDeleteAction;
import com.dalnono.elnero.util.ui.components.LeftAlignedToggleButton;
import com.dalnono.elnero.util.ui.components.ToolBarLabel;
import com.dalnono.elnero.view.customization.api.CustomizableViewRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultEditorKit;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.BusyPainter;
import org.netbeans.core.spi.multiview.CloseOperationState;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewElementCallback;
import org.netbeans.core.spi.multiview.MultiViewFactory;
import org.openide.ErrorManager;
import org.openide.awt.HtmlBrowser;
import org.openide.awt.UndoRedo;
import org.openide.cookies.SaveCookie;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

import dalrarel.A.A.__;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.tB;
import dalrarel.A.J.x;

/**
 * Listens as a PropertyChangeListener on its own GraphViewUpdateManager, so a "freezableChanged"
 * event can resync the freeze toggle.
 */
class GraphViewElement implements MultiViewElement, PropertyChangeListener{
    private static final Logger LOGGER = Logger.getLogger(GraphViewElement.class.getName());
    /**
     * Client property keys set to Boolean.TRUE on the freeze toggle and the update button, so a
     * later pass over a reused toolbar can find and remove them before new ones are inserted.
     */
    private static final String FREEZE_BUTTON = "freeze_button";
    private static final String UPDATE_BUTTON = "update_button";
    /**
     * Names under which the two main views are added to _viewPanel; startProgress and
     * progressComplete switch between them.
     */
    private static final String CONTROL_VIEW = "ControlView";
    private static final String PROGRESS_VIEW = "ProgressView";
    
    private final JPanel _elementPanel = new JPanel(new BorderLayout());
    private final GraphViewPanel _viewPanel;
    private final GraphViewElementUndoRedo _undoRedo = new GraphViewElementUndoRedo();
    /**
     * Registered only through WeakListeners, so this strong field is what keeps the listener alive
     * as long as the element lives.
     */
    private final DataObjectListener _dObjListener;
    private DataObject _dobj;
    private ViewControlAdapter _adapter;
    private MultiViewElementCallback _multiviewCB;
    private Lookup _lookup;
    private GraphID _graphID;
    private GraphViewUpdateManager _updater;
    private ViewDescriptor _descriptor;
    /**
     * True while a background prepareToShow is pending; componentShowing skips posting another,
     * and the flag is cleared on the event thread once the preparation finishes.
     */
    private boolean _preparingView = false;
    private JToggleButton _freezeButton;
    private ToolBarLabel _freezeLabel;
    private JButton _updateButton;
    private JComponent _viewControl;
    private GraphFindListener findListener;
    /**
     * Taken at construction, so the INFO log in componentShowing measures from creation to first
     * display; for example, 2500 ms is logged as 2.5s.
     */
    private long time = System.currentTimeMillis();

    /**
     * The data object must be a GraphDataObject because GraphViewPanel and getGraphDataObject cast
     * it; any other type fails with ClassCastException here.
     */
    public GraphViewElement(DataObject dobj, ViewControlAdapter adapter) {        
        _dobj = dobj;
        _dObjListener = new DataObjectListener();
        _dobj.addPropertyChangeListener(WeakListeners.propertyChange(_dObjListener, _dobj));

        _adapter = adapter;
        // The adapter's view control is fetched once and kept, because componentClosed later
        // empties and drops this same component.
        _viewControl = getControlAdapter().getViewControl();
        
        _viewPanel = new GraphViewPanel((GraphDataObject) _dobj);
        _viewPanel.addMainView(_viewControl, CONTROL_VIEW);
        _viewPanel.addMainView(new ProgressView(), PROGRESS_VIEW);
        _elementPanel.add(_viewPanel);
    }
    
    protected final ViewControlAdapter getControlAdapter(){
        return _adapter;
    }
    
    public DataObject getDataObject(){
        return _dobj;
    }
    
    protected GraphDataObject getGraphDataObject() {
        return (GraphDataObject) _dobj;
    }

    public JComponent getVisualRepresentation() {
        return _elementPanel;
    }

    /**
     * Each of the three controls stays null until createFreezeOptions has run, so each is checked
     * on its own. This method runs after those controls are built and again on every
     * "canFreezeGraph" change.
     */
    private void updateFreezeButtons() {
        // The freeze controls show only when the "elnero.hide-freeze-button" system property is
        // unset or exactly "false" and the graph can be frozen.
        boolean visible = "false".equals(System.getProperty("elnero.hide-freeze-button", "false")) && getGraphDataObject().canFreeze();
        if(_freezeButton != null) {
            _freezeButton.setVisible(visible);
        }
        if (_updateButton != null) {
            _updateButton.setVisible(visible);
        }
        if(_freezeLabel != null) {
            _freezeLabel.setVisible(visible);
        }
    }
    
    /**
     * Builds a vertical toolbar with a full-screen toggle and binds Alt+Enter and Ctrl+Enter on
     * the view panel. It then merges in the adapter's toolbar, either splicing freeze controls in
     * above its "View" label or dropping everything above that label. The result is shown as a
     * side bar, so the returned component is an empty panel.
     */
    public JComponent getToolbarRepresentation() {
        JToolBar panel = new JToolBar() {

            @Override
            public void addSeparator() {
                // Separators get no border, left alignment and an x position pinned to 0, so in
                // the vertical bar they start at the left edge like the buttons do.
                JToolBar.Separator s = new JToolBar.Separator(null) {
                    @Override
                    public void setBounds(int x, int y, int width, int height) {
                        super.setBounds(0, y, width, height);
                    }
                };
                s.setBorder(new EmptyBorder(0, 0, 0, 0));
                s.setAlignmentX(0f);
                add(s);
            }
        };
        panel.setOrientation(JToolBar.VERTICAL);
        // A 10x10 minimum lets the surrounding layout shrink the bar; the merged adapter toolbar
        // gets the same minimum further down.
        Dimension minD = new Dimension(10, 10);
        panel.setMinimumSize(minD);
        panel.setFloatable(false);
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        panel.setMargin(new Insets(0, 0, 0, 0));
        
        final FullScreenTCAction fullScreenAction = new FullScreenTCAction();
        JToggleButton fullscreenButton = new FullScreenTCButton(fullScreenAction);
        fullscreenButton.setOpaque(false);
        fullscreenButton.setText("");
        
        panel.add(fullscreenButton);
        final String fullScreenKey = "elnero.fullscreen";
        _viewPanel.getActionMap().put(fullScreenKey, fullScreenAction);
        
        // The binding goes into both input maps, so Alt+Enter works while focus is inside the
        // panel and also anywhere else in its window.
        _viewPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("alt pressed ENTER"), fullScreenKey);
        _viewPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt pressed ENTER"), fullScreenKey);
        
        final String editDialogKey = "elnero.edit.dialog";
        _viewPanel.getActionMap().put(editDialogKey, SystemAction.get(EditNodeAction.class));

        _viewPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ctrl pressed ENTER"), editDialogKey);
        _viewPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl pressed ENTER"), editDialogKey);

        JComponent toolbarComp = getControlAdapter().getToolbar();
        // Holds the index of the first "View" label, or -1 while none has been found.
        int insertIndexView = -1;
        // Indexes are gathered first and removed afterwards, because removing a component shifts
        // the indexes of all the components after it.
        List<Integer> removeIndices = new ArrayList<Integer>();
        if (toolbarComp != null) {
            if (toolbarComp instanceof JToolBar) {
                JToolBar toolbar = (JToolBar) toolbarComp;
                toolbar.setOrientation(JToolBar.VERTICAL);

                // Brings the view toggle buttons in line with the registry's active viewlet before
                // the toolbar is rearranged.
                doubleCheckSelectedButton(toolbar);

                //Find all freeze button related components
                for (Component comp : toolbar.getComponents()) {
                    if (comp instanceof ToolBarLabel) {
                        ToolBarLabel label = (ToolBarLabel) comp;
                        if ("View".equals(label.getText())) {
                            // Only the first "View" label counts; later matches keep the index
                            // already found.
                            insertIndexView = insertIndexView == -1 ? toolbar.getComponentIndex(comp) : insertIndexView;
                        }
                        if ("Freeze".equals(label.getText())) {
                            removeIndices.add(toolbar.getComponentIndex(comp));
                        }
                    } else if (comp instanceof LeftAlignedToggleButton) {
                        LeftAlignedToggleButton button = (LeftAlignedToggleButton) comp;
                        if (Boolean.TRUE.equals(button.getClientProperty(FREEZE_BUTTON))) {
                            removeIndices.add(toolbar.getComponentIndex(comp));
                        }

                    } else if (comp instanceof JButton) {
                        JButton button = (JButton) comp;
                        if (Boolean.TRUE.equals(button.getClientProperty(UPDATE_BUTTON))) {
                            removeIndices.add(toolbar.getComponentIndex(comp));
                        }
                    }
                }

                //Remove freeze button related components
                Collections.reverse(removeIndices);
                // If the toolbar has no "View" label, nothing is removed and no freeze controls
                // are added to it.
                if (insertIndexView != -1) {
                    for (Integer index : removeIndices) {
                        if (index != -1) {
                            toolbar.remove(index);
                            // Each removal above the label moves the label up one place. For
                            // example, with "View" at 6 and an old freeze label at 3, the new
                            // insert index becomes 5.
                            if (index < insertIndexView) { //Adjust view insert index
                                insertIndexView--;
                            }
                        }
                    }
                    // The new controls are inserted at the label's own index, which pushes "View"
                    // down so the freeze group sits right above it.
                    createFreezeOptions(toolbar, insertIndexView);
                }

                toolbar.setMinimumSize(minD);
                panel.add(toolbar);
            } else {
                // For a toolbar that isn't a JToolBar, the freeze controls are appended to the new
                // bar after the full-screen button.
                createFreezeOptions(panel, panel.getComponentCount());
                Component[] comps = toolbarComp.getComponents();
                // Only a container with exactly one child that is a JToolBar is unwrapped; any
                // other shape adds nothing more to the bar.
                if (comps.length == 1) {
                    Component comp = comps[0];
                    if (comp instanceof JToolBar) {
                        JToolBar toolbar = (JToolBar) comp;
                        toolbar.setOrientation(JToolBar.VERTICAL);
                        
                        Component[] components = toolbar.getComponents();
                        // After this loop, i is the index of the "View" label, or
                        // components.length if there is none.
                        int i = 0;
                        for (; i < components.length; i++) {
                            Component component = components[i];
                            if (component instanceof ToolBarLabel) {
                                ToolBarLabel label = (ToolBarLabel) component;
                                if ("View".equals(label.getText())) {
                                    break;
                                }
                            }
                        }
                        
                        // Remove everything before the "View" label
                        for (i--; i >= 0; i--) {
                            toolbar.remove(i);
                        }
                        
                        panel.add(toolbar);
                        return asSideBar(panel);
                    }
                }

            }
        }

        return asSideBar(panel);
    }

    /**
     * The toolbar runs top to bottom, so it stands down the left side of the view; the window's
     * toolbar row keeps only the buttons of the views.
     */
    private JComponent asSideBar(JToolBar toolbar) {
        // Removing first means repeated toolbar requests replace the west side bar instead of
        // stacking a second one.
        _viewPanel.removeSideBar(ViewPanel.WEST);
        _viewPanel.addSideBar(toolbar, ViewPanel.WEST);
        return new JPanel();
    }

    /**
     * Only acts when the registry reports an active viewlet. It expects the toolbar's last
     * component to hold a panel whose first child contains the view toggle buttons. The button
     * whose action command equals the viewlet is selected, and every other toggle button there is
     * deselected.
     */
    private void doubleCheckSelectedButton(JToolBar toolbar) {
        CustomizableViewRegistry viewRegistry = CustomizableViewRegistry.getDefault();
        String activeViewlet = viewRegistry.getView(getControlAdapter().getGraphID()).getActiveViewlet();
        if (activeViewlet != null) {
            Component[] components = toolbar.getComponents();
            JComponent component = (JComponent) components[components.length - 1]; //Section Pane
            component = (JComponent) component.getComponents()[0]; //ViewLevelPanel
            for (Component comp : component.getComponents()) { //JToggleButtons
                if (comp instanceof JToggleButton) {
                    JToggleButton button = (JToggleButton) comp;
                    button.setSelected(button.getActionCommand().equals(activeViewlet));
                }
            }
        }
    }

    /**
     * Inserts the label, toggle and update button in consecutive slots from insertIndexView. For
     * example, starting at 4 puts the label at 4, the toggle at 5 and the update button at 6.
     */
    private void createFreezeOptions(JToolBar toolbar, int insertIndexView) {
        GraphViewUpdateManager updater = updater();
        if (updater != null) {
            _freezeLabel = new ToolBarLabel("Freeze");
            toolbar.add(_freezeLabel, insertIndexView++);

            _freezeButton = new LeftAlignedToggleButton(updater.getToggleFreezeAction());
            _freezeButton.setIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FreezeBlue.png", false));
            _freezeButton.setSelectedIcon(ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FreezeRed.png", false));
            // Starts from the manager's current frozen state; later changes arrive through
            // propertyChange as "freezableChanged".
            _freezeButton.setSelected(updater.isFrozen());
            _freezeButton.setText("");
            _freezeButton.setOpaque(false);
            _freezeButton.putClientProperty(FREEZE_BUTTON, Boolean.TRUE);
            toolbar.add(_freezeButton, insertIndexView++);
            // The update button's x is pinned to 1 whatever the layout asks for, keeping it
            // aligned inside the vertical bar.
            _updateButton = new JButton(updater.getUpdateViewAction()) {

                @Override
                public void setBounds(int x, int y, int width, int height) {
                    super.setBounds(1, y, width, height);
                }
            };
            _updateButton.setOpaque(false);
            _updateButton.putClientProperty("alphaHoverColor", true);
            _updateButton.setText("");
            _updateButton.putClientProperty(UPDATE_BUTTON, Boolean.TRUE);
            toolbar.add(_updateButton, insertIndexView);

            // Hides all three controls at once when the property or canFreeze says so, since they
            // are created visible.
            updateFreezeButtons();
        }
    }
    
    /**
     * Returns an empty array until setMultiViewCallback has stored a callback.
     */
    public Action[] getActions() {
        if(_multiviewCB != null) {
            Action[] action = _multiviewCB.createDefaultActions();
            List<Action> temp = new ArrayList<Action>(Arrays.asList(action));
            // For a cloud graph, or a version of one, the list becomes [open-in-browser, null,
            // defaults...], because both are inserted at index 0 in reverse order. The browser
            // action is enabled only for the cloud graph itself, not for a version.
            if (_graphID != null) {
                CloudGraphRegistry cloudGraphRegistry = CloudGraphRegistry.getDefault();
                if (cloudGraphRegistry.isCloudGraph(_graphID) || cloudGraphRegistry.isVersionOfCloudGraph(_graphID)) {
                    temp.add(0, null);
                    temp.add(0, new OpenCloudGraphInBrowserAction(_graphID, cloudGraphRegistry.isCloudGraph(_graphID)));
                }
            }
            return temp.toArray(new Action[temp.size()]);
        }
        return new Action[0];
    }
    
    /**
     * Built once under the lock and cached until componentClosed clears it. _descriptor must
     * already be set through init, or the showPalette call throws.
     */
    public synchronized Lookup getLookup() {
        if(_lookup == null) {
            Object pc = null;
            if (_descriptor.showPalette()) {
                pc = PaletteSupport.createPalette();
            }

            ActionMap map = _viewPanel.getActionMap();
            JComponent view = getControlAdapter().getViewControl();

            // The view control's actions are copied in first, so the graph actions put next win
            // for any key both maps share.
            attachActions(view.getActionMap(), map);
            final BookmarkAction bookmarkAction = new BookmarkAction();
            final SelectBookmarkAction selectBookmarkAction = new SelectBookmarkAction();
            
            map.put(DefaultEditorKit.copyAction, SystemAction.get(GraphCopyAction.class));
            map.put(DefaultEditorKit.cutAction, SystemAction.get(GraphCutAction.class));
            map.put("elnero.paste", SystemAction.get(MergeGraphPasteAction.class));
            map.put("delete", SystemAction.get(QuickDeleteAction.class));
            map.put("elnero.selection.toggle", SystemAction.get(SelectionToggleAction.class));
            
            // All ten bookmark keys share one BookmarkAction and one SelectBookmarkAction
            // instance; only the map keys tell the slots apart.
            for (int i = 0; i < 10; i++) {
                //Create mappings for bookmarking and selecting bookmarks
                map.put("bookmark" + i, bookmarkAction);
                map.put("select.bookmark" + i, selectBookmarkAction);
            }

            // Copies the finished map onto the outer element panel too, so bindings registered on
            // either panel resolve to the same actions.
            attachActions(map, _elementPanel.getActionMap());

            // In the stringToKey notation, "D-" means the platform's default accelerator modifier,
            // so D-C is Ctrl+C on most systems.
            addInput(Utilities.stringToKey("D-C"), DefaultEditorKit.copyAction);
            addInput(Utilities.stringToKey("D-X"), DefaultEditorKit.cutAction);
            addInput(Utilities.stringToKey("D-V"), "elnero.paste");
           
            addInput(KeyStroke.getKeyStroke("DELETE"), "delete");
            addInput(Utilities.stringToKey("D-N"), "elnero.selection.toggle");

            // The modifier plus a digit stores bookmark 0-9, and the bare digit jumps to it; for
            // example, "D-3" maps to "bookmark3" and "3" to "select.bookmark3".
            for (int i = 0; i < 10; i++) {
                addInput(Utilities.stringToKey("D-" + i), "bookmark" + i);
                addInput(Utilities.stringToKey(Integer.toString(i)), "select.bookmark" + i);
            }

            // ProxyLookup searches its delegates in order, so for single-result lookups the
            // palette comes before the node's lookup, and both come before the adapter's.
            List<Lookup> lookups = new ArrayList<Lookup>();
            if (pc != null) {
                lookups.add(Lookups.singleton(pc));
            }
            lookups.add(_dobj.getNodeDelegate().getLookup());

            Lookup controlLookup = getControlAdapter().getLookup();
            // The adapter's lookup is left out only when it is the identical Lookup.EMPTY
            // instance.
            if (controlLookup != Lookup.EMPTY) {
                lookups.add(controlLookup);
            }
            _lookup = new ProxyLookup(lookups.toArray(new Lookup[lookups.size()]));
        }
        return _lookup;
    }

    /**
     * Registers the same keystroke-to-key binding on the outer panel, the view panel and the
     * adapter; each target is skipped if it is null.
     */
    private void addInput(KeyStroke keyStroke, Object action) {
        if (_elementPanel != null) {
            _elementPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, action);
        }
        if (_viewPanel != null) {
            _viewPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, action);
        }
        if (_adapter != null) {
            _adapter.addInput(keyStroke, action);
        }
    }

    /**
     * The view panel for this element, which also marks itself so its popups are heavyweight.
     */
    private class GraphViewPanel extends ViewPanel {

        public GraphViewPanel(GraphDataObject gdo) {
            super(gdo);
            forceHeavyWeightPopups();
        }

        /**
         * Two reflective routes are tried, because the Swing implementation in use may expose
         * either field. If neither works, popups keep their default weight and only a SEVERE log
         * records it.
         */
        private void forceHeavyWeightPopups() {
            AccessController.doPrivileged(new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    boolean success = false;
                    try {
                        Class clazz = Class.forName("javax.swing.ClientPropertyKey");
                        Field field = clazz.getDeclaredField("PopupFactory_FORCE_HEAVYWEIGHT_POPUP");
                        field.setAccessible(true);
                        GraphViewPanel.this.putClientProperty(field.get(null), Boolean.TRUE);
                        success = true;
                    } catch (Exception ex) {
                    }

                    if (!success) {
                        try {
                            Class clazz = Class.forName("javax.swing.PopupFactory");
                            Field field = clazz.getDeclaredField("forceHeavyWeightPopupKey");
                            field.setAccessible(true);
                            GraphViewPanel.this.putClientProperty(field.get(null), Boolean.TRUE);
                            success = true;
                        } catch (Exception ex) {
                        }
                    }

                    if (!success) {
                        LOGGER.severe("Failed to force popups to be heavyweight.");
                    }

                    return null;
                }
            });
        }
    }
    
    /**
     * Copies only the keys bound directly in src, not those of its parent. keys() can return null
     * when src is empty, so that case copies nothing.
     */
    private static void attachActions(ActionMap src, ActionMap target) {
        Object[] keys = src.keys();
        if(keys != null) {
            for (Object key : keys) {
                target.put(key, src.get(key));
            }
        }
    }

    /**
     * Only starts the background load; the adapter is told about opening later, in
     * modelGraphLoadedImpl.
     */
    public void componentOpened() {
        startLoadModelGraph();
    }
    
    /**
     * Runs on the request-processor thread, not the event thread. The adapter is called in the
     * order onGraphLoaded, componentOpened, componentShowing.
     */
    private void modelGraphLoadedImpl(GraphID graphID){
        LOGGER.log(Level.FINE, "Graph Loaded: {0}", graphID);
        _graphID = graphID;
        _undoRedo.setGraphID(graphID);
        
        updater().setGraphID(_graphID);
        updater().addPropertyChangeListener(this);
        getControlAdapter().onGraphLoaded();
        getControlAdapter().componentOpened();
        getControlAdapter().componentShowing();
    }

    /**
     * Synchronized because both background tasks and the event thread call it. After
     * componentClosed nulls the field, the next call creates a new, empty manager.
     */
    private synchronized GraphViewUpdateManager updater() {
        if(_updater == null){
            _updater = new GraphViewUpdateManager();
        }
        return _updater;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Reads the field directly rather than calling updater(), so an event after close doesn't
        // create a new manager.
        if ("freezableChanged".equals(evt.getPropertyName()) && _freezeButton != null && _updater != null) {
            _freezeButton.setSelected(_updater.isFrozen());
        }
    }

    /**
     * Fires the closing event and detaches from the update manager and the adapter. Elements that
     * are not SlaveGraphViewElement instances also clean the view graph and mark the data object
     * unmodified. Any exception is printed instead of thrown, so the references are still cleared
     * only if no step before them failed.
     */
    public void componentClosed() {
        if(_graphID != null){
            GraphLifeCycleManager.getDefault().fireGraphClosing(_graphID);
        }
        
        LOGGER.fine("Graph Closed");
        
        try {
            if (_updater != null) {
                _updater.removePropertyChangeListener(this);
                _updater.viewClosed();
            }
            if (_adapter != null) {
                _adapter.componentClosed();
            }

            if (_dobj instanceof GraphDataObject) {
                // Only elements that are not SlaveGraphViewElement instances clean the view graph
                // and reset the data object's modified flag.
                if (! (this instanceof SlaveGraphViewElement)) {
                    GraphDataObject graphDataObject = (GraphDataObject) _dobj;
                    GraphID graphID = graphDataObject.getGraphID();
                    SA graph2D = GraphViewManager.getDefault().getViewGraph(graphID);
                    if (graph2D != null) {
                        graph2D.t();
                        removeListeners(graph2D);
                        Object[] dataProviderKeys = graph2D.q();
                        if (dataProviderKeys != null) {
                            for (Object dataProviderKey : dataProviderKeys) {
                                if(dataProviderKey instanceof String) {
                                    String dataProviderStr = (String)dataProviderKey;
                                    // Only data providers whose string keys start with "elnero"
                                    // are removed. Other keys, and keys that aren't strings, stay
                                    // in place.
                                    if (dataProviderStr.startsWith("elnero")) {
                                        graph2D.E(dataProviderKey);
                                    }
                                }
                            }
                        }
                    }
                    graphDataObject.onGraphClosed();
                    graphDataObject.setModified(false);
                }
            }

            _dobj = null;
            _multiviewCB = null;
            _updater = null;
            _lookup = null;

            // Events already queued on the event thread run before this task, so they still find
            // the adapter and the view control before both are released.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    _adapter = null;

                    if (_viewControl != null) {
                        _viewControl.removeAll();
                        _viewControl = null;
                    }
                }
            });
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Walks three iterators obtained from graph and passes every element back to graph, casting
     * each to the type that call takes.
     */
    private void removeListeners(SA graph) {
        Iterator itr = graph.À();
        while(itr.hasNext()){
            graph.B((__)itr.next());
        }
        Iterator graph2DListeners = graph.Ą();
        while(graph2DListeners.hasNext()) {
            graph.A((tB)graph2DListeners.next());
        }
        Iterator selectionListeners = graph.ĉ();
        while(selectionListeners.hasNext()) {
            graph.B((dalrarel.A.J.__)selectionListeners.next());
        }
    }

    /**
     * Does nothing until a graph ID is set; startLoadModelGraph calls it again once loading
     * completes. prepareToShow runs off the event thread while the busy view shows. Then, on the
     * event thread, the control view returns and the manager, adapter and panel are notified
     * before focus is set.
     */
    public void componentShowing() {
        LOGGER.log(Level.FINE, "Component Showing (preparing={0})", _preparingView);
        if(_graphID != null){
            if (!_preparingView) {
                _preparingView = true;
                startProgress();
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        getControlAdapter().prepareToShow();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                progressComplete();

                                _preparingView = false;
                                GraphViewUpdateManager updater = updater();
                                if (updater != null) {
                                    updater.viewShowing();
                                }
                                getControlAdapter().componentShowing();
                                _viewPanel.componentShowing();

                                attachFocus();
                                LOGGER.log(Level.INFO, "Open to showing graph took: {0}s", (System.currentTimeMillis() - time) / 1000.0);

                                // Queued behind the current event, so the display name refresh
                                // runs after this showing sequence. It uses whichever graph editor
                                // is topmost at that moment.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        TopComponent topComponent = GraphEditorRegistry.getDefault().getTopmost();
                                        GraphDataObject gdo = topComponent.getLookup().lookup(GraphDataObject.class);
                                        gdo.updateDisplayName();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Creates the find listener once and requests focus for the first child of the view control
     * that is an x, provided the control is a U. The listener is added only on the first call, so
     * repeated showings don't stack duplicate listeners.
     */
    private void attachFocus() {
        boolean mustAdd = false;
        // The assignment inside the condition records whether the listener was just created, which
        // decides below whether to add it.
        if(mustAdd = (findListener == null)) {
            findListener = new GraphFindListener(_graphID);
        }
        
        JComponent viewControl = _adapter.getViewControl();
        if (viewControl instanceof U) {
            Component[] components = viewControl.getComponents();
            for (Component component : components) {
                if ((Object) component instanceof x) {
                    if(mustAdd) {
                        component.addKeyListener(findListener);
                    }
                    component.requestFocus();
                    return;
                }
            }
        }
    }

    /**
     * Tells the update manager, the adapter and the view panel that the view is hidden, in that
     * order.
     */
    public void componentHidden() {
        LOGGER.fine("Component Hidden");
        GraphViewUpdateManager updater = updater();
        if (updater != null) {
            updater.viewHidden();
        }
        getControlAdapter().componentHidden();
        _viewPanel.componentHidden();
    }

    public void componentActivated() {
        LOGGER.fine("Component Activated");
        getControlAdapter().componentActivated();
    }

    public void componentDeactivated() {
        LOGGER.fine("Component Deactivated");
        getControlAdapter().componentDeactivated();
    }

    public UndoRedo getUndoRedo() {
        return _undoRedo;
    }

    /**
     * Also gives the adapter a ViewElementCallback, whose getTopComponent depends on the callback
     * stored here.
     */
    public void setMultiViewCallback(MultiViewElementCallback mvec) {
        _multiviewCB = mvec;
        getControlAdapter().setViewCallback(new ViewElementCallback());
    }
    
    /**
     * A modified data object yields an unsafe close state whose actions either save
     * (ProceedAction) or drop the changes (DiscardAction); otherwise closing proceeds at once.
     */
    public CloseOperationState canCloseElement() {
        if (_dobj.isModified()) {
            return MultiViewFactory.createUnsafeCloseState("dirty", new ProceedAction(), new DiscardAction());
        }
        return CloseOperationState.STATE_OK;
    }
    
    /**
     * Opens the browser at the cloud prefix, a slash and the graph ID's string form. Its enabled
     * state is fixed when the action is created.
     */
    private class OpenCloudGraphInBrowserAction extends AbstractAction {        
        private final GraphID graphID;
        private final boolean isEnabled; 
        
        public OpenCloudGraphInBrowserAction(GraphID graphID, boolean enabled) {
            super("Open in Acme Canvas Web");
            putValue(SHORT_DESCRIPTION, "Open the Cloud Graph in Acme Canvas Web in a web browser");
            this.graphID = graphID;
            this.isEnabled = enabled;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // A malformed prefix only prints the exception; no browser opens.
                HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(CloudAuth.getDefault().getBrowserGraphUrlPrefix() + "/" + graphID));
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        @Override
        public boolean isEnabled() {
            return isEnabled;
        }        
    }
    
    /**
     * Saves through the data object's SaveCookie when one exists, and is enabled only while the
     * object is still modified.
     */
    private class ProceedAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                if(_dobj != null) {
                    SaveCookie sc = _dobj.getCookie(SaveCookie.class);
                    if(sc != null) {
                        sc.save();
                    }
                }
            } catch (IOException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
        
        @Override
        public boolean isEnabled() {
            return _dobj != null ? _dobj.isModified() : false;
        }
    }
    
    /**
     * Clears the modified flag and then invalidates the data object; a veto from setValid is
     * reported through ErrorManager.
     */
    private class DiscardAction extends AbstractAction {
        
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                if(_dobj != null) {
                    _dobj.setModified(false);
                    _dobj.setValid(false);
                }
            } catch (PropertyVetoException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }
    
    /**
     * If the data object has no GraphCookie, nothing loads and the busy view is never shown. If
     * the cookie returns a null graph ID, the busy view stays selected.
     */
    private void startLoadModelGraph() {
        LOGGER.fine("Start Load Graph");

        final GraphCookie cookie = getDataObject().getLookup().lookup(GraphCookie.class);
        if (cookie != null) {
            startProgress();
            RequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    
                    final GraphID graphID = cookie.getOrLoadGraph();
                    if(graphID != null){
                    
                        // Runs on the background thread; only the steps below are moved back to
                        // the event thread.
                        modelGraphLoadedImpl(graphID);

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                progressComplete();

                                // Now that _graphID is set, this call gets past its guard and
                                // starts the preparation.
                                componentShowing();
                                GraphViewNotificationAdapter.getDefault().fireGraphLoadingDone(getGraphDataObject());
                                GraphLifeCycleManager.getDefault().fireGraphOpened(graphID);
                            }
                        });
                    }
                }
            });
        }
    }
    
    private void startProgress() {
        LOGGER.fine("Start Progress");
        _viewPanel.selectMainView(PROGRESS_VIEW);
    }
    
    private void progressComplete() {
        LOGGER.fine("Progress Complete");
        _viewPanel.selectMainView(CONTROL_VIEW);
    }

    /**
     * Must be called before getLookup, and before the adapter asks its callback for the
     * descriptor.
     */
    void init(final ViewDescriptor descriptor) {
        _descriptor = descriptor;
    }
    
    /**
     * Lets the adapter reach the descriptor, the hosting window and the west-side-bar slots of the
     * view panel.
     */
    private final class ViewElementCallback implements ViewCallback {

        public ViewElementCallback() {
        }

        @Override
        public ViewDescriptor getDescriptor() {
            return _descriptor;
        }

        @Override
        public TopComponent getTopComponent() {
            // Valid only between setMultiViewCallback and componentClosed, which sets the callback
            // to null.
            return _multiviewCB.getTopComponent();
        }

        @Override
        public void showSideBar(Component component, String position) {
            _viewPanel.addSideBar(component, position);
        }

        @Override
        public void hideSideBar(String position) {
            _viewPanel.removeSideBar(position);
        }
    }
    
    /**
     * A 25x25 spinning indicator with 10 points and a trail of 5. Each point is a rounded
     * rectangle scaled by 0.25, giving x=2.5, y=2.5, width 12.5, height 5 and arcs of 5.
     */
    private static final class ProgressView extends JPanel {        
        public ProgressView() {
            super();
            setLayout(new BorderLayout());

            JPanel panel = new JPanel(new BorderLayout());
            final int size = 25;
            final float factor = 0.25f;
            JXBusyLabel label = new JXBusyLabel(new Dimension(size, size));
            BusyPainter painter = new BusyPainter(size);
            painter.setTrailLength(5);
            painter.setPoints(10);
            painter.setPointShape(new RoundRectangle2D.Float(10 * factor, 10 * factor, 50 * factor, 20 * factor, 20 * factor,
                    20 * factor));
            painter.setFrame(1);
            label.setPreferredSize(new Dimension(25, 25));
            label.setIcon(new EmptyIcon(25, 25));
            label.setBusyPainter(painter);
            label.setBusy(true);
            label.setHorizontalAlignment(JXBusyLabel.CENTER);
            panel.add(label, BorderLayout.CENTER);
            panel.setAlignmentY(0.5f);

            add(panel, BorderLayout.CENTER);
        }        
    }

    /**
     * Reacts to "canFreezeGraph" by unfreezing when freezing is no longer allowed, then refreshing
     * the controls' visibility. The new value is unboxed, so it must be a non-null Boolean.
     */
    private class DataObjectListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if("canFreezeGraph".equals(evt.getPropertyName())){
                GraphViewUpdateManager updater = updater();
                boolean canFreeze = (Boolean) evt.getNewValue();
                if (!canFreeze && updater.isFrozen()) {
                    updater.setFrozen(false);
                }
                updateFreezeButtons();
            }
        }
    }

    /**
     * Typed characters open the find bar seeded with that character, but only when the graph's
     * user data holds a ShowFindBarAction under that class's name.
     */
    private class GraphFindListener extends KeyAdapter {

        private final GraphID graphID;

        public GraphFindListener(GraphID graphID) {
            this.graphID = graphID;
        }

        @Override
        public void keyTyped(KeyEvent e) {
            char keyChar = e.getKeyChar();
            // Ignores Ctrl combinations, action keys, events already consumed, Escape, Backspace
            // and Delete, so only plain characters start a search.
            if (!(e.isControlDown() || e.isActionKey() || e.isConsumed() || keyChar == KeyEvent.VK_ESCAPE || keyChar == KeyEvent.VK_BACK_SPACE || keyChar == KeyEvent.VK_DELETE)) {
                GraphUserData gud = GraphUserData.forGraph(graphID);
                final String key = ShowFindBarAction.class.getName();
                Object get = gud.get(key);
                if (get != null && get instanceof ShowFindBarAction) {
                    ShowFindBarAction findAction = (ShowFindBarAction) get;
                    findAction.fireAndInitialise(keyChar);
                }
            }
        }
    }
}
