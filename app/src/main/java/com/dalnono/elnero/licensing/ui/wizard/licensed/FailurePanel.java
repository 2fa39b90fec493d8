package com.dalnono.elnero.licensing.ui.wizard.licensed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.netbeans.api.options.OptionsDisplayer;

/**
 * Page shown when a licensing step fails: a title, a wrapped description, an optional button that
 * opens the options dialog (for proxy settings), and the error beneath.
 */
public class FailurePanel extends JPanel {

    public FailurePanel() {
        initComponents();
    }

    private void initComponents() {
        _title = new JLabel();
        _scrollPane = new JScrollPane();
        _description = new JTextArea();
        _optionButton = new JButton();
        _errorTitle = new JLabel();
        _error = new JLabel();

        _title.setFont(_title.getFont().deriveFont(Font.BOLD, _title.getFont().getSize() + 1));
        _title.setForeground(new Color(153, 0, 0));
        _title.setText("Activation failed!");

        // Read-only and non-opaque, so the description reads like label text that wraps at word
        // boundaries.
        _description.setEditable(false);
        _description.setColumns(20);
        _description.setRows(5);
        _description.setLineWrap(true);
        _description.setWrapStyleWord(true);
        _description.setOpaque(false);
        _scrollPane.setBorder(null);
        _scrollPane.setOpaque(false);
        _scrollPane.getViewport().setOpaque(false);
        _scrollPane.setViewportView(_description);

        _optionButton.setText("Options...");
        _optionButton.addActionListener(evt -> OptionsDisplayer.getDefault().open());

        _errorTitle.setText("Error:");
        _error.setForeground(new Color(153, 0, 0));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(_title)
                        .addComponent(_scrollPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addComponent(_optionButton, Alignment.TRAILING)
                        .addComponent(_errorTitle)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addComponent(_error)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(_title)
                    .addGap(18, 18, 18)
                    .addComponent(_scrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(_optionButton)
                    .addGap(6, 6, 6)
                    .addComponent(_errorTitle)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(_error)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    public void setOptionsVisible(boolean visible) {
        _optionButton.setVisible(visible);
    }

    /**
     * A null error hides the error heading and blanks the message.
     */
    public void setError(String error) {
        _errorTitle.setVisible(error != null);
        _error.setText(error);
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    public void setDescription(String description) {
        _description.setText(description);
    }

    private JLabel _title;
    private JScrollPane _scrollPane;
    private JTextArea _description;
    private JButton _optionButton;
    private JLabel _errorTitle;
    private JLabel _error;
}
