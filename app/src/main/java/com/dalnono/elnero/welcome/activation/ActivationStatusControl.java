/*
 * Shows five license values (key, registered name, registered email, valid from, valid to) in
 * read-only text fields, each beside a caption label, under a two-line heading and above two
 * trailing labels. The constructor runs initComponents, which creates every component, gives each
 * one its initial text from the NbBundle resource bundle, styles it and places it with a
 * GroupLayout. After that, callers move data only through the getter and setter pairs, each of
 * which reads or writes the text of one field directly. There is no validation, formatting or
 * listener, and as with any Swing component the setters belong on the event dispatch thread.
 */
package com.dalnono.elnero.welcome.activation;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;

/**
 * Read-only panel that shows the current license details. The fields are not editable and their
 * text comes from the resource bundle until the setters replace it.
 */
public class ActivationStatusControl extends JPanel {

    // Variables declaration
    private JTextField _email;
    /**
     * Each of the five value fields is assigned once in initComponents and read or written by one
     * getter and setter pair.
     */
    private JTextField _key;
    private JTextField _name;
    private JTextField _validFrom;
    private JTextField _validTo;
    /**
     * jLabel1 and jLabel2 form the heading; jLabel4, jLabel3, jLabel7, jLabel5 and jLabel6 caption
     * _key, _name, _email, _validFrom and _validTo in that order; jLabel8 and jLabel9 are the
     * trailing lines.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    // End of variables declaration

    /** Creates new form ActivationStatusControl */
    public ActivationStatusControl() {
        // Must come first, because every accessor dereferences a field that is only assigned
        // inside initComponents.
        initComponents();
    }

    public String getValidFrom() {
        // Returns whatever the field shows, which is the bundle default text until setValidFrom is
        // called.
        return _validFrom.getText();
    }

    public void setValidFrom(String date) {
        // The string is shown exactly as given, with no date parsing, so the caller decides the
        // format; null or "" empties the field.
        _validFrom.setText(date);
    }

    public String getValidTo() {
        // Like getValidFrom, this reads the displayed text, so it gives back the bundle default
        // until a setter has run.
        return _validTo.getText();
    }

    public void setValidTo(String date) {
        // Stored verbatim like the start date; nothing checks that it falls after the value in
        // _validFrom.
        _validTo.setText(date);
    }

    public String getRegisteredName() {
        return _name.getText();
    }

    public void setRegisteredName(String name) {
        // Replaces the displayed name; since the field is not editable, only this setter changes
        // it after construction.
        _name.setText(name);
    }

    public String getRegisteredEmail() {
        return _email.getText();
    }

    public void setRegisteredEmail(String email) {
        // Null or "" clears the field, after which getRegisteredEmail returns an empty string.
        _email.setText(email);
    }

    public String getLicenseKey() {
        // Returns the key text as displayed, including any bundle default, not a value checked by
        // this class.
        return _key.getText();
    }

    public void setLicenseKey(String key) {
        // The key is shown unmasked in a field that stays selectable, so a user can copy it.
        _key.setText(key);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creation order has no effect on placement; the layout groups at the end of this method
        // alone decide position.
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        _key = new JTextField();
        jLabel3 = new JLabel();
        _name = new JTextField();
        jLabel5 = new JLabel();
        _validFrom = new JTextField();
        jLabel6 = new JLabel();
        _validTo = new JTextField();
        jLabel7 = new JLabel();
        _email = new JTextField();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();

        // Only the heading uses Tahoma bold 14; the captions and fields use Arial plain 11, and
        // jLabel8 and jLabel9 keep the look-and-feel default font.
        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 14));
        // Every text lookup takes a literal key from the bundle beside this class; NbBundle throws
        // MissingResourceException if a key is absent, so renaming a key here needs the same
        // change in the bundle.
        jLabel1.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel1.text")); // NOI18N

        jLabel2.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel2.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel2.text")); // NOI18N

        jLabel4.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel4.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel4.text")); // NOI18N

        // The dark background has no visible effect while the field is non-opaque; only the line
        // border and text are drawn.
        _key.setBackground(new Color(51, 51, 51));
        // A non-editable JTextField can still take focus and have its text selected, unlike a
        // JLabel, which lets users copy values.
        _key.setEditable(false);
        _key.setFont(new Font("Arial", Font.PLAIN, 11));
        _key.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl._key.text")); // NOI18N
        // A 1 px grey line with 2 px of empty padding inside replaces the look-and-feel border,
        // giving 3 px of inset on each side.
        _key.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // With the field transparent, the panel's background shows behind the text.
        _key.setOpaque(false);

        jLabel3.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel3.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel3.text")); // NOI18N

        // The name, email and date fields repeat the key field's styling line for line; change all
        // five together to keep the rows matching.
        _name.setBackground(new Color(51, 51, 51));
        _name.setEditable(false);
        _name.setFont(new Font("Arial", Font.PLAIN, 11));
        _name.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl._name.text")); // NOI18N
        _name.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        _name.setOpaque(false);

        jLabel5.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel5.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel5.text")); // NOI18N

        _validFrom.setBackground(new Color(51, 51, 51));
        _validFrom.setEditable(false);
        _validFrom.setFont(new Font("Arial", Font.PLAIN, 11));
        _validFrom.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl._validFrom.text")); // NOI18N
        _validFrom.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        _validFrom.setOpaque(false);

        jLabel6.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel6.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel6.text")); // NOI18N

        _validTo.setBackground(new Color(51, 51, 51));
        _validTo.setEditable(false);
        _validTo.setFont(new Font("Arial", Font.PLAIN, 11));
        _validTo.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl._validTo.text")); // NOI18N
        _validTo.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        _validTo.setOpaque(false);

        jLabel7.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel7.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel7.text")); // NOI18N

        _email.setBackground(new Color(51, 51, 51));
        _email.setEditable(false);
        _email.setFont(new Font("Arial", Font.PLAIN, 11));
        _email.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl._email.text")); // NOI18N
        _email.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        _email.setOpaque(false);

        // These two labels set only their text, so their size follows the default font and the
        // bundle strings.
        jLabel8.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel8.text")); // NOI18N

        jLabel9.setText(NbBundle.getMessage(ActivationStatusControl.class, "ActivationStatusControl.jLabel9.text")); // NOI18N

        // The layout is tied to this panel here and must be installed on the same panel; placing a
        // component in a group adds it to the panel, so there are no add calls, and each component
        // has to appear in both the horizontal and vertical groups. For example, if the related
        // gap is g, the email row is 280 + g wide, so each 80 px row's flexible gap stretches to
        // 20 + g to reach the same right edge.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Every value label except jLabel7 is fixed at 80 px, with a flexible gap before a 180 px
        // field. Because the group is not resizable (false), the rows line up on their right
        // edges. The email label is 100 px wide with a fixed gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jLabel1))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(27, 27, 27)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(_validTo, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(_validFrom, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(_key, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(_name, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(_email, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jLabel8))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jLabel9)))
                    .addContainerGap(18, Short.MAX_VALUE))
        );

        // Rows are stacked as key, name, email, valid from, valid to. Each label shares a baseline
        // with its field.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabel1)
                    .addGap(18, 18, 18)
                    .addComponent(jLabel2)
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel4)
                        .addComponent(_key, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGap(11, 11, 11)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(_name, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel7)
                        .addComponent(_email, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel5)
                        .addComponent(_validFrom, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel6)
                        .addComponent(_validTo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addComponent(jLabel8)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jLabel9)
                    .addContainerGap(26, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

}
