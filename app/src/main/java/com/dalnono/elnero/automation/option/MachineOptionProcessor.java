/*
 * Handles the "-m"/"--machine" command-line option. It parses the option text with MachineOptions
 * and looks the machine up in MachineRepository. It then checks that the entity types given on the
 * command line match the types the machine's input accepts, creates and fills those entities, and
 * queues the run. An unknown machine, a parse error, a type mismatch and an instantiation failure
 * are each shown in an error dialog; none of them is thrown as a CommandException.
 */
package com.dalnono.elnero.automation.option;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.automation.analytics.RunMachineEvent;
import com.dalnono.elnero.automation.view.MachineInputProvider;
import com.dalnono.elnero.automation.view.startup.RunActions;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.actions.FullScreenTCAction;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class MachineOptionProcessor extends OptionProcessor {
    /**
     * A required argument means the option always carries one text value, such as -m "name -q -i3
     * Type=value".
     */
    private final static Option RUN_MACHINE = Option.requiredArgument('m', "machine");
    private final static boolean DEBUG = false;

    protected Set<Option> getOptions() {
        return Collections.singleton(RUN_MACHINE);
    }

    protected void process(final Env env, final Map<Option, String[]> optionValues) throws CommandException {
        String[] values;
        values = optionValues.get(RUN_MACHINE);
        // An empty value array does nothing, and only the first value is used.
        if (values.length > 0) {
            String optionText = values[0];
            final MachineOptions options = new MachineOptions(optionText);
            // getMachineText triggers the lazy split of the whole option text. That split also
            // fills the argument and entity parts read later.
            MachineDescriptor machine = getMachine(options.getMachineText());
            if (machine != null) {
                try {
                    List<String[]> entityPairs = options.getEntityPairs();
                    String[] requiredEntities = getRequiredEntities(machine);
                    String[] providedEntities = MachineOptions.getEntityTypes(entityPairs);
                    // The check ignores order but counts duplicates. Both arrays are also sorted
                    // in place here, so the error message lists them sorted.
                    if (!verifyEntities(requiredEntities, providedEntities)) {
                        showTypeError(requiredEntities, providedEntities);
                    } else {
                        try {
                            List<ElneroEntity> entities = createEntities(entityPairs);
                            runMachine(machine, entities, options);
                        } catch (TypeInstantiationException ex) {
                            showError(ex.getMessage());
                        }
                    }
                } catch (ParseException ex) {
                    showError(ex.getMessage());
                }
            } else {
                showError("Machine not found: " + options.getMachineText());
            }
        }
    }

    /**
     * An IOException is swallowed and returns null, which process reports as "Machine not found".
     */
    private MachineDescriptor getMachine(String machineName) {
        MachineDescriptor machine = null;
        try {
            machine = MachineRepository.getDefault().get(machineName);
        } catch (IOException ex) {
        }
        return machine;
    }

    private String[] getRequiredEntities(MachineDescriptor machine) {
        MachineInput input = MachineInputProvider.getDefault().getInputDescriptor(machine);
        return input.getSupportedEntityTypes();
    }

    /**
     * The two arrays match only with the same multiset of names. For example, required [B, A] and
     * provided [A, B] match, but [A] and [A, A] do not.
     */
    private boolean verifyEntities(String[] required, String[] provided) {
        Arrays.sort(required);
        Arrays.sort(provided);
        return Arrays.equals(required, provided);
    }

    /**
     * Creates one new entity per pair, in command-line order, and sets its value from the pair's
     * second element through InheritanceHelper. The first pair whose type cannot be instantiated
     * aborts the loop with TypeInstantiationException.
     */
    private List<ElneroEntity> createEntities(List<String[]> optionEntities) throws TypeInstantiationException {
        List<ElneroEntity> entities = new ArrayList();
        EntityRegistry registry = EntityRegistry.getDefault();
        for (String[] pair : optionEntities) {
            String entityType = pair[0];
            String entityValue = pair[1];
            ElneroEntity entity = EntityFactory.getDefault().createInstance(entityType, false, true);
            InheritanceHelper.setValue(registry, entity, entityValue);
            entities.add(entity);
        }
        return entities;
    }

    private void runMachine(final MachineDescriptor machine, final List<ElneroEntity> entities, final MachineOptions options) {
        // Copied to an array before the lambda captures it, because RunActions.runOnTargets takes
        // an array.
        final ElneroEntity[] targets = entities.toArray(new ElneroEntity[entities.size()]);
        // The analytics event is sent first, tagged as triggered from the command line. The run
        // then uses the parsed iteration count and shutdown flag.
        Runnable runMachine = () -> {
            RunMachineEvent.send(machine.getName(), RunMachineEvent.Trigger.COMMAND_LINE);
            RunActions.runOnTargets(machine, targets, options.getIterations(), options.shutdownWhenComplete());
            if (options.isFullscreen()) {
                // The full-screen action is posted to the Swing event thread, and it is called
                // with a null event.
                SwingUtilities.invokeLater(() -> {
                    FullScreenTCAction fullScreenAction = new FullScreenTCAction();
                    fullScreenAction.actionPerformed(null);
                });
            }
        };
        // The run is handed to UIRunQueue under the label "Machine Runner" instead of executing
        // inside process().
        UIRunQueue.instance().queue(10000, "Machine Runner", runMachine);
    }

    private void showError(String msg) {
        NotifyDescriptor nd = new NotifyDescriptor.Message(msg);
        nd.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
        nd.setTitle("Error starting machine");
        DialogDisplayer.getDefault().notify(nd);
    }

    /**
     * Builds a message that lists the required types and then the provided types, one per line,
     * indented with four-space steps.
     */
    private void showTypeError(String[] requiredEntities, String[] providedEntities) {
        String tab = "    ";
        StringBuilder sb = new StringBuilder();
        sb.append("Input entities types does not match required types.\n");
        sb.append(tab).append("Required:\n");
        for (String type : requiredEntities) {
            sb.append(tab).append(tab).append(type).append("\n");
        }
        sb.append(tab).append("Provided:\n");
        for (String type : providedEntities) {
            sb.append(tab).append(tab).append(type).append("\n");
        }
        showError(sb.toString());
    }
}
