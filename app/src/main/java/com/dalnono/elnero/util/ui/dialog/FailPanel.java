/*
 * Builds a Swing panel that reports a failure with a bold title, an icon, a short error line, a
 * longer message and a row of options, certificate and retry buttons. The constructor lays
 * everything out through initComponents, then applies the caller's title and hides the certificate
 * button, so callers adjust the panel afterwards through the setters. The options button opens the
 * platform options window. The certificate button runs a registered action when one exists. The
 * retry click is handed to _changeSupport, the object that addChangeListener and
 * removeChangeListener register with.
 */
package com.dalnono.elnero.util.ui.dialog;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.event.ChangeListener;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.awt.Actions;
import org.openide.util.NbBundle;

public class FailPanel extends JPanel {

    /**
     * Colors are looked up in this UIDefaults table, and a key it does not hold as a Color yields
     * null rather than an error.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    /**
     * Field initialisers run in textual order before the constructor body, so this color is ready
     * when initComponents paints the error line; the declaration must stay below LAF, which it
     * reads.
     */
    private final Color _errorDarkColor = LAF.getColor("browser-login-error-fg");

    public FailPanel(String title) {
        this.initComponents();
        // initComponents already made the title bold and one point larger, and deriving again adds
        // two more points, so a 12-point default ends up as a 15-point bold title.
        _title.setFont(_title.getFont().deriveFont(Font.BOLD, _title.getFont().getSize() + 2));
        Color foregroundColor = LAF.getColor("Label.darculaMod.label-desired-fg");
        // The message color is overridden only when the key exists; otherwise the label keeps its
        // look-and-feel default.
        if (foregroundColor != null) {
            _message.setForeground(foregroundColor);
        }
        // The bundle title set in initComponents is replaced here, and the certificate button
        // starts hidden until setCertificateButtonVisible(true) is called.
        this.setTitle(title);
        this.setCertificateButtonVisible(false);
    }

