/*
 * Handles the command-line option -z / --cloudDebug, which takes one value. The value switches
 * cloud auth on or off in the shared CloudAuth and shows or hides the save-to-cloud action to
 * match. Any error is reported and not passed back to the option framework.
 */
package com.elnero.cloud.ui.auth;

import com.elnero.cloud.CloudAuth;
import com.elnero.cloud.ui.save.SaveToCloudAction;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;

public class CloudSyncDebugOptionProcessor extends OptionProcessor {
    private static final Logger LOG = Logger.getLogger(CloudSyncDebugOptionProcessor.class.getName());
    /**
     * requiredArgument makes the option carry a value, which process reads as args[0].
     */
    private static final Option CLOUD_DEBUG = Option.requiredArgument('z', "cloudDebug");
    private final CloudAuth cloudAuth = CloudAuth.getDefault();

    public CloudSyncDebugOptionProcessor() {
    }

    @Override
    protected Set<Option> getOptions() {
        return Collections.singleton(CLOUD_DEBUG);
    }

    @Override
    protected void process(Env env, Map<Option, String[]> map) throws CommandException {
        try {
            // The map holds only the options actually given, so this is null when -z was not
            // passed and nothing changes.
            String[] args = map.get(CLOUD_DEBUG);
            if (args != null && args.length > 0) {
                String cloudDebugString = args[0];
                LOG.log(Level.INFO, "Cloud graphs enabled: {0}", cloudDebugString);
                // parseBoolean gives true only for "true" in any case, so a value such as "yes" or
                // "1" turns cloud auth off.
                boolean cloudDebugEnabled = Boolean.parseBoolean(cloudDebugString);
                cloudAuth.setCloudAuthEnabled(cloudDebugEnabled);

                SaveToCloudAction saveAction = SystemAction.get(SaveToCloudAction.class);
                // The action's "visible" value follows the same flag as cloud auth.
                saveAction.putValue("visible", cloudDebugEnabled);
            }
        } catch (Exception ex) {
            // Failures are printed here instead of being thrown as a CommandException, so a bad
            // value does not stop command-line handling.
            Exceptions.printStackTrace(ex);
        }
    }
}
