/*
 * Sends a run_machine analytics event that names the machine and what triggered the run. Machines
 * the repository reports as not read-only have their name replaced by a hashed label before the
 * event is built. The String overload first maps a UI source name to a Trigger.
 */
package com.dalnono.elnero.automation.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.util.NormalException;

import java.io.IOException;

public class RunMachineEvent {

    private static final String TRIGGER_KEY = "trigger";

    private RunMachineEvent() {}

    public static void send(String machineName, Trigger trigger) {
        try {
            MachineDescriptor descriptor = MachineRepository.getDefault().get(machineName);
            boolean customMachine = !descriptor.isReadOnly();
            
            if (customMachine) {
                // Integer.toHexString prints the two's-complement bits, so a negative hash still
                // gives up to eight hex digits and no minus sign.
                String machineNameHash = Integer.toHexString(machineName.hashCode());
                machineName = "machine-" + machineNameHash;
            }
        } catch (IOException ex) {
            // If the repository lookup fails, the event is still sent, with the machine name as
            // given.
            NormalException.logStackTrace(ex);
        }
        AnalyticsEvent event = new AnalyticsEvent(
                "run_machine",
                new AnalyticsEvent.Property[]{
                    AnalyticsEvent.Property.of("machine_name", machineName),
                    AnalyticsEvent.Property.of(TRIGGER_KEY, trigger.label)
                }
        );
        AnalyticsClient.getDefault().send(event);
    }

    public static void send(String machineName, String source) {
        Trigger triggerForComponent = getTriggerForComponent(source);
        send(machineName, triggerForComponent);
    }

    private static Trigger getTriggerForComponent(String source) {
        Trigger trigger = null;
        // Only "context-menu" and "run-view" map to a trigger; any other source, including null,
        // yields null.
        if ("context-menu".equals(source)) {
            trigger = Trigger.TRANSFORM_CONTEXT_MENU;
        } else if ("run-view".equals(source)) {
            trigger = Trigger.RUN_VIEW;
        }
        return trigger;
    }

    public static enum Trigger {
        TRANSFORM_CONTEXT_MENU("transform_context_menu"),
        RUN_VIEW("run_view"),
        TITLE_BAR("title_bar"),
        MACHINES_TAB("machines_tab"),
        COMMAND_LINE("command_line");

        /**
         * This label, not the constant name, is the value sent under the trigger key.
         */
        String label;

        Trigger(String label) {
            this.label = label;
        }
    }
}
