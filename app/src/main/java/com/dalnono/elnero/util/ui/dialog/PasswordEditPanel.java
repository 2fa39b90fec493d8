/*
 * Password entry panel with a masked field, an optional retype field and a Caps Lock status label.
 * Every document edit in either field goes to the ChangeEventPropagator, which forwards it to the
 * ChangeListeners added through addChangeListener. While the panel is shown, that is between
 * addNotify and removeNotify, a Swing timer checks the Caps Lock state every 500 ms.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

public class PasswordEditPanel extends JPanel {
    /**
     * The propagator receives document events from both password fields, and it is also where
     * change listeners are registered.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    private boolean _retype;
    /**
     * The timer is non-null only while the panel is displayable: addNotify creates it and
     * removeNotify stops it and sets it back to null.
     */
    private Timer _timer;

    public PasswordEditPanel(boolean retype) {
        _retype = retype;
        initComponents();

        // Hidden components still exist, so setPassword and isSame keep working on them.
        // GroupLayout by default leaves invisible components out of the layout.
        if (!_retype) {
            _retypeLabel.setVisible(false);
            _passwordField2.setVisible(false);
        }
        // This clears the bundle text put in by initComponents. It runs before the document
        // listeners are attached, so it sends no change events.
        _passwordField1.setText("");
        _passwordField2.setText("");

        _passwordField1.getDocument().addDocumentListener(_changeSupport);
        _passwordField2.getDocument().addDocumentListener(_changeSupport);

        // Setting the label now means it is correct at once instead of waiting for the timer's
        // first tick 500 ms after the panel is shown.
        checkCapsLock();
    }

    private void checkCapsLock() {
        try {
            // getLockingKeyState throws UnsupportedOperationException on platforms that cannot
            // read key state; in that case the label is blanked.
            boolean capsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
            _capsLockLabel.setText("Caps Lock is " + (capsLockOn ? "ON" : "OFF"));
        } catch (Exception e) {
            _capsLockLabel.setText("");
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The repeating 500 ms timer fires on the event dispatch thread, so it can update the
        // label directly.
        _timer = new javax.swing.Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkCapsLock();
            }
        });
        _timer.start();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }
    }

    /**
     * The comparison is done char by char on the fields' arrays, so two empty fields count as the
     * same, while "abc" and "abd" do not.
     */
    public boolean isSame() {
        return Arrays.equals(_passwordField1.getPassword(),
                _passwordField2.getPassword());
    }

    public String getPassword() {
        // Only the first field supplies the value; the retype field is used only by isSame.
        return new String(_passwordField1.getPassword());
    }

    public void setPassword(String password) {
        // Both fields are filled so that a stored password passes the retype check without being
        // typed again.
        _passwordField1.setText(password);
        _passwordField2.setText(password);
    }

    public void addChangeListener(ChangeListener l) {
        _changeSupport.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        _changeSupport.removeChangeListener(l);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        JLabel jLabel1 = new JLabel();
        _passwordField1 = new JPasswordField();
        _retypeLabel = new JLabel();
        _passwordField2 = new JPasswordField();
        _capsLockLabel = new JLabel();

        // Every field and label starts with text from the resource bundle; the constructor then
        // clears the field texts.
        jLabel1.setText(org.openide.util.NbBundle.getMessage(PasswordEditPanel.class, "PasswordEditPanel.jLabel1.text")); // NOI18N

        _passwordField1.setText(org.openide.util.NbBundle.getMessage(PasswordEditPanel.class, "PasswordEditPanel._passwordField1.text")); // NOI18N

        _retypeLabel.setText(org.openide.util.NbBundle.getMessage(PasswordEditPanel.class, "PasswordEditPanel._retypeLabel.text")); // NOI18N

        _passwordField2.setText(org.openide.util.NbBundle.getMessage(PasswordEditPanel.class, "PasswordEditPanel._passwordField2.text")); // NOI18N

        _capsLockLabel.setForeground(SystemColor.controlShadow);
        _capsLockLabel.setText(org.openide.util.NbBundle.getMessage(PasswordEditPanel.class, "PasswordEditPanel._capsLockLabel.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The first row is indented 17 pixels. The retype row and the Caps Lock label are aligned
        // to the trailing edge, and both fields grow from a preferred width of 229.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(17, 17, 17)
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(_passwordField1, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE))
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(_retypeLabel)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(_passwordField2, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE))
                        .addComponent(_capsLockLabel, Alignment.TRAILING))
                    .addContainerGap())
        );
        // Each label sits on the same baseline as its field. The last gap, from 0 to
        // Short.MAX_VALUE, takes up any extra height, so the rows stay at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(_passwordField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(_passwordField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(_retypeLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(_capsLockLabel)
                    .addGap(0, 0, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel _capsLockLabel;
    private JPasswordField _passwordField1;
    private JPasswordField _passwordField2;
    private JLabel _retypeLabel;
    // End of variables declaration//GEN-END:variables
}
