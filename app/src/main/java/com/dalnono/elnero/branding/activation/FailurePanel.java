/*
 * A Swing panel that reports a failure to the user. It shows a dark red bold title, a read-only
 * word-wrapped description, a button that opens the NetBeans Options dialog, and an error line
 * under a heading. Every text starts from the class's resource bundle, and callers can replace
 * each one through the setters. setError also shows or hides the error heading, depending on
 * whether an error is given.
 */
package com.dalnono.elnero.branding.activation;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.util.NbBundle;

public class FailurePanel extends JPanel
{
    /** Creates new form FailurePanel */
    public FailurePanel()
    {
        // Builds and lays out every child component; the field-backed getters and setters depend
        // on this having run first.
        initComponents();
    }

    private void initComponents() {
        _error = new JLabel();
        _errorTitle = new JLabel();
        _optionButton = new JButton();
        _scrollPane = new JScrollPane();
        _description = new JTextArea();
        _title = new JLabel();

        // RGB 153,0,0 is the same dark red used for the title, so the title and the error message
        // look alike.
        _error.setForeground(new Color(153, 0, 0));
        _error.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel._error.text"));

        _errorTitle.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel._errorTitle.text"));

        _optionButton.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel._optionButton.text"));
        // The anonymous listener only forwards to _optionButtonActionPerformed, which in turn
        // calls showOptions.
        _optionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _optionButtonActionPerformed(evt);
            }
        });

        _description.setColumns(20);
        // Not editable and not opaque, so the description reads as static text over the panel
        // background while still wrapping whole words across lines.
        _description.setEditable(false);
        _description.setFont(new Font("Tahoma", 0, 11));
        _description.setLineWrap(true);
        _description.setRows(5);
        _description.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel._description.text")); // NOI18N
        _description.setWrapStyleWord(true);
        _description.setOpaque(false);
        // The text area is placed in the scroll pane, and only the scroll pane is added to the
        // layout.
        _scrollPane.setViewportView(_description);

        _title.setFont(new Font("Tahoma", 1, 12));
        _title.setForeground(new Color(153, 0, 0));
        _title.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel._title.text"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The 0..400 gap gives the panel a preferred width of 400. The scroll pane prefers 380 and
        // can grow, _error is indented 10 pixels under its heading, and the options button is
        // aligned to the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(_title)
                        .addComponent(_scrollPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addComponent(_error))
                        .addComponent(_errorTitle)
                        .addComponent(_optionButton, Alignment.TRAILING))
                    .addContainerGap())
        );
        // Top to bottom the order is title, an 18-pixel gap, description, options button, error
        // heading and error text, then a gap of at least 111 that takes any extra height. The
        // 0..300 gap sets the preferred height to 300.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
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
                    .addContainerGap(111, Short.MAX_VALUE))
        );
    }

    private void _optionButtonActionPerformed(ActionEvent evt)
    {                                             
        showOptions();
    }                         
    
    /**
     * Hiding the button leaves its layout slot in place.
     */
    public void setOptionsVisible(boolean visible)
    {
        _optionButton.setVisible(visible);
    }
    
    public String getError()
    {
        return _error.getText();
    }

    public void setError(String error)
    {
        // The heading is hidden for a null error. The text is then set to null too, so the panel
        // shows neither the heading nor the message.
        _errorTitle.setVisible(error!=null);
        _error.setText(error);
    }

    public String getTitle()
    {
        return _title.getText();
    }

    public void setTitle(String title)
    {
        _title.setText(title);
    }
    
    public String getDescription()
    {
        return _description.getText();
    }

    public void setDescription(String description)
    {
        _description.setText(description);
    }
    
    private void showOptions()
    {
        // Opens the IDE's default Options dialog without selecting any category.
        OptionsDisplayer.getDefault().open();
    }
    
    /**
     * All six fields are assigned once in initComponents and are never reassigned.
     */
    private JTextArea _description;
    private JLabel _error;
    private JLabel _errorTitle;
    private JButton _optionButton;
    private JLabel _title;
    private JScrollPane _scrollPane;
}
