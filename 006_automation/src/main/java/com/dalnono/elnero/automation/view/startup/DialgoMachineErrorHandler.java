/*
 * Reports machine start problems in modal dialogs. error lists blocking errors and offers only an
 * OK button; warn lists potential problems and asks whether to run anyway. Both build a one-column
 * GridLayout panel whose row count is computed in advance from the error count plus fixed rows for
 * the heading, the optional machine line and the optional help link. The helper methods must
 * therefore add exactly the labels that count assumes. Error lines are shown in the look-and-feel
 * colour "7-red".
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineException;
import com.dalnono.elnero.automation.runtime.MachineValidationException;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GotoUrl;
import com.dalnono.elnero.util.ui.LinkLabel;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class DialgoMachineErrorHandler extends MachineErrorHandler {

  @Override
  public void error(MachineDescriptor machine, MachineException ex) {
    // One row is for the heading; machine info adds two rows (label and spacer) and the help link
    // adds three (spacer, text, link). E.g. two errors with both present give 2 + 1 + 2 + 3 = 8
    // rows.
    int extraRows = 1;
    String machineInfo = getMachineInfo(machine);
    if (!StringUtilities.isNullOrEmpty(machineInfo)) {
      extraRows += 2;
    }

    String machineHelpUrl = getMachineHelpUrl(machine);
    if (!StringUtilities.isNullOrEmpty(machineHelpUrl)) {
      extraRows += 3;
    }

    JPanel panel = new JPanel(new GridLayout(ex.getErrors().length + extraRows, 1));

    addMachineInfo(machineInfo, panel);
    panel.add(new JLabel("The following errors are preventing the machine from starting:"));

    for (final String s : ex.getErrors()) {
      JLabel error = new JLabel(String.format("   - %s", s));
      // An empty error string becomes a blank spacer row rather than a bare dash, while a null one
      // is formatted as "   - null".
      if (s != null && s.isEmpty()) {
        error = new JLabel("");
      }
      error.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-red"));
      panel.add(error);
    }

    addMachineLink(machineHelpUrl, panel);

    NotifyDescriptor nd = new NotifyDescriptor(
      panel,
      "Unable to start machine",
      NotifyDescriptor.DEFAULT_OPTION,
      NotifyDescriptor.ERROR_MESSAGE,
      new Object[]{NotifyDescriptor.OK_OPTION},
      NotifyDescriptor.OK_OPTION
    );
    DialogDisplayer.getDefault().notify(nd);
  }

  @Override
  public boolean warn(MachineDescriptor machine, MachineValidationException ex) {
    // Four fixed rows: the heading, plus the spacer and the two question lines added after the
    // link.
    int extraRows = 4;
    String machineInfo = getMachineInfo(machine);
    if (!StringUtilities.isNullOrEmpty(machineInfo)) {
      extraRows += 2;
    }

    String machineHelpUrl = getMachineHelpUrl(machine);
    if (!StringUtilities.isNullOrEmpty(machineHelpUrl)) {
      extraRows += 3;
    }

    JPanel panel = new JPanel(new GridLayout(ex.getErrors().length + extraRows, 1));

    addMachineInfo(machineInfo, panel);
    panel.add(new JLabel("The following potential problems exist in the machine:"));

    for (final String s : ex.getErrors()) {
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

    NotifyDescriptor nd = new NotifyDescriptor(
      panel,
      "Potential errors in machine",
      NotifyDescriptor.YES_NO_CANCEL_OPTION,
      NotifyDescriptor.WARNING_MESSAGE,
      null,
      NotifyDescriptor.YES_OPTION
    );
    // Returns true only when Yes is chosen; No, Cancel or closing the dialog all mean the machine
    // is not run.
    return DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.YES_OPTION;
  }

  private String getMachineInfo(MachineDescriptor machine) {
    // Formats the display name followed by the internal name in brackets, e.g. "Foo [a.b]";
    // returns null when no machine is given, which hides the machine line.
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

  private void addMachineLink(String machineHelpUrl, JPanel panel) {
    if (!StringUtilities.isNullOrEmpty(machineHelpUrl)) {
      panel.add(new JLabel(" "));
      panel.add(new JLabel("Make sure the required Transform Hub items are installed for this machine. Find further info at:"));
      LinkLabel hubInfoLinkLabel = new LinkLabel();
      hubInfoLinkLabel.setText(machineHelpUrl);
      UIDefaults laf = UIManager.getLookAndFeelDefaults();
      hubInfoLinkLabel.setForeground(laf.getColor("Link.foreground"));
      hubInfoLinkLabel.setHighlightColor(laf.getColor("link-highlight-fg"));
      // Clicking opens whatever text the label holds, which is the help URL set above.
      hubInfoLinkLabel.addActionListener(e -> GotoUrl.show(hubInfoLinkLabel.getText()));
      panel.add(hubInfoLinkLabel);
    }
  }
}
