/*
 * A Swing panel with one check box that turns entity property labels on or off for the graph type
 * of the topmost graph editor. The box starts disabled. update() syncs it whenever the editor
 * registry reports a new topmost editor or the graph-type propagator fires: it enables the box
 * only when a type can be found and loads the stored setting for that type. User clicks go the
 * other way, through itemStateChanged into EntityPropertyLabelSettings, for the type current at
 * that moment.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphType;
import com.dalnono.elnero.ui.graph.GraphTypeChangePropagator;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.view2d.labels.EntityPropertyLabelSettings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.windows.TopComponent;

/**
 *
 * PaneL for additional label options
 */
public class AdditionalLabelsPanel extends JPanel implements ItemListener {
    /**
     * Created in addComponents, which the constructor calls before it registers any listener, so
     * the listeners never see it as null.
     */
    private JCheckBox _checkBoxShowLabels = null;

    /**
     * Default constructor. Creates and adds all controls.
     */
    public AdditionalLabelsPanel() {
        addComponents();
        // Both listeners only call update(); the constructor itself never calls it, so the box
        // stays disabled until the first event arrives.
        GraphEditorRegistry.getDefault().addPropertyChangeListener(new GraphListener());
        GraphTypeChangePropagator.get().addChangeListener(new GraphTypeListener());
    }
    
    private void addComponents() {
        setLayout(new BorderLayout());
        setOpaque(false);
        setAlignmentX(0.0f);
        setAlignmentY(0.5f);

        _checkBoxShowLabels = new JCheckBox("<html>Show<br>Usernames</html>", true);
        _checkBoxShowLabels.setToolTipText("Show/hide the collaboration usernames of entities.");
        _checkBoxShowLabels.setOpaque(false);
        _checkBoxShowLabels.addItemListener(this);
        // Takes the default check box font from a throwaway instance and forces it to plain
        // weight.
        _checkBoxShowLabels.setFont(new JCheckBox().getFont().deriveFont(Font.PLAIN));
        _checkBoxShowLabels.setForeground(UIManager.getLookAndFeelDefaults().getColor("ribbon-button-text-color"));
        // Stays disabled until update() finds a topmost graph whose type it can resolve.
        _checkBoxShowLabels.setEnabled(false);
       
        add(_checkBoxShowLabels);
    }

    /**
     *  React to a click on a check box.
     * @param e
     */
    public void itemStateChanged(ItemEvent e) {
        Object item = e.getItem();
        // Compared by identity; this panel registers itself as a listener only on this one box.
        if(item == _checkBoxShowLabels){
            String topGraphType = getTopGraphType();
            // With no topmost graph the click changes the box but is not stored anywhere.
            if (topGraphType != null) {
                EntityPropertyLabelSettings.setShowPropertyLabels(topGraphType, _checkBoxShowLabels.isSelected());
            }
        } 
    }

     /**
      * Returns null when no graph editor is topmost or its lookup holds no GraphDataObject;
      * otherwise the result of GraphType.getType is returned.
      */
     private String getTopGraphType() {
        String type = null;
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        if (topmost != null) {
            GraphDataObject gdo = topmost.getLookup().lookup(GraphDataObject.class);
            if (gdo != null) {
                type = GraphType.getType(gdo);
            }
        }
        return type;
    }
    
    private void update(){
        String topGraphType = getTopGraphType();
        _checkBoxShowLabels.setEnabled(topGraphType != null);
        if (topGraphType != null) {
            boolean selected = EntityPropertyLabelSettings.isShowPropertyLabels(topGraphType);
            // setSelected fires itemStateChanged when the state changes, which writes the value
            // just read back to the settings for the same type.
            _checkBoxShowLabels.setSelected(selected);
        } 
    }

    private class GraphListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only a change of the topmost editor matters; other registry properties are ignored.
            if ("topmost".equals(evt.getPropertyName())) {
                AdditionalLabelsPanel.this.update();
            }
        }
    }

    private class GraphTypeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Reacts to any graph type change without checking which graph changed, and simply
            // reads the topmost one again.
            AdditionalLabelsPanel.this.update();
        }
        
    }
}
