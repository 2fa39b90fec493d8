/*
 * Builds a modal dialog that cannot be resized, shows a ProgressHandle's labels and progress bar,
 * and is centred on its owner. The dialog is returned without being shown.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;

public class ProgressControlDialog
{
    private ProgressControlDialog()
    {
    }

    public static JDialog create(Window owner, String title, ProgressHandle handle) 
    {
        Component progressBar = createProgressBar(handle, true);
        final ProgressControl panel = new ProgressControl();
        panel.setProgressComponent(progressBar);
        
        final JDialog jDialog = new JDialog(owner);
        // The window's close button does nothing, so the dialog only goes away when code hides or
        // disposes of it.
        jDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        jDialog.setContentPane(panel);
        jDialog.setTitle(title);
        jDialog.pack();
        jDialog.setResizable(false);
        // Because the dialog is modal, showing it blocks the calling thread until it is hidden.
        jDialog.setModal(true);
        jDialog.setLocationRelativeTo(owner);

        return jDialog;
    }

    protected static Component createProgressBar(ProgressHandle handle, boolean showDetail)
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        
        panel.setPreferredSize(new Dimension(400, 200));

        final JLabel main = ProgressHandleFactory.createMainLabelComponent(handle);
        JLabel detail = ProgressHandleFactory.createDetailLabelComponent(handle);
        // Each label starts as a single space so that it keeps one line's height before the handle
        // supplies any text.
        detail.setText(" ");
        main.setText(" ");
        
        main.setHorizontalAlignment(JLabel.LEFT);
        detail.setHorizontalAlignment(JLabel.RIGHT);
        
        panel.add(main, BorderLayout.NORTH);
        // When showDetail is false, the detail label is created but never added, so no detail text
        // appears.
        if(showDetail)
            panel.add(detail, BorderLayout.SOUTH);
        panel.add(ProgressHandleFactory.createProgressComponent(handle), BorderLayout.CENTER);
        
        return panel;
    }
}
