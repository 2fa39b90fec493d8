/*
 * Swing panel for the machine-choice step. A radio-button list of machines fills the centre, and a
 * lower panel holds two check boxes tied to the RunActions settings for showing on startup and on
 * an empty-graph click. Callers supply items through setItems, read and set the chosen item, and
 * listen for selection changes, and all of these pass straight to the list.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.util.ui.CheckListItem;
import com.dalnono.elnero.util.ui.RadioButtonList;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

/**
 * Allow selection of a machine.
 */
public class MachineSelectionControl extends JPanel {
    private final RadioButtonList _list;
    private JPanel jPanel1;
    private JCheckBox _showOnStartCheckBox;
    private JCheckBox _showOnEmptyClickCheckBox;

    public MachineSelectionControl() {
        // initComponents must run first because it installs the BorderLayout that the CENTER
        // constraint below relies on, and it creates the check boxes used next.
        initComponents();
        
        _list = new RadioButtonList();
        add(_list, BorderLayout.CENTER);
        _list.setPreferredSize(new Dimension(220, 200));

        // With the flag fixed at false, the else branch runs and hides both check boxes. In the
        // other branch each box would be loaded from RunActions and every change written back.
        boolean enableAnnoyingActions = false;
        if(enableAnnoyingActions) {
            _showOnStartCheckBox.setSelected(RunActions.isShowOnStartup());
            _showOnStartCheckBox.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    RunActions.setShowOnStartup(_showOnStartCheckBox.isSelected());
                }
            });

            _showOnEmptyClickCheckBox.setSelected(RunActions.isShowOnEmptyGraphClick());
            _showOnEmptyClickCheckBox.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    RunActions.setShowOnEmptyGraphClick(_showOnEmptyClickCheckBox.isSelected());
                }
            });
        }
        else{
            _showOnStartCheckBox.setVisible(false);
            _showOnEmptyClickCheckBox.setVisible(false);
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        _showOnStartCheckBox = new JCheckBox();
        _showOnEmptyClickCheckBox = new JCheckBox();

        // Sets an empty border of 5 pixels on the top, left and right, with none at the bottom.
        // The layout leaves a 10-pixel vertical gap between the list and the check-box panel.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        setLayout(new BorderLayout(0, 10));

        jPanel1.setLayout(new BorderLayout());

        _showOnStartCheckBox.setText(NbBundle.getMessage(MachineSelectionControl.class, "MachineSelectionControl._showOnStartCheckBox.text")); // NOI18N
        jPanel1.add(_showOnStartCheckBox, BorderLayout.NORTH);

        _showOnEmptyClickCheckBox.setText(NbBundle.getMessage(MachineSelectionControl.class, "MachineSelectionControl._showOnEmptyClickCheckBox.text")); // NOI18N
        jPanel1.add(_showOnEmptyClickCheckBox, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.SOUTH);
    }

    public void addChangeListener(ChangeListener listener){
        _list.addChangeListener(listener);
    }

    public void setItems(CheckListItem[] items){
        _list.setListItems(items);
    }

    public CheckListItem getSelectedItem(){
        return _list.getSelectedItem();
    }

    public void setSelectedItem(CheckListItem cli) {
       _list.setSelectedItem(cli);
    }
}
