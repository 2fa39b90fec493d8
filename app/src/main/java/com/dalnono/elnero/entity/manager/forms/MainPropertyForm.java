/*
 * Swing panel for entering a main property: display name, description, unique id, data type,
 * sample value and default value, plus a pair of radio buttons choosing between inheriting the
 * property and creating a custom one. The constructor wires every input into one
 * ChangeEventPropagator, so an edit in any field reaches the listeners registered through
 * addChangeListener. Two internal listeners keep the panel consistent: choosing a type retargets
 * both value editors to that type, and a radio change enables or disables all entry fields.
 * Callers fill the type list with setDataTypes before selecting a type, then read the entered data
 * back through the getters.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.controls.ObjectEditor;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

public class MainPropertyForm extends JPanel
{
    /**
     * Receives document, action and change events from every input and passes them on to the
     * listeners added through addChangeListener, so outside code needs only one registration to
     * hear about any edit.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    private JRadioButton _customPropertyRadioButton;
    /**
     * Editor for the default value; updateValueControls resets the type it edits whenever the type
     * selection changes.
     */
    private ObjectEditor _defaultValueControl;
    private JLabel _defaultValueLabel;
    private JTextField _description;
    private JTextField _displayName;
    private JTextField _id;
    private JRadioButton _inheritPropertyRadioButton;
    /**
     * Editor for the sample value; it is retargeted together with the default value editor.
     */
    private ObjectEditor _sampleValueControl;
    private JLabel _sampleValueLabel;
    /**
     * Type selector; after setDataTypes its items are TypeDescriptor objects, which is what
     * getDataType casts the selection to.
     */
    private JComboBox _types;
    /**
     * Groups the two radio buttons so that selecting one deselects the other, which lets
     * isCreateCustomProperty decide the choice by reading the custom button alone.
     */
    private ButtonGroup buttonGroup1;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel3;

    public MainPropertyForm()
    {
        // Must run before any listener is attached below, because initComponents is what creates
        // the fields.
        this.initComponents();
        this.setName("Main Property");

        // Listening on the documents means both typing and setText calls count as changes.
        this._description.getDocument().addDocumentListener(this._changeSupport);
        this._id.getDocument().addDocumentListener(this._changeSupport);
        this._displayName.getDocument().addDocumentListener(this._changeSupport);
        this._types.addActionListener(this._changeSupport);
        // Both change and action events are forwarded from each value editor, so an edit is
        // reported whichever of the two kinds the editor fires.
        this._sampleValueControl.addChangeListener(this._changeSupport);
        this._sampleValueControl.addActionListener(this._changeSupport);
        this._defaultValueControl.addChangeListener(this._changeSupport);
        this._defaultValueControl.addActionListener(this._changeSupport);

        // Kept separate from the propagator because a new type selection must also retarget the
        // value editors, so that they edit values of that type.
        this._types.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                MainPropertyForm.this.updateValueControls();
            }
        });
        // Radio toggles are reported as changes too, since they decide whether the custom fields
        // are used at all.
        this._inheritPropertyRadioButton.addChangeListener(this._changeSupport);
        this._customPropertyRadioButton.addChangeListener(this._changeSupport);

        // One listener shared by both buttons; whichever button changes, enablement is recomputed
        // from the custom button alone, so extra firings are harmless.
        ChangeListener radioChangeListener = new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                MainPropertyForm.this.updateCustomPropertyControls();
            }
        };

        this._inheritPropertyRadioButton.addChangeListener(radioChangeListener);
        this._customPropertyRadioButton.addChangeListener(radioChangeListener);
    }

    /**
     * Lets a caller react when the display name field loses focus; the controller uses this to
     * fill in a unique name derived from the display name.
     */
    public void addDisplayNameFocusListener(FocusListener listener)
    {
        this._displayName.addFocusListener(listener);
    }

    public void removeDisplayNameFocusListener(FocusListener listener)
    {
        this._displayName.removeFocusListener(listener);
    }

    /**
     * Retargets both value editors to the selected type's class. A null selection, as right after
     * setDataTypes, leaves the editors as they are. An UnsupportedEditorException is caught and
     * dropped; if it comes from the default value editor, the sample editor has already been
     * switched.
     */
    private void updateValueControls()
    {
        TypeDescriptor typeDescriptor = getDataType();
        if (typeDescriptor != null)
            try
            {
                this._sampleValueControl.setDataType(typeDescriptor.getType());
                this._defaultValueControl.setDataType(typeDescriptor.getType());
            }
            catch (UnsupportedEditorException localUnsupportedEditorException)
            {
            }
    }

    public void addChangeListener(ChangeListener listener)
    {
        this._changeSupport.addChangeListener(listener);
    }

    /**
     * Builds all child components and two GroupLayouts: an inner titled panel holding labels and
     * fields in two columns, and the outer panel stacking the inherit button, the custom button
     * and that inner panel. Every text comes from the NbBundle resources of this class.
     */
    private void initComponents()
    {
        this.buttonGroup1 = new ButtonGroup();
        this.jPanel3 = new JPanel();
        this.jLabel2 = new JLabel();
        this._description = new JTextField();
        this.jLabel1 = new JLabel();
        this._displayName = new JTextField();
        this._id = new JTextField();
        this.jLabel4 = new JLabel();
        this.jLabel6 = new JLabel();
        this.jLabel7 = new JLabel();
        this.jLabel8 = new JLabel();
        this.jLabel3 = new JLabel();
        this.jLabel9 = new JLabel();
        this._types = new JComboBox();
        this._sampleValueControl = new ObjectEditor();
        this.jLabel10 = new JLabel();
        this.jLabel11 = new JLabel();
        this._defaultValueControl = new ObjectEditor();
        this._sampleValueLabel = new JLabel();
        this._defaultValueLabel = new JLabel();
        this._inheritPropertyRadioButton = new JRadioButton();
        this._customPropertyRadioButton = new JRadioButton();

        this.jPanel3.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jPanel3.border.title")));

        this.jLabel2.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel2.text"));

        this._description.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._description.text"));

        this.jLabel1.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel1.text"));

        this._displayName.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._displayName.text"));

        this._id.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._id.text"));

        this.jLabel4.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel4.text"));

        // Hint labels get a font 2 points smaller than the one they inherit and a grey colour of
        // (153, 153, 153); each hint label below gets the same treatment.
        this.jLabel6.setFont(this.jLabel6.getFont().deriveFont(this.jLabel6.getFont().getSize() - 2.0F));
        this.jLabel6.setForeground(new Color(153, 153, 153));
        this.jLabel6.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel6.text"));

        this.jLabel7.setFont(this.jLabel7.getFont().deriveFont(this.jLabel7.getFont().getSize() - 2.0F));
        this.jLabel7.setForeground(new Color(153, 153, 153));
        this.jLabel7.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel7.text"));

        this.jLabel8.setFont(this.jLabel8.getFont().deriveFont(this.jLabel8.getFont().getSize() - 2.0F));
        this.jLabel8.setForeground(new Color(153, 153, 153));
        this.jLabel8.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel8.text"));

        this.jLabel3.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel3.text"));

        this.jLabel9.setFont(this.jLabel9.getFont().deriveFont(this.jLabel9.getFont().getSize() - 2.0F));
        this.jLabel9.setForeground(new Color(153, 153, 153));
        this.jLabel9.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel9.text"));

        this._types.setModel(new DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        this.jLabel10.setFont(this.jLabel10.getFont().deriveFont(this.jLabel10.getFont().getSize() - 2.0F));
        this.jLabel10.setForeground(new Color(153, 153, 153));
        this.jLabel10.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel10.text"));

        this.jLabel11.setFont(this.jLabel11.getFont().deriveFont(this.jLabel11.getFont().getSize() - 2.0F));
        this.jLabel11.setForeground(new Color(153, 153, 153));
        this.jLabel11.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm.jLabel11.text"));

        // Tabbing out of the default value editor moves on to the inherit radio button, and from
        // there to the custom button, even though both buttons sit above the inner panel.
        this._defaultValueControl.setNextFocusableComponent(this._inheritPropertyRadioButton);

        this._sampleValueLabel.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._sampleValueLabel.text"));

        this._defaultValueLabel.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._defaultValueLabel.text"));

        GroupLayout jPanel3Layout = new GroupLayout(this.jPanel3);
        this.jPanel3.setLayout(jPanel3Layout);
        // Horizontally: labels fill a left column, an 18-pixel gap follows, then fields and hint
        // labels share a right column in which the editors, the type selector and the display name
        // prefer 394 pixels and can stretch.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup().addContainerGap().addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(this.jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jLabel3, GroupLayout.Alignment.TRAILING).addComponent(this.jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.jLabel2, GroupLayout.Alignment.TRAILING).addComponent(this._sampleValueLabel, GroupLayout.Alignment.TRAILING).addComponent(this._defaultValueLabel, GroupLayout.Alignment.TRAILING)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, GroupLayout.PREFERRED_SIZE).addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jLabel11).addComponent(this.jLabel9).addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jLabel6).addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(this._id, GroupLayout.Alignment.TRAILING).addComponent(this._description, GroupLayout.Alignment.TRAILING).addComponent(this.jLabel7).addComponent(this.jLabel8))).addComponent(this.jLabel10).addComponent(this._sampleValueControl, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE).addComponent(this._types, 0, 394, Short.MAX_VALUE).addComponent(this._defaultValueControl, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE).addComponent(this._displayName, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)).addContainerGap()));

        // Vertically: each label is baseline-aligned with its field and followed by its hint
        // label; the two value editors are fixed at 31 pixels high, with an 18-pixel gap between
        // the sample and default rows.
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addContainerGap().addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel1).addComponent(this._displayName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jLabel7).addGap(12, 12, 12).addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this._description, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jLabel8).addGap(12, 12, 12).addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this._id, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel4)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jLabel6).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.jLabel3).addComponent(this._types, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jLabel9).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addComponent(this._sampleValueControl, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jLabel10)).addComponent(this._sampleValueLabel)).addGap(18, 18, 18).addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addComponent(this._defaultValueControl, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jLabel11)).addComponent(this._defaultValueLabel)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        this.buttonGroup1.add(this._inheritPropertyRadioButton);
        this._inheritPropertyRadioButton.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._inheritPropertyRadioButton.text"));
        this._inheritPropertyRadioButton.setNextFocusableComponent(this._customPropertyRadioButton);

        this.buttonGroup1.add(this._customPropertyRadioButton);
        this._customPropertyRadioButton.setText(NbBundle.getMessage(MainPropertyForm.class, "MainPropertyForm._customPropertyRadioButton.text"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Outer layout: both radio buttons and the inner panel share one leading column, and the
        // inner panel stretches to the full width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this._customPropertyRadioButton).addComponent(this._inheritPropertyRadioButton).addComponent(this.jPanel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        // The inherit button is on top, the custom button below it, then the inner panel; the
        // bottom gap is at least 25 pixels and takes up any extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this._inheritPropertyRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this._customPropertyRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(25, Short.MAX_VALUE)));
    }

    /**
     * Replaces the whole list. DefaultComboBoxModel selects its first element when built from an
     * array, so the selection is cleared right after; no type is chosen and getDataType returns
     * null until setDataType is called.
     */
    public void setDataTypes(TypeDescriptor[] dataTypes)
    {
        this._types.setModel(new DefaultComboBoxModel(dataTypes));
        this._types.setSelectedItem(null);
    }

    /**
     * A non-editable combo box ignores an item that is not in its list and keeps the previous
     * selection; a real change fires the action listeners, which retarget the value editors.
     */
    public void setDataType(TypeDescriptor dataType)
    {
        this._types.setSelectedItem(dataType);
    }

    public TypeDescriptor getDataType()
    {
        // Returns null when nothing is selected; the cast relies on the model having been
        // installed by setDataTypes.
        return (TypeDescriptor) this._types.getSelectedItem();
    }

    public String getDisplayName()
    {
        return this._displayName.getText();
    }

    public String getUniqueName()
    {
        return this._id.getText();
    }

    public String getDescription()
    {
        return this._description.getText();
    }

    public void setDisplayName(String name)
    {
        this._displayName.setText(name);
        // Focusing the field here means that a later focus loss triggers the listeners added
        // through addDisplayNameFocusListener.
        this._displayName.requestFocusInWindow();
    }

    public void setUniqueName(String name)
    {
        this._id.setText(name);
    }

    public void setDescription(String description)
    {
        this._description.setText(description);
    }

    public void setDefaultValue(Object val)
    {
        this._defaultValueControl.setValue(val);
    }

    public Object getDefaultValue()
    {
        return this._defaultValueControl.getValue();
    }

    public boolean isDefaultValueEmpty()
    {
        // The editor decides what counts as empty; this is not a null check on getDefaultValue.
        return this._defaultValueControl.isEmpty();
    }

    public void setSampleValue(Object val)
    {
        this._sampleValueControl.setValue(val);
    }

    public Object getSampleValue()
    {
        return this._sampleValueControl.getValue();
    }

    public boolean isSampleValueEmpty()
    {
        return this._sampleValueControl.isEmpty();
    }

    public void setCreateCustomProperty(boolean val)
    {
        if (val)
            this._customPropertyRadioButton.setSelected(true);
        else
            this._inheritPropertyRadioButton.setSelected(true);
        // The explicit update is needed because setSelected on a button that is already selected
        // changes nothing and fires no change event, which would leave field enablement out of
        // step with the buttons.
        updateCustomPropertyControls();
    }

    public boolean isCreateCustomProperty()
    {
        // False covers both the inherit button being selected and neither button being selected.
        return this._customPropertyRadioButton.isSelected();
    }

    public void setInheritPropertyEnabled(boolean val)
    {
        // The controller passes false here when no inherited spec exists, so the inherit choice
        // cannot be picked.
        this._inheritPropertyRadioButton.setEnabled(val);
        if (val)
            this._customPropertyRadioButton.setSelected(true);
    }

    private void updateCustomPropertyControls()
    {
        // Every entry field follows the custom button: enabled while a custom property is being
        // created, disabled while inheriting or when neither button is selected.
        boolean customProperty = this._customPropertyRadioButton.isSelected();
        this._displayName.setEnabled(customProperty);
        this._description.setEnabled(customProperty);
        this._id.setEnabled(customProperty);
        this._types.setEnabled(customProperty);
        this._sampleValueControl.setEnabled(customProperty);
        this._defaultValueControl.setEnabled(customProperty);
    }
}
