/*
 * Swing panel that collects a property's display name, unique name and data type, with small gray
 * hint labels under each input. The constructor builds the widgets, then hooks one shared
 * ChangeEventPropagator to both text documents and to the combo box, so listeners added through
 * addChangeListener hear about any edit. Callers load the type list with setDataTypes before
 * selecting or reading a type. The getters and setters read and write the widgets directly and
 * keep no separate copy of the values.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.TypeDescriptor;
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
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

public class AddPropertyForm extends JPanel
{
    /**
     * Built with this panel as the event source and used both as a DocumentListener and as an
     * ActionListener. It is a field initializer, so it already exists when the constructor body
     * registers it.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);

    /** Creates new form AddPropertyForm */
    public AddPropertyForm()
    {
        // Must come first because every widget field is still null until initComponents creates
        // it. It also means the initial texts set there fire no change events, since no listener
        // is attached yet.
        initComponents();

        setName ("Main Property");
        // Listening on the Document rather than the field also reports programmatic setText calls,
        // such as those from setDisplayName and setUniqueName, as well as typing.
        _id.getDocument().addDocumentListener(_changeSupport);
        _displayName.getDocument().addDocumentListener(_changeSupport);
        _types.addActionListener(_changeSupport);
    }
    
    /**
     * Only the display-name field exposes focus events; the id field and the type list do not.
     */
    public void addDisplayNameFocusListener(FocusListener listener)
    {
        _displayName.addFocusListener(listener);
    }
    
    public void removeDisplayNameFocusListener(FocusListener listener)
    {
        _displayName.removeFocusListener(listener);
    }

    public void addChangeListener (ChangeListener l)
    {
        _changeSupport.addChangeListener(l);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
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

        // Every visible string is looked up by key in the resource bundle for this class's
        // package, so changing wording means editing the bundle, not this code.
        jPanel3.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm.jPanel3.border.title"))); // NOI18N

        jLabel1.setText(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm.jLabel1.text")); // NOI18N

        _displayName.setText(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm._displayName.text")); // NOI18N

        _id.setText(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm._id.text")); // NOI18N

        jLabel4.setText(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm.jLabel4.text")); // NOI18N

        // Hint labels are drawn two points smaller than the default label font and in gray. For
        // example, a 12-point base font gives a 10-point hint.
        jLabel6.setFont(jLabel6.getFont().deriveFont(jLabel6.getFont().getSize()-2f));
        jLabel6.setForeground(new Color(153, 153, 153));
        jLabel6.setText(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm.jLabel6.text")); // NOI18N

        jLabel7.setFont(jLabel7.getFont().deriveFont(jLabel7.getFont().getSize()-2f));
        jLabel7.setForeground(new Color(153, 153, 153));
        jLabel7.setText(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm.jLabel7.text")); // NOI18N

        jLabel3.setText(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm.jLabel3.text")); // NOI18N

        jLabel9.setFont(jLabel9.getFont().deriveFont(jLabel9.getFont().getSize()-2f));
        jLabel9.setForeground(new Color(153, 153, 153));
        jLabel9.setText(NbBundle.getMessage(AddPropertyForm.class, "AddPropertyForm.jLabel9.text")); // NOI18N

        // This model is replaced wholesale whenever setDataTypes installs a new one.
        _types.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Labels sit in a right-aligned column, followed by an 18-pixel gap and then the input
        // column. The display-name field prefers 278 pixels and can stretch. The false flag keeps
        // that column from growing past its components.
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
        // Each input is baseline-aligned with its label, and its hint follows directly below. Gaps
        // of 19 and 18 pixels separate the rows. The flexible top gap takes up any extra height.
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

        // The titled inner panel is kept at its preferred size, and the trailing container gap
        // absorbs extra width.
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
    
    
    // Variables declaration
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
    // End of variables declaration

    public void setDataTypes(TypeDescriptor[] typeDescriptors)
    {
        // A DefaultComboBoxModel built from a non-empty array selects its first element. Clearing
        // the selection afterwards means no type is preselected, so getDataType returns null until
        // something is chosen.
        _types.setModel(new DefaultComboBoxModel(typeDescriptors));
        _types.setSelectedItem(null);
    }

    public void setDataType(TypeDescriptor type)
    {
        // Because the combo box is not editable, a type that is not in the current list leaves the
        // selection unchanged. Passing null clears the selection.
        _types.setSelectedItem(type);
    }

    public TypeDescriptor getDataType()
    {
        // The cast relies on the model holding TypeDescriptor items, as setDataTypes installs.
        return (TypeDescriptor) _types.getSelectedItem();
    }

    public String getDisplayName()
    {
        // Returns the raw field text untrimmed, which is an empty string when the field is blank.
        return _displayName.getText();
    }
    
    public String getUniqueName()
    {
        return _id.getText();
    }
    
    public void setDisplayName (String name)
    {
        // The resulting document events reach listeners registered with addChangeListener.
        _displayName.setText(name);
    }

    public void setUniqueName(String name)
    {
        _id.setText(name);
    }
}
