/*
 * A Swing panel for a failed wizard step. It shows a bold title in a dark red taken from the
 * look-and-feel defaults, a read-only wrapped message, a button that opens the options dialog, and
 * a labelled read-only error text. Each text starts from a bundle resource at construction, and
 * setTitle, setMessage and setError replace it afterwards. setError also shows or hides the error
 * label depending on whether the error is null. Every constructor calls initComponents first
 * because the setters write into the components it creates.
 */
package com.dalnono.elnero.transform.finder.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.util.NbBundle;

class FailurePanel extends JPanel {
    /**
     * Looked up once per panel from the UIManager defaults. Field initializers run before the
     * constructor body, so the colour is ready when initComponents uses it. If the key is absent,
     * getColor returns null, and setForeground(null) makes the title and error text take their
     * parent's foreground.
     */
    private final Color _errorDarkColor = UIManager.getLookAndFeelDefaults().getColor("7-dark-red");
    private ButtonGroup _nextStepGroup;
    private JLabel _title;
    private JLabel _errorTitle;
    private JTextArea _error;
    private JTextArea jTextArea1;
    private JScrollPane jScrollPane1;
    private JButton _optionButton;
    private JScrollPane jScrollPane3;

    public FailurePanel() {
        initComponents();
    }

    /**
     * The given title replaces the bundle title because setTitle runs after initComponents.
     */
    public FailurePanel(String title) {
        initComponents();
        setTitle(title);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        _nextStepGroup = new ButtonGroup();
        _title = new JLabel();
        _errorTitle = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        _optionButton = new JButton();
        jScrollPane3 = new JScrollPane();
        _error = new JTextArea();

        // ORing in BOLD keeps any existing style bits while adding one point, so a 12-point plain
        // font becomes 13-point bold.
        _title.setFont(_title.getFont().deriveFont(_title.getFont().getStyle() | Font.BOLD, _title.getFont().getSize()+1));
        _title.setForeground(_errorDarkColor);
        _title.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel._title.text")); // NOI18N

        _errorTitle.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel._errorTitle.text")); // NOI18N

        // The message area is read-only and wraps at word boundaries. It is non-opaque, so the
        // panel background shows through it.
        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel.jTextArea1.text")); // NOI18N
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setOpaque(false);
        jScrollPane1.setViewportView(jTextArea1);

        _optionButton.setText(NbBundle.getMessage(FailurePanel.class, "FailurePanel._optionButton.text")); // NOI18N
        _optionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _optionButtonActionPerformed(evt);
            }
        });

        // Configured like the message area but drawn in the error colour. It starts empty until
        // setError fills it.
        _error.setEditable(false);
        _error.setColumns(20);
        _error.setForeground(_errorDarkColor);
        _error.setLineWrap(true);
        _error.setRows(5);
        _error.setWrapStyleWord(true);
        _error.setOpaque(false);
        jScrollPane3.setViewportView(_error);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The title, message pane, error label and right-aligned button share one column inside
        // the container gaps. The error pane is indented 20 pixels. The message pane has a
        // preferred width of 293 and can grow to Short.MAX_VALUE, so it stretches with the panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(_title)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                                .addComponent(_errorTitle)
                                .addComponent(_optionButton, Alignment.TRAILING)))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(20, 20, 20)
                            .addComponent(jScrollPane3)))
                    .addContainerGap())
        );
        // Top to bottom: title, an 18-pixel gap, the message pane at its preferred height, the
        // button, a 6-pixel gap, the error label, then the error pane. Because the error pane has
        // no size limits, it takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(_title)
                    .addGap(18, 18, 18)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(_optionButton)
                    .addGap(6, 6, 6)
                    .addComponent(_errorTitle)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane3)
                    .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void _optionButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__optionButtonActionPerformed
        showOptions();
    }//GEN-LAST:event__optionButtonActionPerformed

    public String getError() {
        return _error.getText();
    }

    /**
     * A null error hides only the label. The error pane stays in the layout.
     */
    public void setError(String error) {
        _errorTitle.setVisible(error != null);
        _error.setText(error);
    }

    public void setMessage(String message) {
        jTextArea1.setText(message);
    }

    public String getTitle() {
        return _title.getText();
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    /**
     * Opens the NetBeans options dialog with no category selected.
     */
    private void showOptions() {
        OptionsDisplayer.getDefault().open();
    }
}
