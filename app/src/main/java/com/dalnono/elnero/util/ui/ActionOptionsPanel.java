package com.dalnono.elnero.util.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.util.lookup.Lookups;

/**
 * One radio button per action registered in a layer folder; the first is selected at the start.
 */
public class ActionOptionsPanel extends JPanel {

    /**
     * The two lists run in parallel: the button at index i stands for the action at index i.
     */
    private final List<Action> _actions = new ArrayList<>();
    private final List<JRadioButton> _buttons = new ArrayList<>();

    public ActionOptionsPanel(String folder) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        ButtonGroup group = new ButtonGroup();
        // Buttons follow the order in which the folder's lookup returns the actions.
        for (Action action : Lookups.forPath(folder).lookupAll(Action.class)) {
            JRadioButton button = new JRadioButton((String) action.getValue(Action.NAME));
            button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
            button.setOpaque(false);
            group.add(button);
            add(button);
            _actions.add(action);
            _buttons.add(button);
        }
        if (!_buttons.isEmpty()) {
            // getSelected returns the first action until the user picks another. With an empty
            // folder it returns null.
            _buttons.get(0).setSelected(true);
        }
    }

    /**
     * The action of the selected button, or null when the folder holds none.
     */
    public Action getSelected() {
        for (int i = 0; i < _buttons.size(); i++) {
            if (_buttons.get(i).isSelected()) {
                return _actions.get(i);
            }
        }
        return null;
    }
}
