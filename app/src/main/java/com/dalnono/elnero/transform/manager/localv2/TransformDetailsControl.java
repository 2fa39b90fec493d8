/*
 * Provides a form for a transform's metadata: text fields for display name, description, ID and
 * author, plus combo boxes for the input entity and the set. Callers load the choices with
 * setEntities and setSets, then select items with setSelectedEntity and setTransformSet, and read
 * values back through the getters. Edits to the display name or ID, and actions on the entity
 * combo box, reach registered ChangeListeners through fireChange. Edits to the description, author
 * or set raise no change event. Other code in the package can also listen for focus on the display
 * name field.
 */
package com.dalnono.elnero.transform.manager.localv2;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.transform.descriptor.TransformSet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.openide.util.NbBundle;

class TransformDetailsControl extends JPanel {
    /**
     * Holds the ChangeListeners that fireChange notifies; it is created in the constructor right
     * after initComponents.
     */
    private EventListenerList _listeners;
    private JTextField _author;
    private JTextField _description;
    private JTextField _displayName;
    private JTextField _id;
    private JComboBox _inputEntity;
    private JComboBox _set;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;

    public TransformDetailsControl() {
        this.initComponents();
        // The document and action listeners are attached only after initComponents, so the default
        // texts loaded there do not call fireChange. This list also exists before any of those
        // listeners can fire.
        this._listeners = new EventListenerList();
        // Any insert, removal or attribute change to the display name notifies listeners,
        // including programmatic setTransformDisplayName calls, so one setText may produce more
        // than one event.
        this._displayName.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                TransformDetailsControl.this.fireChange();
            }

            public void removeUpdate(DocumentEvent event) {
                TransformDetailsControl.this.fireChange();
            }

