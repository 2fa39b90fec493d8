/*
 * Declares a command-line option through the NetBeans sendopts API, with short form 'h' and long
 * form "hub", and passes its value to TestHubXml as the URL to load hub XML from. The option is
 * offered only while the license mode from LicenseManager is not restricted. A non-empty value is
 * stored and logged.
 */
package com.dalnono.elnero.seeds.api.option;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.seeds.api.test.TestHubXml;
import com.dalnono.elnero.util.StringUtilities;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;

public class TransformHubOptionProcessor extends OptionProcessor {
    private static final Logger LOGGER = Logger.getLogger(TransformHubOptionProcessor.class.getName());
    
    /**
     * requiredArgument means the option must be followed by a value, as in "--hub <url>".
     */
    private static final Option SEEDS_URL = Option.requiredArgument('h', "hub");

    @Override
    protected Set<Option> getOptions() {
        LicenseMode licenseMode = LicenseManager.getDefault().getLicenseMode(false);
        // In restricted mode no option is declared, so the parser never delivers this option to
        // process.
        return licenseMode.isRestricted() ?
                Collections.EMPTY_SET :
                Collections.singleton(SEEDS_URL);
    }

    @Override
    protected void process(Env env, Map<Option, String[]> optionValues) throws CommandException {
        if (optionValues.containsKey(SEEDS_URL)) {
            // Only the first value is read; a required-argument option carries one.
            String urlStr = optionValues.get(SEEDS_URL)[0];
            // An empty value is ignored, leaving any URL already stored in TestHubXml unchanged.
            if(!StringUtilities.isNullOrEmpty(urlStr)) {
                TestHubXml.setUrlString(urlStr);
                LOGGER.log(Level.INFO, "Transform Hub URL: {0}", urlStr);
            }
        }
    }
}
