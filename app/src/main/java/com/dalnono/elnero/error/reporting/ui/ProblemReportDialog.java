/*
 * Non-modal dialog owned by the main window that hosts a ProblemReportPanel. The constructor
 * builds the layout, loads the given builder into the panel, then centres the dialog over its
 * owner.
 */
package com.dalnono.elnero.error.reporting.ui;

import com.dalnono.elnero.util.ui.WindowUtil;

import javax.swing.GroupLayout;
import javax.swing.JDialog;

import org.openide.util.NbBundle;

public final class ProblemReportDialog extends JDialog {

    public ProblemReportDialog( ProblemDtoBuilder problemBuilder) {
        // false makes the dialog non-modal, so the rest of the application stays usable while it
        // is open.
        super(WindowUtil.getMainWindow(), false);
        initComponents();

        // This must follow initComponents, because that is where problemReportPanel is created.
        problemReportPanel.loadProblem(problemBuilder);
        setLocationRelativeTo(getOwner());
    }

    private void initComponents() {
        problemReportPanel = new ProblemReportPanel();

        // Disposing on close frees the dialog; each link click creates a new one.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(NbBundle.getMessage(ProblemReportDialog.class, "ProblemReportDialog.title")); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(problemReportPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(problemReportPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // pack sizes the dialog to the panel's preferred size before the constructor positions it.
        pack();
    }

    private ProblemReportPanel problemReportPanel;
}