            public void changedUpdate(DocumentEvent event) {
                TransformDetailsControl.this.fireChange();
            }
        });
        // The ID field is watched the same way, so setTransformID also notifies listeners.
        this._id.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                TransformDetailsControl.this.fireChange();
            }

            public void removeUpdate(DocumentEvent event) {
                TransformDetailsControl.this.fireChange();
            }

            public void changedUpdate(DocumentEvent event) {
                TransformDetailsControl.this.fireChange();
            }
        });
        // The combo box fires an action when setSelectedItem is called, so setSelectedEntity
        // notifies change listeners as well as user picks do.
        this._inputEntity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                TransformDetailsControl.this.fireChange();
            }
        });
    }

    public ListCellRenderer getEntityRenderer() {
        return this._inputEntity.getRenderer();
    }

    /**
     * Replaces the renderer that draws each ElneroEntitySpec entry in the entity list and its
     * closed display.
     */
    public void setEntityRenderer(ListCellRenderer renderer) {
        this._inputEntity.setRenderer(renderer);
    }

    /**
     * Builds one ChangeEvent with this panel as source and hands it to every registered listener
     * in turn. getListeners returns a fresh array, so a listener that adds another during dispatch
     * does not change the current loop.
     */
    private void fireChange() {
        ChangeEvent evt = new ChangeEvent(this);
        ChangeListener[] listeners = this._listeners.getListeners(ChangeListener.class);
        int count = listeners.length;

        for (int i = 0; i < count; ++i) {
            ChangeListener listener = listeners[i];
            listener.stateChanged(evt);
        }

    }

    /**
     * EventListenerList does not reject duplicates, so adding the same listener twice gets it
     * notified twice per change.
     */
    public void addChangeListener(ChangeListener listener) {
        this._listeners.add(ChangeListener.class, listener);
    }

    public void setTransformDisplayName(String displayName) {
        this._displayName.setText(displayName);
    }

    public void setTransformDescription(String description) {
        this._description.setText(description);
    }

    public String getTransformDisplayName() {
        return this._displayName.getText();
    }

    public String getTransformDescription() {
        return this._description.getText();
    }

    /**
     * The given string goes into the author field, and author edits notify no listeners.
     */
    public void setTransformAuthor(String displayName) {
        this._author.setText(displayName);
    }

    public String getTransformAuthor() {
        return this._author.getText();
    }

    public String getTransformID() {
        return this._id.getText();
    }

    public void setTransformID(String id) {
        this._id.setText(id);
    }

    /**
     * Returns null when the model is empty or nothing is selected. The cast holds because setSets
     * only ever installs TransformSet items.
     */
    public TransformSet getTransformSet() {
        return (TransformSet) this._set.getSelectedItem();
    }

    /**
     * On this non-editable combo box, an object not found in the current model leaves the
     * selection unchanged. Call setSets first.
     */
    public void setTransformSet(TransformSet set) {
        this._set.setSelectedItem(set);
    }

    /**
     * A new model built from a non-empty array selects its first element, discarding any earlier
     * selection. With an empty array, getTransformSet returns null.
     */
    public void setSets(TransformSet[] sets) {
        this._set.setModel(new DefaultComboBoxModel<TransformSet>(sets));
    }

    /**
     * As with setSets, this replaces the whole model and selects the first entity, so
     * setSelectedEntity must come afterwards to take effect.
     */
    public void setEntities(ElneroEntitySpec[] entities) {
        this._inputEntity.setModel(new DefaultComboBoxModel<ElneroEntitySpec>(entities));
    }

    public void setSelectedEntity(ElneroEntitySpec input) {
        this._inputEntity.setSelectedItem(input);
    }

    public ElneroEntitySpec getSelectedEntity() {
        // Returns null when no entity is loaded. Items come from setEntities, which keeps the cast
        // valid.
        return (ElneroEntitySpec) this._inputEntity.getSelectedItem();
    }

    /**
     * Creates every field before the constructor uses them and loads label and default field texts
     * from the bundle by key, so changing wording means editing the bundle, not this code.
     */
    private void initComponents() {
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this._displayName = new JTextField();
        this.jLabel3 = new JLabel();
        this.jLabel4 = new JLabel();
        this.jLabel5 = new JLabel();
        this._description = new JTextField();
        this._inputEntity = new JComboBox();
        this.jLabel6 = new JLabel();
        this._author = new JTextField();
        this._id = new JTextField();
        this.jLabel7 = new JLabel();
        this.jLabel8 = new JLabel();
        this._set = new JComboBox();
        this.setName("Details");
        this.jLabel1.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl.jLabel1.text"));
        this.jLabel2.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl.jLabel2.text"));
        this._displayName.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl._displayName.text"));
        // Pressing Enter in the display name field reaches an empty handler and changes nothing.
        this._displayName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TransformDetailsControl.this._displayNameActionPerformed(evt);
            }
        });
        this.jLabel3.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl.jLabel3.text"));
        this.jLabel4.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl.jLabel4.text"));
        this.jLabel5.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl.jLabel5.text"));
        this._description.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl._description.text"));
        this.jLabel6.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl.jLabel6.text"));
        this._author.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl._author.text"));
        this._id.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl._id.text"));
        this.jLabel7.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl.jLabel7.text"));
        this.jLabel8.setText(NbBundle.getMessage(TransformDetailsControl.class, "TransformDetailsControl.jLabel8.text"));
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the label column is right-aligned and sits 18 px before the field column.
        // The four text fields start at 304 px and grow with the panel. The two combo boxes share
        // one width (entity preferred at 180) and are followed by a gap that starts at 124 px and
        // absorbs extra width.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(10, 10, 10).addComponent(this.jLabel1)).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.jLabel3)).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.TRAILING).addComponent(this.jLabel4).addComponent(this.jLabel2).addComponent(this.jLabel7).addComponent(this.jLabel6).addComponent(this.jLabel5).addComponent(this.jLabel8)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this._author, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE).addComponent(this._id, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE).addComponent(this._description, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE).addComponent(this._displayName, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.TRAILING, false).addComponent(this._set, Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this._inputEntity, Alignment.LEADING, 0, 180, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.RELATED, 124, Short.MAX_VALUE))))).addContainerGap()));
        // Vertically, each label sits on its field's baseline. There are fixed 27 px gaps below
        // the heading, 9 px gaps before ID and before entity, and a 70 px gap at the bottom. Input
        // heights stay at their preferred size.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.jLabel1).addGap(27, 27, 27).addGroup(layout.createParallelGroup(Alignment.TRAILING).addComponent(this.jLabel3).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this._displayName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel2))).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this._description, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel4)).addGap(9, 9, 9).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this._id, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel7)).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this._author, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel6)).addGap(9, 9, 9).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this._inputEntity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel5, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.jLabel8).addComponent(this._set, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(70, 70, 70)));
    }

    private void _displayNameActionPerformed(ActionEvent evt) {
    }

    /**
     * Focus events go straight to the given listener on the display name field, separately from
     * fireChange.
     */
    void addDisplayNameFocusListener(FocusListener l) {
        this._displayName.addFocusListener(l);
    }
}
