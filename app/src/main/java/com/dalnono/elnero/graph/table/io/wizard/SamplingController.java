/*
 * Wizard step for the row sampling, entity limit and link merging options, shown in a
 * SamplingPanel. readSettings fills the panel from the static TabularGraphImportOptions. validate
 * writes the panel's values back to those options, but only after both number fields parse as
 * integers above zero. storeSettings leaves the options untouched, so validate is the only place
 * they change.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.convert.TabularGraphImportOptions;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

public class SamplingController extends ValidatingController<SamplingPanel> implements WizardDescriptor.ValidatingPanel {
    
    public SamplingController() {
        setName("Sampling");
    }

    @Override
    protected SamplingPanel createComponent() {
        return new SamplingPanel();
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        component().setSamplingEnabled(TabularGraphImportOptions.isSamplingEnabled());
        component().setSamplingRate(TabularGraphImportOptions.getSamplingRate());
        component().setLimitEnabled(TabularGraphImportOptions.isEntityLimitEnabled());
        component().setLimit(TabularGraphImportOptions.getEntityLimit());
        component().setMergeLinks(TabularGraphImportOptions.isMergeLinks());
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
    }

    @Override
    public void validate() throws WizardValidationException {
        // Both fields are checked whatever the radio button and check box say, so a disabled field
        // holding a bad value still blocks the step; the limit is checked only when the rate
        // passed.
        String message = checkNumberAboveZero("row sampling rate", component().getSamplingRate());
        if (message == null) {
            message = checkNumberAboveZero("entity limit", component().getLimit());
        }
        // The options are written only when both numbers are valid, and parseInt cannot throw here
        // because both strings already parsed in checkNumberAboveZero.
        if(message == null) {
            TabularGraphImportOptions.setSamplingEnabled(component().getSamplingEnabled());
            TabularGraphImportOptions.setSamplingRate(Integer.parseInt(component().getSamplingRate()));
            TabularGraphImportOptions.setEntityLimitEnabled(component().getLimitEnabled());
            TabularGraphImportOptions.setEntityLimit(Integer.parseInt(component().getLimit()));
            TabularGraphImportOptions.setMergeLinks(component().getMergeLinks());
        }
        if (message != null) {
            throw new WizardValidationException(component(), message, message);
        }
    }

    /**
     * Returns null when the value parses as an int greater than 0, otherwise the message with the
     * field name filled in. For example "0", "-3", "abc" or a number too large for an int all give
     * "The entity limit must be an integer greater than 0".
     */
    private String checkNumberAboveZero(String field, String value) {
        String messageFormat = "The %s must be an integer greater than 0";
        String message = null;
        try {
            int intValue = Integer.parseInt(value);
            if (intValue <= 0) {
                message = String.format(messageFormat, field);
            }
        } catch (NumberFormatException e) {
            message = String.format(messageFormat, field);
        }
        return message;
    }
}