    public void addChangeListener(ChangeListener cl) {
        this._changeSupport.addChangeListener(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        this._changeSupport.removeChangeListener(cl);
    }

    /**
     * Creates every child and places it in a GridBagLayout. The title spans columns 0 and 1 in row
     * 0; icon, error, message and the button row stack in column 1, rows 1 to 4; a spacer sits in
     * column 2, row 5. Texts come from FailPanel's resource bundle, and the title, error and
     * message texts can be replaced later through the setters.
     */
    private void initComponents() {
        this._nextStepGroup = new ButtonGroup();
        this._title = new JLabel();
        this.errorImage = new JLabel();
        this._error = new JLabel();
        this._message = new JLabel();
        this.buffer = new JPanel();
        this.jPanel2 = new JPanel();
        this._optionButton = new JButton();
        this._certificateButton = new JButton();
        this._retryButton = new JButton();

        this.setLayout(new GridBagLayout());

        this._title.setFont(this._title.getFont().deriveFont(this._title.getFont().getStyle() | Font.BOLD, this._title.getFont().getSize() + 1));
        this._title.setText(NbBundle.getMessage(FailPanel.class, "FailPanel._title.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        // The title stretches across and stays left-aligned.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The 12-pixel top and left insets keep the title off the panel's edge.
        gridBagConstraints.insets = new Insets(12, 12, 0, 0);
        this.add(this._title, gridBagConstraints);

        this.errorImage.setHorizontalAlignment(SwingConstants.CENTER);
        this.errorImage.setIcon(new ImageIcon(this.getClass().getResource("/com/dalnono/elnero/util/ui/dialog/failed.png")));
        this.errorImage.setText(NbBundle.getMessage(FailPanel.class, "FailPanel.errorImage.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // ipadx widens the icon cell by 50 pixels, and the 50-pixel top inset separates the icon
        // from the title.
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.insets = new Insets(50, 0, 0, 0);
        this.add(this.errorImage, gridBagConstraints);

        this._error.setForeground(_errorDarkColor);
        this._error.setText(NbBundle.getMessage(FailPanel.class, "FailPanel._error.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        this.add(this._error, gridBagConstraints);

        this._message.setText(NbBundle.getMessage(FailPanel.class, "FailPanel._message.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // Only this cell has a horizontal weight, so column 1 takes all spare width; without a
        // fill, the components in it stay centred in that column.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(30, 0, 30, 0);
        this.add(this._message, gridBagConstraints);

        // The 1x1 spacer gets the only vertical weight below, so row 5 absorbs extra height and
        // keeps the content at the top of the panel.
        this.buffer.setPreferredSize(new Dimension(1, 1));

        GroupLayout bufferLayout = new GroupLayout(this.buffer);
        this.buffer.setLayout(bufferLayout);
        bufferLayout.setHorizontalGroup(bufferLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 1, Short.MAX_VALUE));
        bufferLayout.setVerticalGroup(bufferLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 1, Short.MAX_VALUE));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weighty = 1.0;
        this.add(this.buffer, gridBagConstraints);

        this._optionButton.setText(NbBundle.getMessage(FailPanel.class, "FailPanel._optionButton.text"));
        this._optionButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent evt) {
                FailPanel.this._optionButtonActionPerformed(evt);
            }
        });
        // jPanel2 keeps JPanel's default FlowLayout, so the buttons appear left to right in the
        // order they are added: options, certificate, retry.
        this.jPanel2.add(this._optionButton);

        this._certificateButton.setText(NbBundle.getMessage(FailPanel.class, "FailPanel._certificateButton.text"));
        this._certificateButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent evt) {
                FailPanel.this._certificateButtonActionPerformed(evt);
            }
        });
        this.jPanel2.add(this._certificateButton);

        this._retryButton.setBackground(LAF.getColor("Button.darcula.selection.color1"));
        this._retryButton.setIcon(new ImageIcon(this.getClass().getResource("/com/dalnono/elnero/util/ui/dialog/retry.png")));
        this._retryButton.setText(NbBundle.getMessage(FailPanel.class, "FailPanel._retryButton.text"));
        // The text is drawn left of the retry icon.
        this._retryButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this._retryButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent evt) {
                FailPanel.this._retryButtonActionPerformed(evt);
            }
        });
        this.jPanel2.add(this._retryButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        this.add(this.jPanel2, gridBagConstraints);
    }

    private void _optionButtonActionPerformed(ActionEvent evt) {
        this.showOptions();
    }

    /**
     * Retry is the only button whose click leaves this panel; it goes to _changeSupport, where
     * addChangeListener registers listeners.
     */
    private void _retryButtonActionPerformed(ActionEvent evt) {
        this._changeSupport.actionPerformed(evt);
    }

    private void _certificateButtonActionPerformed(ActionEvent evt) {
        // The action is looked up by category and id on each click, and if none is registered the
        // click does nothing. The new event names this panel as its source and carries no command
        // string.
        Action certificateManager = Actions.forID("Tools", "com.dalnono.elnero.certificates.ui.ShowCertificateManagerAction");
        if (certificateManager != null) {
            certificateManager.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        }
    }

    public void setError(String value) {
        // Long errors are cut to their first 100 characters plus an ellipsis, so a 150-character
        // message becomes 103 characters. A null value is passed to the label unchanged.
        if (value != null && value.length() > 100) {
            value = value.substring(0, 100) + "...";
        }
        this._error.setText(value);
    }

    public void setTitle(String text) {
        this._title.setText(text);
    }

    public void setMessage(String text) {
        this._message.setText(text);
    }

    /**
     * FlowLayout skips invisible components, so hiding a button closes the gap it leaves in the
     * row.
     */
    public void setOptionsButtonVisible(boolean visible) {
        this._optionButton.setVisible(visible);
    }

    public void setCertificateButtonVisible(boolean visible) {
        this._certificateButton.setVisible(visible);
    }

    public void setRetryButtonVisible(boolean visible) {
        this._retryButton.setVisible(visible);
    }

    private void showOptions() {
        OptionsDisplayer.getDefault().open();
    }

    private ButtonGroup _nextStepGroup;
    private JButton _certificateButton;
    private JLabel _error;
    private JLabel _message;
    private JButton _optionButton;
    private JButton _retryButton;
    private JLabel _title;
    private JPanel buffer;
    private JLabel errorImage;
    private JPanel jPanel2;
}
