/*
 * Registers a command-line switch that lets V2HttpProxy use HTTP servers by setting its shared
 * static ALLOW_HTTP flag; the option framework learns the switch from getOptions and then calls
 * process with the parsed values.
 */
package com.dalnono.elnero.transform.protocol.v2api.proxy;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;

public class AllowHttpOptionProcessor extends OptionProcessor {
    private static final Logger LOG = Logger.getLogger(AllowHttpOptionProcessor.class.getName());
    /**
     * No-argument switch, matched as -s or --serverHttpAllowed.
     */
    private static final Option ALLOW_HTTP = Option.withoutArgument('s', "serverHttpAllowed");

    @Override
    protected Set<Option> getOptions() {
        return Collections.singleton(ALLOW_HTTP);
    }

    @Override
    protected void process(final Env env, final Map<Option, String[]> optionValues) throws CommandException {
        // Presence alone enables it; nothing here resets the flag to false.
        if (optionValues.containsKey(ALLOW_HTTP)) {
            LOG.info("Use of HTTP servers allowed via argument (-s/--serverHttpAllowed)");
            V2HttpProxy.ALLOW_HTTP = true;
        }
    }
}
