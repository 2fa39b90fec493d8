/*
 * A Swing panel for editing one property: its display name, description, unique name, data type
 * and default value. The constructor builds the widgets through initComponents. It then routes
 * edits from the three text fields, the type combo and the default-value editor into one
 * ChangeEventPropagator, so any listener added with addChangeListener hears about every edit. A
 * second listener on the type combo passes the chosen TypeDescriptor's type to the ObjectEditor,
 * so the default-value editor follows the selected data type. Callers must fill the combo with
 * setDataTypes before they select or read a type.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.controls.ObjectEditor;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeListener;

public class MainPropertyForm extends javax.swing.JPanel {
    /**
     * Created by a field initializer, which runs before the constructor body, so it already exists
     * when the constructor registers it on the widgets.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    /**
     * Assigned only inside initComponents, so it is null until that call returns.
     */
    private ObjectEditor _defaultValueControl;

    public MainPropertyForm() {
        // Must come first: every widget field is null until initComponents assigns it, and the
        // listener registrations below would throw without it.
        initComponents();
        // Uses the same name that MainPropertyFormController gives itself.
        setName("Main Property");
        
        _description.getDocument().addDocumentListener(_changeSupport);
        _id.getDocument().addDocumentListener(_changeSupport);
        _displayName.getDocument().addDocumentListener(_changeSupport);
        // JComboBox notifies its action listeners in reverse order of registration, so the
        // type-update listener added below runs before this propagator reports the change.
        _types.addActionListener(_changeSupport);
        _defaultValueControl.addChangeListener(_changeSupport);
        // The editor is watched for both change and action events, so either kind of edit to the
        // default value counts as a form change.
        _defaultValueControl.addActionListener(_changeSupport);
        
        // Re-targets the default-value editor whenever the selected data type changes, including
        // selections made through setDataType.
        _types.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateValueControl();
            }
        });
    }
    
    /**
     * Lets the controller react when the display-name field loses focus, for example to fill in
     * the unique name.
     */
    public void addDisplayNameFocusListener(FocusListener l){
        _displayName.addFocusListener(l);
    }
    
    public void removeDisplayNameFocusListener(FocusListener l){
        _displayName.removeFocusListener(l);
    }
    
    /**
     * Reads the current selection through getDataType. With no selection it does nothing, so the
     * editor keeps whatever type it had. An UnsupportedEditorException is swallowed, so choosing
     * an unsupported type still completes the selection change.
     */
    private void updateValueControl(){
        TypeDescriptor tvd = getDataType();
        if(tvd != null){
            try {
                // Passes the descriptor's underlying type to the editor, not the descriptor
                // itself.
                _defaultValueControl.setDataType(tvd.getType());
            } catch (UnsupportedEditorException ex) {
                //ignored
            }
        }
    }
    
    /**
     * Listeners are called through the propagator for text, type and default-value edits alike.
     */
    public void addChangeListener(ChangeListener l){
        _changeSupport.addChangeListener(l);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        _defaultValueLabel = new javax.swing.JLabel();
        _defaultValueControl = new ObjectEditor();
        jLabel10 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        _description = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        _displayName = new javax.swing.JTextField();
        _id = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        _types = new javax.swing.JComboBox();

        // jPanel2 groups the default-value label, its editor and a hint label. Each visible text
        // is looked up in the resource bundle by this class and a key.
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jPanel2.border.title"))); // NOI18N

        _defaultValueLabel.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._defaultValueLabel.text")); // NOI18N

        // Hint labels are drawn 2 points smaller than the default font and in grey (153,153,153).
        jLabel10.setFont(jLabel10.getFont().deriveFont((float)jLabel10.getFont().getSize()-2));
        jLabel10.setForeground(new java.awt.Color(153, 153, 153));
        jLabel10.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel10.text")); // NOI18N

        // An elastic leading gap (59 up to Short.MAX_VALUE) pushes the label and editor block to
        // the right. The editor is fixed at 420 pixels wide, with the hint placed under it.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(59, Short.MAX_VALUE)
                .addComponent(_defaultValueLabel)
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel10)
                    .addComponent(_defaultValueControl, GroupLayout.PREFERRED_SIZE, 420, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // The label and the 31-pixel-high editor are centred on one row, and the hint sits in the
        // next row.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(_defaultValueControl, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addComponent(_defaultValueLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel10)
                .addContainerGap())
        );

        // jPanel3 holds the display name, description, unique name (_id) and type fields, each
        // with a grey hint under it.
        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jPanel3.border.title"))); // NOI18N

        jLabel2.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel2.text")); // NOI18N

        // The initial texts of the fields come from the bundle too, so an empty bundle value
        // leaves the field blank.
        _description.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._description.text")); // NOI18N

        jLabel1.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel1.text")); // NOI18N

        _displayName.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._displayName.text")); // NOI18N

        _id.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._id.text")); // NOI18N

        jLabel4.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel4.text")); // NOI18N

        // jLabel6 through jLabel9 are the small grey hints under the unique-name, display-name,
        // description and type fields.
        jLabel6.setFont(jLabel6.getFont().deriveFont((float)jLabel6.getFont().getSize()-2));
        jLabel6.setForeground(new java.awt.Color(153, 153, 153));
        jLabel6.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel6.text")); // NOI18N

        jLabel7.setFont(jLabel7.getFont().deriveFont((float)jLabel7.getFont().getSize()-2));
        jLabel7.setForeground(new java.awt.Color(153, 153, 153));
        jLabel7.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel7.text")); // NOI18N

        jLabel8.setFont(jLabel8.getFont().deriveFont((float)jLabel8.getFont().getSize()-2));
        jLabel8.setForeground(new java.awt.Color(153, 153, 153));
        jLabel8.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel8.text")); // NOI18N

        jLabel3.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel3.text")); // NOI18N

        jLabel9.setFont(jLabel9.getFont().deriveFont((float)jLabel9.getFont().getSize()-2));
        jLabel9.setForeground(new java.awt.Color(153, 153, 153));
        jLabel9.setText(org.openide.util.NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel9.text")); // NOI18N

        // Placeholder strings. getDataType casts the selection to TypeDescriptor, so setDataTypes
        // must replace this model before a type is read while one of these strings is selected.
        _types.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        // Labels sit in a right-aligned column. Fields and hints share a second column whose
        // preferred width is 425 and which can grow to fill the panel.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jLabel3)
                        .addComponent(jLabel4)
                        .addComponent(jLabel2)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel9)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel6)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(_id, GroupLayout.Alignment.TRAILING)
                            .addComponent(_description, GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel7)
                            .addComponent(_displayName, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 425, Short.MAX_VALUE)
                            .addComponent(jLabel8)))
                    .addComponent(_types, 0, 425, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Each label and field pair shares a baseline, with its hint just below and a 12-pixel gap
        // before the next pair. The type row is set off by a wider unrelated gap.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(_displayName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel7)
                .addGap(12, 12, 12)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_description, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel8)
                .addGap(12, 12, 12)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_id, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel6)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(_types, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel9)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The outer layout stacks the properties panel above the default-value panel, and both
        // stretch to the full width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * Replaces the model with the given descriptors and clears the selection. The form therefore
     * starts with no type chosen, which the controller reports as "Data type is required" until
     * the user picks one.
     */
    public void setDataTypes(TypeDescriptor[] dataTypes){
        _types.setModel(new DefaultComboBoxModel(dataTypes));
        _types.setSelectedItem(null);
    }
    
    /**
     * The combo is not editable, so a descriptor that does not match an entry from setDataTypes
     * (by equals) leaves the selection unchanged. A successful selection fires the listener that
     * re-targets the default-value editor.
     */
    public void setDataType(TypeDescriptor tvd){
        _types.setSelectedItem(tvd);
    }
    
    /**
     * Returns null when nothing is selected, for example right after setDataTypes.
     */
    public TypeDescriptor getDataType(){
        return (TypeDescriptor)_types.getSelectedItem();
    }
    
    public String getDisplayName(){
        return _displayName.getText();
    }
    
    /**
     * The unique name is held in the _id text field.
     */
    public String getUniqueName(){
        return _id.getText();
    }
    
    public String getDescription(){
        return _description.getText();
    }
    
    public void setDisplayName(String value){
        _displayName.setText(value);
    }
    
    public void setUniqueName(String value){
        _id.setText(value);
    }
    
    public void setDescription(String value){
        _description.setText(value);
    }
    
    /**
     * The value is handed to the editor as set up for the current type, so select the data type
     * first.
     */
    public void setDefaultValue(Object defaultValue){
        _defaultValueControl.setValue(defaultValue);
    }
    
    public Object getDefaultValue(){
        return _defaultValueControl.getValue();
    }
    
    /**
     * Used by the controller's validation to require a default value.
     */
    public boolean isDefaultValueEmpty(){
        return _defaultValueControl.isEmpty();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel _defaultValueLabel;
    private javax.swing.JTextField _description;
    private javax.swing.JTextField _displayName;
    private javax.swing.JTextField _id;
    /**
     * Holds the placeholder strings until setDataTypes installs TypeDescriptor entries.
     */
    private javax.swing.JComboBox _types;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    // End of variables declaration//GEN-END:variables

   
}
