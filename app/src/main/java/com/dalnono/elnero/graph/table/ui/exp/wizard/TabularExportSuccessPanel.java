/*
 * Shows the outcome of a finished tabular export as a read-only text summary. setResult formats
 * the result's counts into fixed-width lines and replaces the placeholder text that initComponents
 * loads from the resource bundle.
 */
package com.dalnono.elnero.graph.table.ui.exp.wizard;

import com.dalnono.elnero.graph.table.io.exp.TabularGraphExportResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.util.NbBundle;

class TabularExportSuccessPanel extends JPanel {

    private ButtonGroup buttonGroup1;
    private JTextArea _overviewTextArea;

    public TabularExportSuccessPanel() {
        initComponents();
    }

    public void setResult(TabularGraphExportResult result) {
        _overviewTextArea.setText(toString(result));
    }

    /**
     * Builds one line per count, each number right-aligned in six characters; for example, 12
     * entities gives "    12 Entities exported". Numbers longer than six digits simply widen their
     * line. The duplicate line appears only when at least one duplicate row was removed, so a run
     * with 0 duplicates lists three counts under the heading.
     */
    public String toString(TabularGraphExportResult result) {
        StringBuilder statsText = new StringBuilder();

        statsText.append("Exported items:\n");

        statsText.append(String.format("%6d", result.getEntitiesExported()));
        statsText.append(" Entities exported\n");

        statsText.append(String.format("%6d", result.getLinksExported()));
        statsText.append(" Links exported\n");

        if (result.getDuplicatesRemoved() > 0) {
            statsText.append(String.format("%6d", result.getDuplicatesRemoved()));
            statsText.append(" Duplicate rows discarded\n");
        }

        statsText.append(String.format("%6d", result.getLinesGenerated()));
        statsText.append(" Rows written\n");

        return statsText.toString();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        JPanel jPanel1 = new JPanel();
        JLabel jLabel1 = new JLabel();
        JScrollPane jScrollPane1 = new JScrollPane();
        _overviewTextArea = new JTextArea();

        setLayout(new BorderLayout(5, 5));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new BorderLayout(10, 10));

        // The heading uses a bold font one point larger than a default label's font.
        jLabel1.setFont(new JLabel().getFont().deriveFont(Font.BOLD, new JLabel().getFont().getSize()+1));
        jLabel1.setText(NbBundle.getMessage(TabularExportSuccessPanel.class, "TabularExportSuccessPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1, BorderLayout.NORTH);

        // The scroll pane and text area take plain panel backgrounds, so the summary reads as
        // static text rather than as an input field.
        jScrollPane1.setBackground(new JPanel().getBackground());
        jScrollPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), NbBundle.getMessage(TabularExportSuccessPanel.class, "TabularExportSuccessPanel.jScrollPane1.border.title"))); // NOI18N
        jScrollPane1.setPreferredSize(new Dimension(215, 170));

        // The area is not editable and wraps at word boundaries, so long lines break between words
        // inside the 20-column, 7-row area.
        _overviewTextArea.setEditable(false);
        _overviewTextArea.setBackground(getBackground());
        _overviewTextArea.setColumns(20);
        _overviewTextArea.setLineWrap(true);
        _overviewTextArea.setRows(7);
        _overviewTextArea.setText(NbBundle.getMessage(TabularExportSuccessPanel.class, "TabularExportSuccessPanel._overviewTextArea.text")); // NOI18N
        _overviewTextArea.setWrapStyleWord(true);
        _overviewTextArea.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        jScrollPane1.setViewportView(_overviewTextArea);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents
}
