/*
 * Shows the progress of running machines in a single runtime window, with one view panel per
 * target graph. start registers this object with the machine manager, the graph editor registry
 * and the window registry, and stop removes the same three listeners. Progress events create or
 * refresh the panel held in a map keyed by target. Changes of the topmost editor switch the window
 * to that graph's panel, and the panels' stop, pause and play commands are passed back to the
 * machine manager. The map and the window reference are both created lazily.
 */
package com.dalnono.elnero.automation.view.progress;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineManager;
import com.dalnono.elnero.automation.MachineProgressMonitor;
import com.dalnono.elnero.automation.MachineRuntimeEvent;
import com.dalnono.elnero.automation.MachineRuntimeListener;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.RuntimeState;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class DefaultMachineProgressMonitor extends MachineProgressMonitor implements MachineRuntimeListener, PropertyChangeListener, ActionListener {
    /**
     * Created on the first put and null until then, which popComponent and getComponent treat as
     * an empty map.
     */
    private Map<DataObject, MachineRuntimeView> _controls;
    /**
     * Cached window, replaced whenever a runtime window is opened again.
     */
    private RuntimeViewTopComponent _topComponent;
    
    public DefaultMachineProgressMonitor() {
    }

    @Override
    public void start() {
        MachineManager.getDefault().addMachineListener(this);
        GraphEditorRegistry.getDefault().addPropertyChangeListener(this);
        TopComponent.getRegistry().addPropertyChangeListener(this);
    }

    @Override
    public void stop() {
        MachineManager.getDefault().removeMachineListener(this);
        GraphEditorRegistry.getDefault().removePropertyChangeListener(this);
        TopComponent.getRegistry().removePropertyChangeListener(this);
    }

    /**
     * Replaces any panel already held for the target. The old panel is taken out of the map,
     * detached from this listener and removed from the window. A new panel is then registered
     * under the target's string form, and the window is shown and activated.
     */
    private void machineStarted(MachineRuntimeEvent event) {
        RuntimeViewTopComponent  view = getView();
        MachineRuntimeView component = popComponent(event.getTarget());
        if(component != null){
            component.removeActionListener(this);
            view.remove((Component) component);
        }
        component = pushComponent(event.getMachine(), event.getPayload(), event.getTarget());
        view.add((Component) component, event.getTarget().toString());
        view.show(event.getTarget().toString());
        view.open();
        view.requestActive();
    }

    private RuntimeViewTopComponent  getView() {
        if(_topComponent == null){
            // Looked up by its window id; if it is absent or of another type, a new window is
            // created instead.
            TopComponent window = WindowManager.getDefault().findTopComponent("RuntimeViewTopComponent");
            if (window == null || !(window instanceof RuntimeViewTopComponent)) {
                _topComponent = new RuntimeViewTopComponent();
            }
            else{
                _topComponent = (RuntimeViewTopComponent) window;
            }
        }
        
        return _topComponent;
    }

    @Override
    public void machineProgress(MachineRuntimeEvent event) {
        // check if this a start event, it may not have been started by us
        MachineRuntimeView component = getComponent(event.getTarget());
        // A new panel is built when none exists for the target, or when a Running event arrives
        // for a panel whose last state was Cancelled, Completed or Failed. A finished machine that
        // runs again therefore gets a fresh panel.
        if (component == null || (event.getState() == RuntimeState.Running && isStopped(component.getState()))) {
            machineStarted(event);
        } else {
            // A negative percent or tick means no update, and a null message keeps the previous
            // one; the state is always copied.
            if (event.getPercent() >= 0) {
                component.setPercentComplete(event.getPercent());
            }
            component.setState(event.getState());
            if (event.getMessage() != null) {
                component.setProgessMessage(event.getMessage());
            }
            if (event.getTick() >= 0) {
                component.setTimeToNextRun(event.getTick());
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A change of topmost editor switches the window to that graph's panel, or to the fallback
        // view.
        if ("topmost".equals(evt.getPropertyName())) {
            TopComponent tc = (TopComponent) evt.getNewValue();
            graphChanged(getGraph(tc));
        } else if ("tcOpened".equals(evt.getPropertyName())) {
            // When the runtime window is opened, it becomes the cached window and every existing
            // panel is added back to it under its target's name. The panel for the topmost graph
            // is then shown.
            if (evt.getNewValue() instanceof RuntimeViewTopComponent) {
                _topComponent = (RuntimeViewTopComponent) evt.getNewValue();
                for (Map.Entry entry : getControls().entrySet()) {
                    MachineRuntimeView view = (MachineRuntimeView) entry.getValue();
                    add(_topComponent, view, ((DataObject) entry.getKey()).toString());
                    TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
                    if (topmost != null) {
                        graphChanged(getGraph(topmost));
                    }
                }
            }
        }
    }
    
    private void add(RuntimeViewTopComponent tc, MachineRuntimeView view, String name){
        // skip views that are already added
        for(Component component : tc.getComponents()){
            if(component.equals(view)){
                return;
            }
        }
        tc.add((Component) view, name);
    }

    private void graphChanged(DataObject target) {
        // Fallback view name, used when there is no target or no panel for it.
        String viewName = "no-machine";
        if (target != null) {
            MachineRuntimeView component = getComponent(target);
            if (component != null) {
                // Panels are registered under target.toString(), so the same string selects them
                // here.
                viewName = target.toString();
            }
        }
        showView(viewName);
    }

    private DataObject getGraph(TopComponent tc) {
        if (tc == null) {
            return null;
        } else {
            // Null when the window's lookup holds no DataObject.
            return tc.getLookup().lookup(DataObject.class);
        }
    }

    private MachineRuntimeView popComponent(DataObject target) {
        if (_controls == null) {
            return null;
        } else {
            return _controls.remove(target);
        }
    }

    /**
     * Package-private so that the message handler can find the panel a log message belongs to;
     * returns null when none exists.
     */
    MachineRuntimeView getComponent(DataObject target) {
        if (_controls == null) {
            return null;
        } else {
            return _controls.get(target);
        }
    }

    private MachineRuntimeView pushComponent(MachineDescriptor machine, Payload payload, DataObject target) {
        MachineRuntimeView component = createComponent(machine, payload, target);
        getControls().put(target, component);
        return component;
    }

    private Map<DataObject, MachineRuntimeView> getControls() {
        if (_controls == null) {
            _controls = new HashMap<DataObject, MachineRuntimeView>();
        }
        return _controls;
    }

    private MachineRuntimeView createComponent(MachineDescriptor machine, Payload payload, DataObject target) {
        MachineRuntimeView view = new MachineRuntimeViewPanel();
        view.setTitle(machine.getDisplayName());
        // The subtitle lists the payload's entities in brackets, for example [A, B].
        view.setSubtitle(String.format("[%s]", payloadToString(payload, target)));
        // actionPerformed reads this pair back by position: index 0 is the machine and index 1 is
        // the target.
        view.setUserObject(new Object[]{machine, target});
        view.addActionListener(this);
        return view;
    }

    private void showView(String viewName) {
        RuntimeViewTopComponent  view = getView();
        view.show(viewName);
    }

    /**
     * Each entity's display string is followed by ", ", and the last two characters are then cut.
     * For entities A and B the buffer holds "A, B, " and the result is "A, B". An empty payload,
     * or one whose entity list yields nothing, gives EMPTY.
     */
    private String payloadToString(Payload payload, DataObject target) {
        if (payload.isEmpty()) {
            return "EMPTY";
        }
        EntityRegistry registry = getEntityRegistry(target);
        StringBuilder buffer = new StringBuilder();
        for (ElneroEntity e : payload.getEntities()) {
            buffer.append(InheritanceHelper.getDisplayString(registry, e));
            buffer.append(", ");
        }
        if (buffer.length() > 2) {
            return buffer.substring(0, buffer.length() - 2);
        } else {
            return "EMPTY";
        }
    }

    /**
     * Prefers the registry bound to the graph id from the graph's GraphCookie. It falls back to
     * the default registry when the cookie, its id or the registry is missing.
     */
    private EntityRegistry getEntityRegistry(DataObject dao) {
        EntityRegistry registry = null;
        GraphCookie cookie = dao.getLookup().lookup(GraphCookie.class);
        if (cookie != null) {
            GraphID graphID = cookie.getGraphID();
            if (graphID != null) {
                registry = EntityRegistry.forGraphID(graphID);
            }
        }
        if (registry == null) {
            registry = EntityRegistry.getDefault();
        }
        return registry;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only panels made by createComponent carry the expected machine and target pair; any
        // other source would fail these casts.
        MachineRuntimeView view = (MachineRuntimeView) e.getSource();
        Object[] data = (Object[]) view.getUserObject();
        MachineDescriptor machine = (MachineDescriptor) data[0];
        DataObject target = (DataObject) data[1];
        // Commands other than stop, pause and play are ignored.
        if ("stop".equals(e.getActionCommand())) {
            MachineManager.getDefault().stop(target, machine);
        } else if ("pause".equals(e.getActionCommand())) {
            MachineManager.getDefault().suspend(target, machine);
        } else if ("play".equals(e.getActionCommand())) {
            MachineManager.getDefault().resume(target, machine);
        }
    }

    /**
     * These three are the terminal states; every other state counts as not stopped.
     */
    private boolean isStopped(RuntimeState state) {
        return state == RuntimeState.Cancelled || state == RuntimeState.Completed || state == RuntimeState.Failed;
    }
}
