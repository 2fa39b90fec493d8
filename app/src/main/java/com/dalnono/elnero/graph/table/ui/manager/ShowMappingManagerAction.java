/*
 * Opens the mapping manager as a modal dialog over the default registry, after reporting the entry
 * to analytics. The form sits in a bordered panel and the only button is Close. notify blocks
 * until the dialog is dismissed, and its result is not used.
 */
package com.dalnono.elnero.graph.table.ui.manager;

import com.dalnono.elnero.graph.table.ui.analytics.ImportGraphEvent;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public final class ShowMappingManagerAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sent before the dialog opens, so it is recorded even if the user closes it at once.
        ImportGraphEvent.send(ImportGraphEvent.ImportFrom.MAPPINGS_TABULAR_IMPORT);
        
        MappingManagerForm form = new MappingManagerForm();
        JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
        outerPanel.add(form);
        
        JButton closeButton = new JButton("Close");
        DialogDescriptor dd = new DialogDescriptor(outerPanel, "Mapping Manager", true, new JButton[]{closeButton}, closeButton, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        DialogDisplayer.getDefault().notify(dd);
    }
}
