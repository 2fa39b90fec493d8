/*
 * Reports machine start-up problems in NetBeans dialogs. error lists blocking errors in an OK-only
 * dialog. warn lists potential problems and asks whether to run anyway, returning true only when
 * Yes is chosen. Both methods build a one-column GridLayout panel whose row count is computed up
 * front from the errors plus optional machine-info and help-link rows. The addMachineInfo and
 * addMachineLink helpers add exactly those optional rows under the same null-or-empty checks.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineException;
import com.dalnono.elnero.automation.runtime.MachineValidationException;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GotoUrl;
import com.dalnono.elnero.util.ui.LinkLabel;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class DialgoMachineErrorHandler extends MachineErrorHandler {

    @Override
    public void error(MachineDescriptor machine, MachineException ex) {
        // One row for the header, plus 2 for machine info (label and spacer), plus 3 for the help
        // link (spacer, text, link). Example: 2 errors with both info and URL give 2 + 1 + 2 + 3 =
        // 8 rows.
        int extraRows = 1;
        String machineInfo = getMachineInfo(machine);
        if (!StringUtilities.isNullOrEmpty(machineInfo)) {
            extraRows+=2;
        }
        String machineHelpUrl = getMachineHelpUrl(machine);
        if (!StringUtilities.isNullOrEmpty(machineHelpUrl)) {
            extraRows+=3;
        }
        JPanel panel = new JPanel(new java.awt.GridLayout(ex.getErrors().length + extraRows, 1));
        addMachineInfo(machineInfo, panel);
        panel.add(new JLabel("The following errors are preventing the machine from starting:"));
        for (String s : ex.getErrors()) {
            JLabel error = new JLabel(String.format("   - %s", s));
             // An empty error string becomes a blank row rather than a bare dash, while a null one
             // is formatted as "null".
             if (s != null && s.isEmpty()) {
                error = new JLabel("");
            }
            error.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-red"));
            panel.add(error);
        }
        addMachineLink(machineHelpUrl, panel);
        NotifyDescriptor nd = new NotifyDescriptor(panel, "Unable to start machine",
                NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE, new Object[]{NotifyDescriptor.OK_OPTION}, NotifyDescriptor.OK_OPTION);
        DialogDisplayer.getDefault().notify(nd);
    }

    @Override
    public boolean warn(MachineDescriptor machine, MachineValidationException ex) {
        // Four rows cover the header and the spacer and two question lines added after the link.
        // Example: 3 warnings and a null machine give 3 + 4 = 7 rows.
        int extraRows = 4;
        String machineInfo = getMachineInfo(machine);
        if (!StringUtilities.isNullOrEmpty(machineInfo)) {
            extraRows+=2;
        }
        String machineHelpUrl = getMachineHelpUrl(machine);
        if (!StringUtilities.isNullOrEmpty(machineHelpUrl)) {
            extraRows+=3;
        }
        JPanel panel = new JPanel(new java.awt.GridLayout(ex.getErrors().length + extraRows, 1));
        addMachineInfo(machineInfo, panel);
        panel.add(new JLabel("The following potential problems exist in the machine:"));
        for (String s : ex.getErrors()) {
            JLabel error = new JLabel(String.format("   - %s", s));
            if (s != null && s.isEmpty()) {
                error = new JLabel("");
            }
            error.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-red"));
            panel.add(error);
        }
         addMachineLink(machineHelpUrl, panel);
        panel.add(new JLabel(" "));
        panel.add(new JLabel("The machine might still run and retrieve some results."));
        panel.add(new JLabel("Would you like to try and run the machine in any case?"));
        NotifyDescriptor nd = new NotifyDescriptor(panel, "Potential errors in machine",
                NotifyDescriptor.YES_NO_CANCEL_OPTION, NotifyDescriptor.WARNING_MESSAGE, null, NotifyDescriptor.YES_OPTION);
        return DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.YES_OPTION;
    }
    
    private String getMachineInfo(MachineDescriptor machine) {
        // A null machine yields null here and in getMachineHelpUrl, so both optional sections are
        // skipped and the row counts stay consistent.
        return machine == null ? null : machine.getDisplayName() + " [" + machine.getName() + "]";
    }
    
    private String getMachineHelpUrl(MachineDescriptor machine) {
        return machine == null ? null : machine.getHelpUrl();
    }
    
    private void addMachineInfo(String machineInfo, JPanel panel) {
        if (!StringUtilities.isNullOrEmpty(machineInfo)) {
            panel.add(new JLabel("Machine: " + machineInfo));
            panel.add(new JLabel(" "));
        }
    }
    
    private void addMachineLink(String machineHelpUrl, JPanel panel){
        if (!StringUtilities.isNullOrEmpty(machineHelpUrl)) {
             panel.add(new JLabel(" "));
              panel.add(new JLabel("Make sure the required Elnero Data Hub items are installed for this machine. Find further info at:"));
            LinkLabel hubInfoLinkLabel = new LinkLabel();
            hubInfoLinkLabel.setText(machineHelpUrl);
            UIDefaults laf = UIManager.getLookAndFeelDefaults();
            hubInfoLinkLabel.setForeground(laf.getColor("Link.foreground"));
            hubInfoLinkLabel.setHighlightColor(laf.getColor("link-highlight-fg"));
            // Activating the link opens the URL shown as the label's text.
            hubInfoLinkLabel.addActionListener(e -> {
                GotoUrl.show(hubInfoLinkLabel.getText());
            });
            panel.add(hubInfoLinkLabel);
        }
    }
}
