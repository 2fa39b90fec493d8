/*
 * A small Swing panel with a property-name field, a display-name field and a type combo box. The
 * constructor builds the widgets, replaces the combo's placeholder model with the supplied types,
 * and then forwards edits from all three widgets to a ChangeEventPropagator. Listeners added
 * through addChangeListener are therefore told of every text or type change. The getters and
 * setters read and write the widgets directly.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeListener;

public class NewDisplayDescriptorControl extends javax.swing.JPanel {

    private ChangeEventPropagator _changeSupport;
    
    public NewDisplayDescriptorControl(Object[] types) {
        // The propagator is created before the widgets, and the widgets exist before any listener
        // is attached, so the registrations below never see null.
        _changeSupport = new ChangeEventPropagator(this);
        initComponents();
        // DefaultComboBoxModel selects the first element of a non-empty array, so a type is
        // preselected. An empty array leaves the selection null, which the controller reports as
        // "Type is required".
        _type.setModel(new DefaultComboBoxModel(types));
        _displayName.getDocument().addDocumentListener(_changeSupport);
        _name.getDocument().addDocumentListener(_changeSupport);
        // Model setup happens before these registrations, so it does not reach change listeners.
        _type.addActionListener(_changeSupport);
    }

    public NewDisplayDescriptorControl() {
        // With no types there is nothing to select, and getType returns null.
        this(new Object[0]);
    }
    
    public void addChangeListener(ChangeListener l){
        _changeSupport.addChangeListener(l);
    }
    
    public void removeChangeListener(ChangeListener l){
        _changeSupport.removeChangeListener(l);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        _name = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        _displayName = new javax.swing.JTextField();
        _type = new javax.swing.JComboBox();

        // Label and field texts are looked up in the resource bundle by this class and a key.
        jLabel1.setText(org.openide.util.NbBundle.getMessage(NewDisplayDescriptorControl.class, "NewDisplayDescriptorControl.jLabel1.text")); // NOI18N

        _name.setText(org.openide.util.NbBundle.getMessage(NewDisplayDescriptorControl.class, "NewDisplayDescriptorControl._name.text")); // NOI18N

        jLabel2.setText(org.openide.util.NbBundle.getMessage(NewDisplayDescriptorControl.class, "NewDisplayDescriptorControl.jLabel2.text")); // NOI18N

        jLabel3.setText(org.openide.util.NbBundle.getMessage(NewDisplayDescriptorControl.class, "NewDisplayDescriptorControl.jLabel3.text")); // NOI18N

        _displayName.setText(org.openide.util.NbBundle.getMessage(NewDisplayDescriptorControl.class, "NewDisplayDescriptorControl._displayName.text")); // NOI18N

        // Placeholder strings, always replaced by the constructor's own model.
        _type.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        // Labels are right-aligned in one column. A 14-pixel gap separates them from the fields,
        // which prefer 170 pixels and grow with the panel.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel3)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addGap(14, 14, 14)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(_type, 0, 170, Short.MAX_VALUE)
                    .addComponent(_name, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(_displayName, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Rows for name, display name and type share a baseline and are separated by
        // unrelated-size gaps.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_name, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(_displayName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(_type, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Returns the raw text without trimming, so blank checks depend on the caller.
     */
    public String getPropertyName(){
        return _name.getText();
    }
    
    public void setPropertyName(String name){
        _name.setText(name);
    }
    
    public String getDisplayName(){
        return _displayName.getText();
    }
    
    public void setDisplayName(String displayName){
        _displayName.setText(displayName);
    }
    
    /**
     * Returns whatever object from the supplied array is selected, or null.
     */
    public Object getType(){
        return _type.getSelectedItem();
    }
    
    /**
     * The combo is not editable, so an object not found in the list (by equals) leaves the
     * selection unchanged. A change fires an action event that reaches the change listeners.
     */
    public void setType(Object type){
        _type.setSelectedItem(type);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField _displayName;
    private javax.swing.JTextField _name;
    private javax.swing.JComboBox _type;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    // End of variables declaration//GEN-END:variables
}
