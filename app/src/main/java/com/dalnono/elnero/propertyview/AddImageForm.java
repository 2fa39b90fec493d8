/*
 * A Swing panel with three inputs for a new image property: a display name, a unique name and a
 * data-type combo. Each input has a label on its left and a small grey line beneath it. Edits to
 * either text field and actions on the combo all go to one ChangeEventPropagator, which passes
 * them on to listeners added through addChangeListener. A separate hook lets callers react when
 * the display-name field loses focus. The combo starts with a fixed list of strings until
 * setDataTypes installs the type list, after which getDataType returns the selected
 * TypeDescriptor.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.Color;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

class AddImageForm extends JPanel {

    /**
     * Shared by all three inputs, so every edit reaches the same set of change listeners.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);

    /**
     * Creates new form AddImageForm
     */
    public AddImageForm() {
        initComponents();

        setName("Main Property");
        // Listeners are attached only after initComponents, so the texts set from the bundle
        // during construction raise no change events.
        _id.getDocument().addDocumentListener(_changeSupport);
        _displayName.getDocument().addDocumentListener(_changeSupport);
        _types.addActionListener(_changeSupport);
    }

    /**
     * Lets a controller react when the user leaves the display-name field; the add-image
     * controller uses this to fill in a unique name.
     */
    public void addDisplayNameFocusListener(FocusListener listener) {
        _displayName.addFocusListener(listener);
    }

    /**
     * Takes the same listener instance that was added. Removing one that was never added has no
     * effect.
     */
    public void removeDisplayNameFocusListener(FocusListener listener) {
        _displayName.removeFocusListener(listener);
    }

    /**
     * Listeners registered here hear about text edits in both fields and about combo actions.
     */
    public void addChangeListener(ChangeListener changeListener) {
        _changeSupport.addChangeListener(changeListener);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        _displayName = new JTextField();
        _id = new JTextField();
        jLabel4 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel3 = new JLabel();
        jLabel9 = new JLabel();
        _types = new JComboBox();

        // If the look-and-feel lacks these keys, UIDefaults returns 0 for the width and null for
        // the colour.
        jPanel3.setBorder(BorderFactory.createTitledBorder(new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"),UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")),
            NbBundle.getMessage(AddImageForm.class, "AddImageForm.jPanel3.border.title"))); // NOI18N

        jLabel1.setText(NbBundle.getMessage(AddImageForm.class, "AddImageForm.jLabel1.text")); // NOI18N

        _displayName.setText(NbBundle.getMessage(AddImageForm.class, "AddImageForm._displayName.text")); // NOI18N

        _id.setText(NbBundle.getMessage(AddImageForm.class, "AddImageForm._id.text")); // NOI18N

        jLabel4.setText(NbBundle.getMessage(AddImageForm.class, "AddImageForm.jLabel4.text")); // NOI18N

        // The three lines under the fields use a font two points smaller and a grey colour. The
        // same three statements repeat for jLabel7 and jLabel9.
        jLabel6.setFont(jLabel6.getFont().deriveFont(jLabel6.getFont().getSize()-2f));
        jLabel6.setForeground(new Color(153, 153, 153));
        jLabel6.setText(NbBundle.getMessage(AddImageForm.class, "AddImageForm.jLabel6.text")); // NOI18N

        jLabel7.setFont(jLabel7.getFont().deriveFont(jLabel7.getFont().getSize()-2f));
        jLabel7.setForeground(new Color(153, 153, 153));
        jLabel7.setText(NbBundle.getMessage(AddImageForm.class, "AddImageForm.jLabel7.text")); // NOI18N

        jLabel3.setText(NbBundle.getMessage(AddImageForm.class, "AddImageForm.jLabel3.text")); // NOI18N

        jLabel9.setFont(jLabel9.getFont().deriveFont(jLabel9.getFont().getSize()-2f));
        jLabel9.setForeground(new Color(153, 153, 153));
        jLabel9.setText(NbBundle.getMessage(AddImageForm.class, "AddImageForm.jLabel9.text")); // NOI18N

        // setDataTypes replaces this string model. getDataType's cast needs that replacement to
        // have happened first.
        _types.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Horizontally: a column of right-aligned labels, an 18-pixel gap, then a column with the
        // fields and their grey lines. The display-name field prefers 278 pixels and can grow.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel3, GroupLayout.Alignment.TRAILING)
                        .addComponent(jLabel4))
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel9)
                    .addComponent(jLabel6)
                    .addComponent(jLabel7)
                    .addComponent(_displayName, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                    .addComponent(_id)
                    .addComponent(_types, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically: the top gap can grow, so extra height sits above the rows. Each field lines
        // up on its label's baseline and is followed by its grey line, with 19- and 18-pixel gaps
        // between rows.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_displayName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel7)
                .addGap(19, 19, 19)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_id, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel6)
                .addGap(18, 18, 18)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_types, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel9))
        );

        // The inner panel keeps its preferred size, and the flexible trailing gap takes any extra
        // width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
    }

    /**
     * Clearing the selection means no type is chosen until the user or setDataType picks one.
     * Until then the controller reports that a data type is required.
     */
    public void setDataTypes(TypeDescriptor[] types) {
        _types.setModel(new DefaultComboBoxModel(types));
        _types.setSelectedItem(null);
    }

    /**
     * On this non-editable combo, a value not found in the model leaves the selection unchanged,
     * and null clears it.
     */
    public void setDataType(TypeDescriptor type) {
        _types.setSelectedItem(type);
    }

    /**
     * Returns null when nothing is selected.
     */
    public TypeDescriptor getDataType() {
        return (TypeDescriptor) _types.getSelectedItem();
    }

    public String getDisplayName() {
        return _displayName.getText();
    }

    public String getUniqueName() {
        return _id.getText();
    }

    public void setDisplayName(String displayName) {
        // A null display name leaves the field empty.
        _displayName.setText(displayName);
    }

    public void setUniqueName(String value) {
        _id.setText(value);
    }

    /**
     * The layout pairs labels with fields: jLabel1 with _displayName, jLabel4 with _id and jLabel3
     * with _types. jLabel7, jLabel6 and jLabel9 sit beneath those fields, in that order.
     */
    private JTextField _displayName;
    private JTextField _id;
    private JComboBox _types;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JPanel jPanel3;

}
