/*
 * Error page of the import wizard: setError lays out a bold heading and the full stack trace of
 * the given exception in a scrollable, read-only area.
 */
package com.dalnono.elnero.importexport.wizard.im;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class FailurePanel extends JPanel {
    /**
     * The layout is built here rather than in a constructor, so the panel stays empty until an
     * error is set.
     */
    void setError(Exception e){
        setLayout(new BorderLayout());
        
        JLabel title = new JLabel("The following error occurred during migration:");
        // OR-ing in BOLD keeps any existing style such as italic, and the size grows by one point.
        title.setFont(title.getFont().deriveFont(title.getFont().getStyle() | Font.BOLD, title.getFont().getSize()+1));
        add(title, BorderLayout.NORTH);

        JTextArea description = new JTextArea();
        description.setEditable(false);
        description.setColumns(20);
        description.setLineWrap(true);
        description.setRows(5);
        description.setText(ExceptionUtils.getStackTrace(e));
        description.setWrapStyleWord(true);
        description.setOpaque(false);
        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(description);
        // Added without a constraint, so BorderLayout puts the scroll pane in the center, below
        // the title.
        add(scrollPane);
    }
}
