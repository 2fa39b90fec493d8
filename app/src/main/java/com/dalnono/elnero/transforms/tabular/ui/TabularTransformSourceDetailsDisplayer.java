/*
 * Opens a modal dialog that wraps the details panel for a transform source in a bordered
 * container, with a single Close button.
 */
package com.dalnono.elnero.transforms.tabular.ui;

import com.dalnono.elnero.transform.gen.TransformSource;
import com.dalnono.elnero.transforms.tabular.ui.details.TabularTransformSourceDetailsPanel;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class TabularTransformSourceDetailsDisplayer {

  public void show(TransformSource transformSource) {
    Args.notNull(transformSource, "transformSource");

    // The panel receives only the name and looks up the source in the repository itself, so the
    // source must already be added there, or the panel throws IllegalStateException.
    JPanel panel = new TabularTransformSourceDetailsPanel(transformSource.getName());
    String title = "Transform Source Details";
    showDialog(panel, title);
  }

  private void showDialog(JPanel panel, String title) {
    Args.notNull(panel, "panel");
    Args.notNullOrBlank(title, "title");

    JButton closeButton = new JButton("Close");

    JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
    outerPanel.add(panel);

    // The Close button is both the only option and the default, and no listener is attached, so
    // closing simply dismisses the dialog.
    DialogDescriptor dd = new DialogDescriptor(outerPanel, title, true, new JButton[]{closeButton}, closeButton, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
    DialogDisplayer.getDefault().notify(dd);
  }

}
