/*
 * Panel shown when the login form could not be fetched. It has a red title, a wrapped read-only
 * text block, a button that opens the options dialog, and an error heading with the error text
 * below it. LoginRequestController creates it with a title and fills it through setError. Every
 * label starts with its text from the module resource bundle, and setTitle replaces the bundle
 * title.
 */
package com.dalnono.elnero.welcome.ce;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.util.NbBundle;

class ErrorPanel extends JPanel
{
    private ButtonGroup _nextStepGroup;
    private JLabel _error;
    private JLabel _errorTitle;
    private JButton _optionButton;
    private JLabel _title;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
      
    
    public ErrorPanel()
    {
        initComponents();
    }
    
    /**
     * The no-arg constructor must run first, so the title label exists before setTitle writes into
     * it.
     */
    public ErrorPanel(String title)
    {
        this();
        setTitle(title);
    }
    
    
    private void initComponents()
    {
        _nextStepGroup = new ButtonGroup();
        _title = new JLabel();
        _errorTitle = new JLabel();
        _error = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        _optionButton = new JButton();

        _title.setFont(new Font("Tahoma", Font.BOLD, 12));
        _title.setForeground(new Color(153, 0, 0));
        _title.setText(NbBundle.getMessage(ErrorPanel.class, "ErrorPanel._title.text")); 

        _errorTitle.setText(NbBundle.getMessage(ErrorPanel.class, "ErrorPanel._errorTitle.text")); 

        _error.setForeground(new Color(153, 0, 0));
        _error.setText(NbBundle.getMessage(ErrorPanel.class, "ErrorPanel._error.text")); 

        // The text area does not wrap mid-word, cannot be edited and is transparent, so it reads
        // as a message rather than an input field. 20 columns by 5 rows set its preferred size.
        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText(NbBundle.getMessage(ErrorPanel.class, "ErrorPanel.jTextArea1.text")); 
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setOpaque(false);
        jScrollPane1.setViewportView(jTextArea1);

        _optionButton.setText(NbBundle.getMessage(ErrorPanel.class, "ErrorPanel._optionButton.text")); 
        _optionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                _optionButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // All components share one left edge inside the container gaps. Only the error text is
        // indented 10 pixels, and the option button is right-aligned. The scroll pane starts at
        // 293 pixels wide and can stretch to any width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(_title)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(_error))
                    .addComponent(_errorTitle)
                    .addComponent(_optionButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // From top to bottom the order is title, text block, option button, error heading, error
        // text. The last gap starts at 45 pixels and grows, which keeps the content at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_title)
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_optionButton)
                .addGap(6, 6, 6)
                .addComponent(_errorTitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_error)
                .addContainerGap(45, Short.MAX_VALUE))
        );
    }
    
    private void _optionButtonActionPerformed(ActionEvent evt)
    {
        // Opens the options dialog. This panel does not react to what is changed there.
        showOptions();
    }

    public String getError() 
    {
        return _error.getText();
    }

    public void setError(String error) 
    {
        // A null error hides the heading and leaves the error line empty.
        _errorTitle.setVisible(error != null);
        // Messages over 100 characters are cut. A 150-character message becomes its first 100
        // characters plus "...", 103 in all, while 100 characters or fewer are shown unchanged.
        if(error != null && error.length() > 100)
        {
            error = error.substring(0, 100) + "...";
        }
        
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
    
    private void showOptions()
    {
        OptionsDisplayer.getDefault().open();
    }
}
