/*
 * Failure view for the browser login step: a title, a failure icon, an error line, a hint message
 * and two buttons. Options opens the IDE options dialog directly. Retry only passes its action
 * event to the ChangeEventPropagator holding the listeners registered here, leaving navigation to
 * them. A GridBagLayout places the rows as title, icon, error, message and buttons, with an empty
 * filler below taking spare height. The controller fills in text through the setters after
 * construction.
 */
package com.dalnono.elnero.licensing.ui.wizard.browser;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.event.ChangeListener;

import org.netbeans.api.options.OptionsDisplayer;

public class BrowserLoginErrorPanel extends JPanel {

    /**
     * Look-and-feel defaults, read once per panel; the error color and the Retry background come
     * from them.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();

    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    /**
     * Field initializers run before the constructor body, so this color is ready when
     * initComponents styles the error label.
     */
    private final Color _errorDarkColor = LAF.getColor("browser-login-error-fg");

    public BrowserLoginErrorPanel(String title) {
        initComponents();
        // Applies bold again and adds two more points on top of the +1 from initComponents. A
        // 12-point base font therefore ends at 15 points.
        _title.setFont(_title.getFont().deriveFont(java.awt.Font.BOLD, _title.getFont().getSize() + 2));
        // Replaces the bundle title set in initComponents with the caller's text.
        setTitle(title);
    }

    /**
     * Listeners added here hear only Retry presses; nothing else on this panel fires them.
     */
    public void addChangeListener(ChangeListener cl) {
        _changeSupport.addChangeListener(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        _changeSupport.removeChangeListener(cl);
    }
    // Variables declaration - do not modify
    private javax.swing.ButtonGroup _nextStepGroup;
    private javax.swing.JLabel _title;
    private javax.swing.JButton _optionButton;
    private javax.swing.JLabel errorImage;
    private javax.swing.JPanel buffer;
    private javax.swing.JPanel jPanel2;

    private javax.swing.JLabel _message;
    private javax.swing.JLabel _error;    private javax.swing.JButton _retryButton;
    // End of variables declaration

    private void initComponents() {

        _nextStepGroup = new javax.swing.ButtonGroup();
        _title = new javax.swing.JLabel();
        errorImage = new JLabel();
        _message = new javax.swing.JLabel();
        _error = new javax.swing.JLabel();
        buffer = new JPanel();
        jPanel2 = new JPanel();
        _optionButton = new javax.swing.JButton();
        _retryButton = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        _title.setFont(_title.getFont().deriveFont(_title.getFont().getStyle() | java.awt.Font.BOLD, _title.getFont().getSize() + 1));
        _title.setText(org.openide.util.NbBundle.getMessage(BrowserLoginErrorPanel.class, "BrowserLoginErrorPanel._title.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // The title spans two columns from column 0, while the other rows sit in column 1, so the
        // title starts further left.
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 0, 0);
        add(_title, gridBagConstraints);

        errorImage.setHorizontalAlignment(SwingConstants.CENTER);
        errorImage.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/failed.png"))); // NOI18N
        errorImage.setText(org.openide.util.NbBundle.getMessage(BrowserLoginErrorPanel.class, "BrowserLoginErrorPanel.errorImage.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.insets = new java.awt.Insets(50, 0, 0, 0);
        add(errorImage, gridBagConstraints);

        _message.setText(org.openide.util.NbBundle.getMessage(BrowserLoginErrorPanel.class, "BrowserLoginErrorPanel._message.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // The message row is the only one with horizontal weight, so its cell takes the panel's
        // spare width.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(30, 0, 30, 0);
        add(_message, gridBagConstraints);

        _error.setForeground(_errorDarkColor);
        _error.setText(org.openide.util.NbBundle.getMessage(BrowserLoginErrorPanel.class, "BrowserLoginErrorPanel._error.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // The error sits in row 2, above the message in row 3, even though it is added later; grid
        // rows set the order, not the add order.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 0, 0);
        add(_error, gridBagConstraints);

        // A one-pixel filler in row 5 with vertical weight takes the extra height, so the content
        // stays packed toward the top.
        buffer.setPreferredSize(new Dimension(1, 1));

        GroupLayout bufferLayout = new GroupLayout(buffer);
        buffer.setLayout(bufferLayout);
        bufferLayout.setHorizontalGroup(
            bufferLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 1, Short.MAX_VALUE)
        );
        bufferLayout.setVerticalGroup(
            bufferLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 1, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weighty = 1.0;
        add(buffer, gridBagConstraints);

        _optionButton.setText(org.openide.util.NbBundle.getMessage(BrowserLoginErrorPanel.class, "BrowserLoginErrorPanel._optionButton.text")); // NOI18N
        _optionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _optionButtonActionPerformed(evt);
            }
        });
        jPanel2.add(_optionButton);

        // Retry gets a look-and-feel highlight color, with its text placed left of the icon.
        _retryButton.setBackground(LAF.getColor("Button.darcula.selection.color1"));
        _retryButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/retry.png"))); // NOI18N
        _retryButton.setText(org.openide.util.NbBundle.getMessage(BrowserLoginErrorPanel.class, "BrowserLoginErrorPanel._retryButton.text")); // NOI18N
        _retryButton.setHorizontalTextPosition(SwingConstants.LEFT);

        _retryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _retryButtonActionPerformed(evt);
            }
        });
        // Both buttons share a panel with JPanel's default FlowLayout, placed in row 4.
        jPanel2.add(_retryButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        add(jPanel2, gridBagConstraints);
    }

    private void _optionButtonActionPerformed(ActionEvent evt) {
        showOptions();
    }

    private void _retryButtonActionPerformed(ActionEvent evt) {
        // Retry does nothing locally, so with no listener registered the button has no effect.
        _changeSupport.actionPerformed(evt);
    }

    /**
     * Cuts long errors to the first 100 characters plus "...". A 150-character error shows as 103
     * characters, while null or short text passes through unchanged.
     */
    public void setError(String value) {
        if(value != null && value.length() > 100){
            value = value.substring(0, 100) + "...";
        }
        _error.setText(value);
    }

    public void setTitle(String text) {
        _title.setText(text);
    }

    public void setMessage(String text) {
        _message.setText(text);
    }

    public void setOptionsButtonVisible(boolean visible) {
        _optionButton.setVisible(visible);
    }

    /**
     * Opens the options dialog at its default page rather than at a chosen category.
     */
    private void showOptions() {
        OptionsDisplayer.getDefault().open();
    }
}
