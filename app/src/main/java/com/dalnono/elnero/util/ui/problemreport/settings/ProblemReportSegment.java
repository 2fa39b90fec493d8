/*
 * Supplies a one-page wizard segment in which the user chooses whether error reports are sent
 * automatically. getPanels builds the page list on its first call and returns the cached array
 * after that. The page's controller sets the auto-send option to false when the wizard reads
 * settings, then stores the panel's value when the wizard stores them.
 */
package com.dalnono.elnero.util.ui.problemreport.settings;

import com.dalnono.elnero.util.ui.dialog.ArrayWizardSegment;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

public final class ProblemReportSegment extends ArrayWizardSegment {

    private WizardDescriptor.Panel[] _panels;

    public ProblemReportSegment(int position) {
        super(position);
    }

    @Override
    public WizardDescriptor.Panel[] getPanels() {
        // Built lazily, so every call returns the same array and the same controller.
        if (_panels == null) {
            ErrorDisplayController errorOption = new ErrorDisplayController();
            errorOption.setName("Help Improve Elnero");
            errorOption.setDescription("Provide Northwind Labs with errors that occur while using the application.");
            _panels = new WizardDescriptor.Panel[]{
                errorOption};
        }
        return _panels;
    }

    private class ErrorDisplayController extends ValidatingController<ReportingOptionPanel> {

        @Override
        protected ReportingOptionPanel createComponent() {
            return new ReportingOptionPanel();
        }

        @Override
        protected void readSettings(WizardDescriptor settings) {
            // Overwrites any stored value with false; it stays false unless storeSettings later
            // records a checked box.
            ProblemReportOptions.getDefault().setAutoSendExceptions(false);
        }

        @Override
        protected void storeSettings(WizardDescriptor settings) {
            // Reads the user's choice from the page component and persists it.
            boolean autoSend = component().isAutoSendExceptions();
            ProblemReportOptions.getDefault().setAutoSendExceptions(autoSend);
        }
    }
}
