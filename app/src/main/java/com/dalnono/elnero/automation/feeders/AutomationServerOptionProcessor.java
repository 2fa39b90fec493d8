/*
 * Registers a command-line option that starts the automation server on the port given after it.
 * The send-options framework calls getOptions to learn the option, then process with the parsed
 * values.
 */
package com.dalnono.elnero.automation.feeders;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.util.Exceptions;

/**
 * To use (for example on port 7777): elnero.exe --automationPort 7777
 */
public class AutomationServerOptionProcessor extends OptionProcessor {
    /**
     * Takes exactly one argument, given as -p or --automationPort.
     */
    private static final Option HOST_SOCKET = Option.requiredArgument('p', "automationPort");
    private static final boolean DEBUG = false;

    protected Set<Option> getOptions() {
        return Collections.singleton(HOST_SOCKET);
    }

    protected void process(Env env, Map<Option, String[]> maps) throws CommandException {
        String optionText = null;
        String[] values = maps.get(HOST_SOCKET);
        // Only the first value is used.
        if(values.length > 0){
            optionText = values[0];
        }
        
        if(optionText != null){
            try{
                // A non-numeric port such as "abc" is logged and no server is started.
                int port = Integer.parseInt(optionText);
                AutomationServerManager.getDefault().startServer(port);
            }catch(NumberFormatException e){
                Exceptions.printStackTrace(e);
            }
        }
    }
}
