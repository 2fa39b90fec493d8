package com.dalnono.elnero.transform.protocol.v3.api;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;

/**
 * Command-line processor for the --v3ProtocolEnabled switch: seeds are then asked which protocol
 * their server speaks, and version 3 servers are asked for JSON.
 */
public class V3ProtocolEnabledProcessor extends OptionProcessor {
    private static final Logger LOG = Logger.getLogger(V3ProtocolEnabledProcessor.class.getName());
    /**
     * A switch without argument or short name, given as --v3ProtocolEnabled.
     */
    private static final Option V3_ENABLED = Option.withoutArgument(Option.NO_SHORT_NAME, "v3ProtocolEnabled");

    /**
     * Only process sets this flag, and only to true, so it stays false unless the switch was given
     * on the command line.
     */
    public static boolean V3_PROTOCOL_ENABLED = false;

    @Override
    protected Set<Option> getOptions() {
        return Collections.singleton(V3_ENABLED);
    }

    @Override
    protected void process(final Env env, final Map<Option, String[]> optionValues) throws CommandException {
        if (optionValues.containsKey(V3_ENABLED)) {
            LOG.info("Transform protocol version 3 enabled via argument (--v3ProtocolEnabled)");
            V3_PROTOCOL_ENABLED = true;
        }
    }
}
