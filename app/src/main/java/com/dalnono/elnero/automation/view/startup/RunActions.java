/*
 * Starts automation machines from the UI. Either a two-panel wizard (showWizard) or a target
 * dialog for one known machine (show) collects a machine and its target entities. runOnTargets
 * then opens a fresh graph, adds the targets to it and starts the machine through MachineManager,
 * but only after both the topmost-editor change and a graph view notification have arrived. Runs
 * with no target array use the top graph and its current selection instead. The wizard panels and
 * the dialog exchange data with this code only through the descriptor properties "machines",
 * "selectedMachine" and "selectedTarget".
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineDescriptorComparator;
import com.dalnono.elnero.automation.MachineException;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineManager;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.automation.analytics.RunMachineEvent;
import com.dalnono.elnero.automation.runtime.MachineValidationException;
import com.dalnono.elnero.automation.view.MachineInputProvider;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.ProductRestrictionsErrorDisplayer;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.GraphViewNotificationAdapter;
import com.dalnono.elnero.ui.graph.actions.NewGraphAction;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.Dialog;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public class RunActions {

    /**
     * Preference keys read and written through NbPreferences for this module. Both read back as
     * false until a value has been stored.
     */
    private static final String PREF_RUN_ON_START = "showMachineWizardOnStartup";
    private static final String PREF_RUN_ON_EMPTY_GRAPH = "showMachineWizardOnEmptyGraphClick";
    private static final String MACHINES_NOT_ALLOWED = "The running of machines are not allowed on your current Elnero Plan. Please consider upgrading your Elnero Plan to enable this feature.";

    private RunActions() {
    }

    /**
     * Builds the machine-selection wizard, shows it and, on Finish, launches the chosen machine.
     * Returns true only when the user pressed Finish. It returns false on cancel, or when reading
     * the repository throws IOException, which is printed rather than propagated.
     */
    public static boolean showWizard() {
        boolean success = false;

        try {
            WizardDescriptor wizardDescriptor;
            Dialog dialog;
            try {
                // The wait cursor covers only the building of the wizard. The finally block hides
                // it before the dialog is shown, so it is restored even if construction fails.
                WindowUtil.showWaitCursor();
                List<WizardDescriptor.Panel> panels = new ArrayList<WizardDescriptor.Panel>();

                String iconResource = RunMachineAction.ICON_RESOURCE;
                // Derives the large wizard image from the normal icon by naming convention, e.g.
                // "x.png" becomes "x48.png".
                String bigIcon = iconResource.replace(".png", "48.png");

                MachineSelectionController selection = new MachineSelectionController();
                selection.setName("Choose machine");
                selection.setDescription("Please select the machine to run from the list below.");
                selection.setImage(ImageUtilities.loadImage(bigIcon));

                panels.add(selection);

                MachineInputController input = new MachineInputController();
                input.setName("Specify target");
                input.setDescription("Please provide parameters for the machine to target.");

                panels.add(input);

                WizardDescriptor.Panel[] panelArray = panels.toArray(new WizardDescriptor.Panel[panels.size()]);
                WizardUtilities.updatePanels(panelArray);
                wizardDescriptor = new WizardDescriptor(new ArrayWizardIterator(panelArray));
                wizardDescriptor.setTitle("Start a Machine");
                // Copied into a new list so that filtering and sorting never touch the list
                // returned by the repository.
                List<MachineDescriptor> machines = new ArrayList<>(MachineRepository.getDefault().getAll(true));
                List<MachineDescriptor> machinesFiltered = filterMachines(machines);
                Collections.sort(machinesFiltered, new MachineDescriptorComparator());
                // These properties are the shared state read and written by the two panels.
                // selectedTarget starts as an empty array rather than null, so a null read back
                // later means a panel set it explicitly.
                wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
                wizardDescriptor.putProperty("machines", machinesFiltered);
                wizardDescriptor.putProperty("selectedMachine", null);
                wizardDescriptor.putProperty("selectedTarget", new ElneroEntity[0]);
                wizardDescriptor.setTitleFormat(new MessageFormat("Run Machine - {0} ({1})"));

                dialog = DialogDisplayer.getDefault().createDialog(wizardDescriptor);
            } finally {
                WindowUtil.hideWaitCursor();
            }
            // getValue is read immediately after setVisible, which relies on the wizard dialog
            // being modal and already closed at this point.
            dialog.setVisible(true);
            dialog.toFront();

            boolean ok = wizardDescriptor.getValue() == WizardDescriptor.FINISH_OPTION;

            if (ok) {
                // A non-null array, even an empty one, goes to runOnTargets, which warns when it
                // is empty. Only a null array sends the machine down the no-input path that uses
                // the current graph selection.
                ElneroEntity[] targets = (ElneroEntity[]) wizardDescriptor.getProperty("selectedTarget");
                MachineDescriptor machine = (MachineDescriptor) wizardDescriptor.getProperty("selectedMachine");
                if (machine != null) {
                    RunMachineEvent.send(machine.getName(), RunMachineEvent.Trigger.MACHINES_TAB);
                    if (targets != null) {
                        runOnTargets(machine, targets);
                    } else {
                        runNoInputEntityTypeMachine(machine);
                    }
                }
            }
            // success reflects the Finish button even when no machine was selected and nothing
            // ran.
            success = ok;

        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        return success;
    }

    /**
     * Drops null entries and hides no-input machines that could not do anything in the current
     * graph; every other machine is kept. A no-input machine is kept only if there is a top graph
     * with at least one entity and either some entities are selected or the machine is not local
     * scope. E.g. a graph with 3 entities and nothing selected hides a local-scope machine but
     * lists a non-local one.
     */
    private static List<MachineDescriptor> filterMachines(List<MachineDescriptor> machines) {

        List<MachineDescriptor> machinesFiltered = new ArrayList<>();
        SelectiveGlobalActionContext selectionCtx = getSelectionContext();
        GraphID graphId = selectionCtx.getTopGraphID();

        MachineInputProvider inputProvider = MachineInputProvider.getDefault();

        for (MachineDescriptor machine : machines) {

            boolean addMachine = true;

            if (machine != null) {

                MachineInput machineInput = inputProvider.getInputDescriptor(machine);
                if (inputProvider.isNonInputEntityTypeMachines(machineInput)) {
                    if (graphId != null) {

                        // An empty top graph excludes the machine regardless of selection or
                        // scope.
                        if (GraphStoreHelper.getEntityIDs(graphId).isEmpty()) {
                            addMachine = false;
                        } else if (!GraphSelection.forGraph(graphId).getSelectedModelEntities().isEmpty()
                                || !inputProvider.isLocalScope(machine)) {
                            addMachine = true;
                        } else {
                            addMachine = false;
                        }

                    } else {
                        // With no top graph at all, no-input machines are never offered.
                        addMachine = false;
                    }
                }

                if (addMachine) {
                    machinesFiltered.add(machine);
                }
            }
        }
        return machinesFiltered;
    }

    /**
     * Runs one known machine, asking for targets only when needed. When the current license
     * forbids runs, it shows the plan restriction message and returns false without touching the
     * machine. A machine with no supported entity types is started directly on the selection, and
     * false is still returned, so no title-bar event is sent.
     */
    public static boolean show(MachineDescriptor machine) {
        boolean ok = false;
        if (!LicenseFeatures.isTransformRunAllowed()) {
            ProductRestrictionsErrorDisplayer.getDefault().show(MACHINES_NOT_ALLOWED);
            return ok;
        }

        ElneroEntity[] targets = null;
        if (machine != null) {
            MachineInput machineInput = MachineInputProvider.getDefault().getInputDescriptor(machine);
            if (machineInput.getSupportedEntityTypes().length == 0) {
                runNoInputEntityTypeMachine(machine);
            } else {
                MachineInputController input = new MachineInputController();
                EditDialogDescriptor dd = new EditDialogDescriptor("Specify target", input, true);
                dd.putProperty("selectedMachine", machine);
                dd.putProperty("selectedTarget", new ElneroEntity[0]);
                // The dialog is shown only if a non-empty selectedTarget remains after
                // readSettings. Otherwise the run goes ahead with the null or empty array.
                input.readSettings(dd);

                targets = (ElneroEntity[]) dd.getProperty("selectedTarget");

                if (targets == null || targets.length == 0) {
                    ok = true; //start, but the error will be shown in runOnTargets
                } else {
                    // On OK the targets are read again, because the user may have changed them in
                    // the dialog; on cancel nothing runs.
                    ok = DialogDisplayer.getDefault().notify(dd) == EditDialogDescriptor.OK_OPTION;
                    if (ok) {
                        targets = (ElneroEntity[]) dd.getProperty("selectedTarget");
                    }
                }
            }
        }

        // Reached with ok true only for a non-null machine, so getName cannot be called on null
        // here.
        if (ok) {
            RunMachineEvent.send(machine.getName(), RunMachineEvent.Trigger.TITLE_BAR);
            runOnTargets(machine, targets);
        }
        return ok;
    }

    /**
     * Runs the machine against the top graph, using the selected entities (possibly an empty set)
     * as payload. Without a top graph it returns silently and nothing is started.
     */
    private static void runNoInputEntityTypeMachine(MachineDescriptor machine) {
        SelectiveGlobalActionContext selectionCtx = getSelectionContext();
        Set<EntityID> selectionEntityIDs = getSelectedEntityIDs(selectionCtx);
        GraphID graphId = selectionCtx.getTopGraphID();

        if (graphId != null) {
            EntityNodePayload payLoad = new EntityNodePayload(graphId, selectionEntityIDs);
            runMachine(Helper.getTarget(), machine, payLoad);
        }
    }

    public static boolean isShowOnStartup() {
        return NbPreferences.forModule(RunActions.class)
                .getBoolean(PREF_RUN_ON_START, false);
    }

    public static void setShowOnStartup(boolean showOnStart) {
        NbPreferences.forModule(RunActions.class)
                .putBoolean(PREF_RUN_ON_START, showOnStart);
    }

    public static boolean isShowOnEmptyGraphClick() {
        return NbPreferences.forModule(RunActions.class)
                .getBoolean(PREF_RUN_ON_EMPTY_GRAPH, false);
    }

    public static void setShowOnEmptyGraphClick(boolean show) {
        NbPreferences.forModule(RunActions.class)
                .putBoolean(PREF_RUN_ON_EMPTY_GRAPH, show);
    }

    /**
     * Convenience overload: Integer.MAX_VALUE iterations and no shutdown when complete.
     */
    public static void runOnTargets(final MachineDescriptor machine, final ElneroEntity[] targets) {
        runOnTargets(machine, targets, Integer.MAX_VALUE, false);
    }

    public static void runOnTargets(final MachineDescriptor machine, final ElneroEntity[] targets,
            final int iterationCount, final boolean shutdownWhenComplete) {
        // An empty or null target array only produces the "Missing target(s)" warning; no graph is
        // opened.
        if (targets == null || targets.length == 0) {
            String msg = "The machine target(s) could not be found. Please make sure that the entity types and transforms that are used by the machine have been installed and/or imported.";
            NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.WARNING_MESSAGE);
            nd.setTitle("Missing target(s)");
            DialogDisplayer.getDefault().notify(nd);
        } else {
            // The machine must run only after the new graph editor has become topmost and its view
            // has notified. Each listener calls getAndSet(true), so whichever of the two fires
            // second sees true and triggers runMachineOnNewGraph, exactly once.
            final AtomicBoolean otherFired = new AtomicBoolean(false);
            // Filled by the registry listener so the view listener can reach the new editor if it
            // happens to fire second.
            final TopComponent[] tcHolder = new TopComponent[1];

            GraphEditorRegistry.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Ignores other registry properties and stays registered until the first
                    // "topmost" change, whose new value is taken to be the new graph's editor.
                    if ("topmost".equals(evt.getPropertyName())) {
                        GraphEditorRegistry.getDefault().removePropertyChangeListener(this);
                        tcHolder[0] = (TopComponent) evt.getNewValue();
                        if (otherFired.getAndSet(true)) {
                            runMachineOnNewGraph(machine, targets, tcHolder[0], iterationCount, shutdownWhenComplete);
                        }
                    }
                }
            });

            GraphViewNotificationAdapter.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Unlike the registry listener, this one unregisters on its first event of any
                    // kind.
                    GraphViewNotificationAdapter.getDefault().removePropertyChangeListener(this);
                    if (otherFired.getAndSet(true)) {
                        runMachineOnNewGraph(machine, targets, tcHolder[0], iterationCount, shutdownWhenComplete);
                    }
                }
            });

            // open the graph editor
            NewGraphAction performer = SystemAction.get(NewGraphAction.class);
            // Opening the new graph is what produces the two events awaited above, so both
            // listeners must be registered before this call.
            performer.performAction();
        }
    }

    /**
     * Loads the graph behind the new editor, adds the target entities to it and fits the view when
     * the editor has one. The machine start is then posted with invokeLater, so it runs after the
     * current listener callback returns, with the editor's DataObject as target and a payload
     * built from the same entities.
     */
    private static void runMachineOnNewGraph(final MachineDescriptor machine, final ElneroEntity[] targets,
            TopComponent topComponent, final int iterationCount, final boolean shutdownWhenComplete) {
        // Add the targets to the editor's graph
        Lookup lookup = topComponent.getLookup();
        GraphCookie graphCookie = lookup.lookup(GraphCookie.class);
        final DataObject targetRef = lookup.lookup(DataObject.class);
        GraphID graphID = graphCookie.getOrLoadGraph();
        GraphStoreWriter.addEntities(graphID, Arrays.asList(targets));

        GraphViewCookie viewCookie = lookup.lookup(GraphViewCookie.class);
        if (viewCookie != null) {
            viewCookie.getGraphView().fitContent();
        }

        // Run the machine
        SwingUtilities.invokeLater(() -> runMachine(targetRef, machine,
                Payloads.fromEntities(targets), iterationCount, shutdownWhenComplete));
    }

    /**
     * Returns the global selection only when a top graph exists, otherwise an empty immutable set.
     */
    private static Set<EntityID> getSelectedEntityIDs(SelectiveGlobalActionContext selection) {
        Set<EntityID> selectedModelEntities = Collections.emptySet();

        GraphID graphID = selection.getTopGraphID();
        if (graphID != null) {
            selectedModelEntities = selection.getSelectedModelEntities();
        }

        return selectedModelEntities;
    }

    private static SelectiveGlobalActionContext getSelectionContext() {
        // Make sure we are operating on the current state of the global selection
        WindowPopupManager.getInstance().close();
        return SelectiveGlobalActionContext.instance();
    }

    private static boolean isTopGraphEmpty() {
        TopComponent topComponent = GraphEditorRegistry.getDefault().getTopmost();
        if (topComponent != null) {
            Lookup lookup = topComponent.getLookup();
            if (lookup != null) {
                GraphCookie graphCookie = lookup.lookup(GraphCookie.class);
                if (graphCookie != null) {
                    GraphID graphID = graphCookie.getGraphID();
                    D graph = GraphViewManager.getDefault().getViewGraph(graphID);
                    if (graph != null) {
                        return graph.Ä();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Convenience overload with Integer.MAX_VALUE iterations and no shutdown when complete.
     */
    public static void runMachine(DataObject target, MachineDescriptor machine, Payload payload) {
        runMachine(target, machine, payload, Integer.MAX_VALUE, false);
    }

    /**
     * Starts the machine and routes failures to MachineErrorHandler. A validation failure is first
     * shown through warn, and only if warn returns true is the start retried once through the
     * overload taking an extra false argument. Errors from that retry, and any other
     * MachineException, are reported through error and not rethrown.
     */
    public static void runMachine(DataObject target, MachineDescriptor machine, Payload payload, final int iterationCount, boolean shutdownWhenComplete) {
        try {
            MachineManager.getDefault().start(target, machine, payload, iterationCount, shutdownWhenComplete);
        } catch (MachineValidationException ex) {
            boolean retry = MachineErrorHandler.getDefault().warn(machine, ex);
            if (retry) {
                // Declining the warning ends the run with nothing started and nothing further
                // reported.
                try {
                    MachineManager.getDefault()
                            .start(target, machine, payload, false, iterationCount, shutdownWhenComplete);
                } catch (MachineException ex1) {
                    MachineErrorHandler.getDefault().error(machine, ex1);
                }
            }
        } catch (MachineException ex) {
            MachineErrorHandler.getDefault().error(machine, ex);
        }
    }
}
