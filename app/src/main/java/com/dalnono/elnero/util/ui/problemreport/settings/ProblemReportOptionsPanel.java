/*
 * Options-page panel that holds one ReportingOptionPanel inside a titled group with a left matte
 * border, and links its auto-send checkbox to ProblemReportOptions. Each click on the checkbox
 * notifies the controller through change(). update copies the stored setting into the checkbox,
 * and applyChange writes the panel's value back, so the controller decides when each of them runs.
 */
package com.dalnono.elnero.util.ui.problemreport.settings;

import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

public final class ProblemReportOptionsPanel extends javax.swing.JPanel {

    /**
     * initComponents has to come first, because reportingOptionPanel is null until it runs.
     */
    public ProblemReportOptionsPanel(ProblemReportOptionsPanelController controller) {
        initComponents();
        
        reportingOptionPanel.getChkAutoSend().addActionListener(e -> controller.change());
    }

    public void update() {
        // setSelected does not fire an ActionEvent, so loading the stored value does not call
        // controller.change().
        reportingOptionPanel.getChkAutoSend().setSelected(ProblemReportOptions.getDefault().isAutoSendExceptions());
    }

    public void applyChange() {
        // The stored value comes from the panel's isAutoSendExceptions, not from reading the
        // checkbox directly.
        ProblemReportOptions.getDefault().setAutoSendExceptions(reportingOptionPanel.isAutoSendExceptions());
    }

    private void initComponents() {

        errorReportPanel = new javax.swing.JPanel();
        reportingOptionPanel = new ReportingOptionPanel();

        // The matte width and color are read from look-and-feel keys, and the title is read from
        // the resource bundle.
        errorReportPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(new MatteBorderLeft(javax.swing.UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), javax.swing.UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")), org.openide.util.NbBundle.getMessage(ProblemReportOptionsPanel.class, "ProblemReportOptionsPanel.errorReportPanel.border.title"))); // NOI18N

        javax.swing.GroupLayout errorReportPanelLayout = new javax.swing.GroupLayout(errorReportPanel);
        errorReportPanel.setLayout(errorReportPanelLayout);
        // The inner panel stretches horizontally from a preferred width of 388 px and is held at a
        // fixed height of 110 px.
        errorReportPanelLayout.setHorizontalGroup(
            errorReportPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(reportingOptionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
        );
        errorReportPanelLayout.setVerticalGroup(
            errorReportPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, errorReportPanelLayout.createSequentialGroup()
                .addComponent(reportingOptionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(errorReportPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The group keeps its preferred height, and a gap of at least 153 px below it absorbs any
        // extra space.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(errorReportPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(153, Short.MAX_VALUE))
        );
    }

    private javax.swing.JPanel errorReportPanel;
    private ReportingOptionPanel reportingOptionPanel;
}
