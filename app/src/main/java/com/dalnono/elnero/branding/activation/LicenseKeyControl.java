/*
 * A Swing panel for entering a license key, with a status icon beside the field and labels around
 * it. Every edit to the field's document passes through a ChangeEventPropagator to the
 * ChangeListeners added via addChangeListener. Other code reads the trimmed key and sets the icon,
 * so the panel itself never judges whether a key is valid.
 */
package com.dalnono.elnero.branding.activation;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.Color;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

class LicenseKeyControl extends JPanel
{
    /**
     * Built with this panel as its argument. It is both the document listener on the field and the
     * registry of outside change listeners.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    
    public LicenseKeyControl() {
        initComponents();
    
        // Registered after initComponents, because _license is null until then.
        _license.getDocument().addDocumentListener(_changeSupport);
    }
                        
    private void initComponents() {
        _heading = new JLabel();
        _license = new JTextField();
        _icon = new JLabel();
        _hint = new JLabel();
        _prompt = new JLabel();

        _heading.setText(NbBundle.getMessage(LicenseKeyControl.class, "LicenseKeyControl.jLabel1.text"));

        _license.setFont(new Font("Tahoma", 1, 12));
        _license.setText(NbBundle.getMessage(LicenseKeyControl.class, "LicenseKeyControl._license.text"));

        // The icon begins as the Valid image loaded from the classpath, and setIcon replaces it
        // later.
        _icon.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/branding/activation/Valid.png"))); // NOI18N
        _icon.setText(NbBundle.getMessage(LicenseKeyControl.class, "LicenseKeyControl._icon.text_1"));

        _hint.setFont(new Font("Tahoma", 0, 10));
        _hint.setForeground(new Color(153, 153, 153));
        _hint.setText(NbBundle.getMessage(LicenseKeyControl.class, "LicenseKeyControl.jLabel2.text"));

        _prompt.setText(NbBundle.getMessage(LicenseKeyControl.class, "LicenseKeyControl.jLabel3.text"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The key field has a fixed width of 301 pixels with the icon after an unrelated-size gap.
        // The heading, hint and prompt align on the left edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(_heading)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(_license, GroupLayout.PREFERRED_SIZE, 301, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(_icon))
                        .addComponent(_hint)
                        .addComponent(_prompt)
                        )
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // A 51-pixel gap separates the heading from the prompt. The 27-pixel-high field and the
        // icon share a row centered on each other, with the small grey hint below.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(_heading)
                    .addGap(51, 51, 51)
                    .addComponent(_prompt)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.CENTER)
                        .addComponent(_license, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                        .addComponent(_icon))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(_hint)
                    .addContainerGap(32, Short.MAX_VALUE))
        );
    }

    public String getLicenseKey() {
        // Trimmed, so leading or trailing spaces do not count toward the key's length.
        return _license.getText().trim();
    }
    
    public void setLicenseKey(String license) {
        // setText changes the document, so listeners registered through addChangeListener are
        // reached as well.
        _license.setText(license);
    }
    
    public Icon getIcon() {
        return _icon.getIcon();
    }
    
    public void setIcon(Icon icon) {
        // Passing null clears the icon.
        _icon.setIcon(icon);
    }
    
    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeChangeListener(listener);
    }
    
    private JLabel _heading;
    private JTextField _license;
    private JLabel _icon;
    private JLabel _hint;
    private JLabel _prompt;
}
