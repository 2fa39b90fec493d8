/*
 * Shows non-modal floating dialogs in which the user checks or unchecks graph entities, then hands
 * the checked entities, plus the unchecked ones if the control's deleteUnselected flag is set, to
 * a callback. Each dialog is keyed by its automation context: its window, its graph-structure
 * listener and the graph view's earlier frozen state are stored per context and undone together
 * when it closes. While dialogs are open, the manager listens to the graph editor registry and
 * shows only the dialog whose target matches the topmost editor. Removing entities from the graph
 * refreshes the dialog's list.
 */
package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.util.ui.dialog.FloatingWindowDescriptor;
import com.dalnono.elnero.util.ui.dialog.FloatingWindowDisplayer;
import com.dalnono.elnero.util.ui.dialog.WindowHandle;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;

import org.openide.explorer.view.CheckableNode;
import org.openide.loaders.DataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class DialogUserFilterManager extends UserFilterManager implements PropertyChangeListener
{
    /**
     * Tracks whether this manager listens to the graph editor registry, so it is added only once
     * and removed when the last dialog closes.
     */
    private boolean _pclAttached = false;
    private WindowHandle _currentWindow;
    /**
     * Scratch slot shared by attach and detach: attachGraphListeners fills it, showOne copies it
     * into _graphListeners, and closeWindow loads it back from there before detachGraphListeners
     * removes and clears it.
     */
    private EntityListUpdater _graphListener;
    private final Map<AutomationContext, EntityListUpdater> _graphListeners = new HashMap<AutomationContext, EntityListUpdater>();
    private Map<AutomationContext, WindowHandle> _windows;
    /**
     * Frozen flag each context's graph view had before its dialog opened, so closing puts that
     * flag back instead of always unfreezing.
     */
    private Map<AutomationContext, Boolean> _freeze;

    /**
     * Shows a single instance of a user filter dialog.
     *
     * @param descriptor Describes the filter dialog to show.
     * @param cb Callback which receives the user's selection.
     */
    @Override
    protected WindowHandle showOne(final UserFilterDescriptor descriptor, final UserFilterCallback cb)
    {
        final UserFilterControl filter = new UserFilterControl(
                descriptor.getHeading(), 
                descriptor.showIncomingLinks(), 
                descriptor.showOutgoingLinks(),
                descriptor.showGeneratedBy());
        final FloatingWindowDescriptor windowDescriptor = new FloatingWindowDescriptor(filter, descriptor.getWindowTitle());
        windowDescriptor.setCloseButtonVisible(false);
        windowDescriptor.setModal(false);
        windowDescriptor.setHeaderVisibile(true);
        windowDescriptor.setPosition(2);
        windowDescriptor.setPositionRelativeTo(1);
        final WindowHandle window = FloatingWindowDisplayer.getDefault().create(windowDescriptor);
        
        // The window is closed first, which restores the freeze state and detaches the listeners.
        // The node tree still holds the entities, so they are read afterwards and passed to the
        // callback.
        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                closeWindow(descriptor.getContext(), window);
                ArrayList<ElneroEntity> sel = new ArrayList();
                ArrayList<ElneroEntity> del = new ArrayList();
                getEntities(filter, sel, del);
                
                cb.onResume(sel, del);
            }
        };
        
        filter.setHeading(descriptor.getTitle());
        filter.setDescription(descriptor.getDescription());
        filter.setButtonText(descriptor.getButtonText());
        filter.setIcon(descriptor.getIcon());
        filter.setRemovePromptText(descriptor.getRemovePromptText());
        filter.setRemovePromptChecked(descriptor.getRemovePromptState());
        filter.setActionListener(listener);

        // Only the payload's IDs in the target graph are listed, and the child factory drops those
        // that no longer exist.
        GraphID graphID = descriptor.getContext().getTargetGraphID();
        Set<EntityID> entityIds = GraphStoreHelper.getIds(descriptor
                .getPayload().getEntities());

        EntityChildFactory childFactory = new EntityChildFactory(graphID,
                entityIds);
        AbstractNode root = new AbstractNode(Children.create(childFactory,
                false));

        filter.getExplorerManager().setRootContext(root);
        filter.setSelectionState(descriptor.getDefaultSelectionState());
        // The graph listener reference is kept per context, so closing a dialog detaches the
        // listener that belongs to that dialog.
        attachGraphListeners(graphID, childFactory);
        _graphListeners.put(descriptor.getContext(), _graphListener);
        
        // The width is the button text plus the remove-prompt text, measured in the default label
        // font, plus 140 pixels. For example, 150 + 120 + 140 = 410 exceeds 350, giving 410 by
        // 350, while shorter texts keep 350 by 350.
        JLabel l = new JLabel();
        FontMetrics fm = l.getFontMetrics(l.getFont());
        int width = fm.stringWidth(filter.getButtonText()) +
                fm.stringWidth(filter.getRemovePromptText()) +
                140;
        
        Dimension preferredSize = new Dimension(350, 350);
        if(width > preferredSize.width)
            preferredSize.width = width;
        
        window.setSize(preferredSize);
        
        // The size is set first because setPosition uses the window's width and height.
        setPosition(window);
        
        // checkWindowVisible then shows the new dialog only if its context's target is the topmost
        // editor's data object.
        addWindow(descriptor.getContext(), window);
        ensurePclAttached();
        checkWindowVisible();
        
        return window;
    }
    
    /**
     * removeWindow runs before checkDetachPcl so that the registry listener goes away with the
     * last dialog. The context's listener is moved from the map into _graphListener because
     * detachGraphListeners removes only what that field holds.
     */
    private void closeWindow(AutomationContext ctx, WindowHandle window)
    {
        removeWindow(ctx);
        checkDetachPcl();
        _graphListener = _graphListeners.remove(ctx);
        detachGraphListeners(ctx.getTargetGraphID());

        window.setVisible(false);
        if (window == _currentWindow)
            _currentWindow = null;
    }

    /**
     * Returns whether the window was visible before closing. A window not registered to any
     * context is not closed.
     */
    @Override
    protected boolean closeOne(WindowHandle handle)
    {
        WindowHandle window = handle;
        boolean wasActive = window.isVisible();
        AutomationContext target = findTarget(window);
        if (target != null)
            closeWindow(target, window);
        
        return wasActive;
    }
    
    /**
     * Opening a dialog freezes the context's graph view after recording its prior state.
     */
    private void addWindow(AutomationContext ctx, WindowHandle window)
    {
        if (_windows == null)
            _windows = new HashMap<AutomationContext, WindowHandle>();

        _windows.put(ctx, window);
        freezeGraph(ctx);
    }

    private void removeWindow(AutomationContext ctx)
    {
        if (_windows != null)
            _windows.remove(ctx);
        
        restoreFreeze(ctx);
    }

    /**
     * Returns the dialog whose context targets the given data object, or null when none matches.
     */
    private WindowHandle getWindow(DataObject target)
    {
        if (_windows != null)
        {
            DataObject t;
            for (Map.Entry<AutomationContext, WindowHandle> entry : _windows.entrySet())
            {
                t = entry.getKey().getTarget();
                if (t.equals(target))
                    return entry.getValue();
            }
        }
        return null;
    }

    private boolean windowListEmpty()
    {
        if (_windows == null)
            return true;
        else
            return _windows.isEmpty();
    }
    
	/**
	 * Example: an editor at screen point (100, 50), 800 by 600, with a 350 by 350 dialog gives
	 * (100 + 800 - 350, 50 + 600 - 350) = (550, 300). A 300-wide editor would give x = 50, which
	 * is raised to 100.
	 */
	private void setPosition(WindowHandle window)
    {
        //Dialogs are placed at the bottom/right corner of the graph window,
        //but never beyond its top/left corner.
        Mode m = WindowManager.getDefault().findMode("editor");
        TopComponent tc = m.getSelectedTopComponent();
        Point point = tc.getLocationOnScreen();
        int x = point.x + tc.getWidth() - window.getWidth();
        int y = point.y + tc.getHeight() - window.getHeight();

        if(x < point.x)
            x = point.x;

        if(y < point.y)
            y = point.y;

        window.setLocation(x, y);
    }
    
    /**
     * Only EntityNode children are considered. A node whose checkbox support reports checked goes
     * into selected; otherwise it goes into deleted only when deleteUnselected is set.
     */
    private static void getEntities(UserFilterControl window, 
            Collection<ElneroEntity> selected, 
            Collection<ElneroEntity> deleted)
    {
        boolean deleteUnselected = window.deleteUnselected();
        Enumeration<? extends Node> enumeration = window.getExplorerManager()
                .getRootContext().getChildren().nodes();
        while (enumeration.hasMoreElements())
        {
            Node n = enumeration.nextElement();
            CheckableNode cn = n.getLookup().lookup(CheckableNode.class);
            if (n instanceof EntityNode)
            {
                EntityNode node = (EntityNode) n;
                ElneroEntity entity = node.getEntity();
                if (cn != null && cn.isSelected())
                    selected.add(entity);
                else if (deleteUnselected)
                    deleted.add(entity);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        checkWindowVisible();
    }
    
    /**
     * Called on every registry change. It shows the dialog of the topmost editor's data object and
     * hides the one shown before; with no match, nothing is shown.
     */
    private void checkWindowVisible()
    {
        DataObject target = getCurrentTarget();
        if (target != null)
            setVisibleWindow(getWindow(target));
        else
            setVisibleWindow(null);
    }
    
    private DataObject getCurrentTarget()
    {
        GraphEditorRegistry reg = GraphEditorRegistry.getDefault();
        TopComponent topmost = reg.getTopmost();

        if (topmost != null)
            return topmost.getLookup().lookup(DataObject.class);
        else
            return null;
    }
    
    /**
     * If the store lookup fails, the error is reported, but _graphListener already holds the new
     * updater, which showOne still stores for the context.
     */
    private void attachGraphListeners(GraphID graphID, 
        EntityChildFactory childFactory)
    {
        try
        {
            _graphListener = new EntityListUpdater(childFactory);
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            structureStore.addPropertyChangeListener(_graphListener);
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Removes and clears whichever updater _graphListener holds, so callers load the right one
     * first.
     */
    private void detachGraphListeners(GraphID graphID)
    {
        try
        {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            structureStore.removePropertyChangeListener(_graphListener);
            _graphListener = null;
        }
        catch (GraphStoreException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }
    
    private void ensurePclAttached()
    {
        if (!_pclAttached)
        {
            _pclAttached = true;
            GraphEditorRegistry.getDefault().addPropertyChangeListener(this);
        }
    }
    
    private void checkDetachPcl()
    {
        if (_pclAttached && windowListEmpty())
        {
            GraphEditorRegistry.getDefault().removePropertyChangeListener(this);
            _pclAttached = false;
        }
    }
    
    /**
     * Does nothing when the window is already current; otherwise the old one is hidden before the
     * new one is shown. Passing null just hides the current one.
     */
    private void setVisibleWindow(WindowHandle window)
    {
        if (_currentWindow != window)
        {
            if (_currentWindow != null)
                _currentWindow.setVisible(false);
            
            _currentWindow = window;
            
            if (_currentWindow != null)
                _currentWindow.setVisible(true);
        }
    }
    
    private AutomationContext findTarget(WindowHandle window)
    {
        if (_windows != null)
        {
            for (Map.Entry<AutomationContext, WindowHandle> entry : _windows.entrySet())
                if (entry.getValue() == window)
                    return entry.getKey();
        }
        
        return null;
    }
    
    /**
     * Example: a view that is already frozen is recorded as true, so restoreFreeze leaves it
     * frozen after the dialog closes. Contexts without a graph view record nothing.
     */
    private void freezeGraph(AutomationContext ctx)
    {
        GraphView graph = getActiveGraphView(ctx);
        if (graph != null)
        {
            if (_freeze == null)
                _freeze = new HashMap<AutomationContext, Boolean>();

            _freeze.put(ctx, graph.isFrozen());
            graph.setFrozen(true);
        }
    }
    
    /**
     * Without a record for the context, the view's frozen flag is left as it is.
     */
    private void restoreFreeze(AutomationContext ctx)
    {
        GraphView graph = getActiveGraphView(ctx);
        if (graph != null)
        {
            Boolean freeze = _freeze.get(ctx);
            if (freeze != null)
            {
                graph.setFrozen(freeze);
                _freeze.remove(ctx);
            }
        }
    }
    
    private GraphView getActiveGraphView(AutomationContext ctx)
    {
        TopComponent tc = ctx.getTopComponent();
        if (tc != null)
        {
            GraphViewCookie cookie = tc.getLookup().lookup(GraphViewCookie.class);
            if (cookie != null)
                return cookie.getGraphView();
        }
        return null;
    }
    
    /**
     * Refreshes one dialog's list only when a structure change removed entities. Additions are
     * ignored because the list is limited to the payload's IDs and refresh only re-checks which of
     * them still exist.
     */
    private static class EntityListUpdater implements PropertyChangeListener
    {
        private final EntityChildFactory _childFactory;

        public EntityListUpdater(EntityChildFactory childFactory)
        {
            _childFactory = childFactory;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if ("structureModified".equals(evt
                    .getPropertyName()))
            {
                GraphStructureMods mods = (GraphStructureMods) evt
                        .getNewValue();
                if (!mods.getEntitiesRemoved().isEmpty())
                    _childFactory.refresh();
            }
        }
    }
}
