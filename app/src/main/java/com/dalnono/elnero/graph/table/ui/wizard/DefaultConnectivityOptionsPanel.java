package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.io.links.ConnectivityOptions;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One choice per connectivity option. A saved mapping keeps its own links, so it starts on
 * manual.
 */
public class DefaultConnectivityOptionsPanel extends JPanel
{
    /**
     * One button per option added below. The group keeps at most one of them selected.
     */
    private final Map<ConnectivityOptions, JRadioButton> _buttons = new EnumMap<>(ConnectivityOptions.class);
    private final JLabel _note = new JLabel("The saved mapping's links are kept with \"Manual\".");

    public DefaultConnectivityOptionsPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        ButtonGroup group = new ButtonGroup();
        add(ConnectivityOptions.SEQUENTIAL, "Sequential: each entity links to the next one in column order", group);
        add(ConnectivityOptions.TREE, "Tree: the first entity links to every other entity", group);
        add(ConnectivityOptions.SEQUENTIAL_TREE, "Each pair once: every entity links to each entity after it", group);
        add(ConnectivityOptions.FULLY_MESHED, "Fully meshed: every entity links to every other entity both ways", group);
        add(ConnectivityOptions.MANUAL, "Manual: no links are made; draw them in the connectivity tabs", group);
        // Added last, under the choices. setIsNewMapping shows it only for saved mappings.
        add(_note);
    }

    private void add(ConnectivityOptions option, String text, ButtonGroup group)
    {
        JRadioButton button = new JRadioButton(text);
        group.add(button);
        _buttons.put(option, button);
        add(button);
    }

    public void setIsNewMapping(boolean isNew)
    {
        _note.setVisible(!isNew);
        if(!isNew)
        {
            // A saved mapping switches to manual so its links are kept. A new one keeps the
            // current choice.
            setDefaultConnectivityOption(ConnectivityOptions.MANUAL);
        }
    }

    public void setDefaultConnectivityOption(ConnectivityOptions option)
    {
        // Only the five options added in the constructor have buttons. Any other throws
        // NullPointerException.
        _buttons.get(option).setSelected(true);
    }

    public ConnectivityOptions getDefaultConnectivityOption()
    {
        for(Map.Entry<ConnectivityOptions, JRadioButton> e : _buttons.entrySet())
        {
            if(e.getValue().isSelected())
            {
                return e.getKey();
            }
        }
        // Until an option is set nothing is selected, and that reads as manual.
        return ConnectivityOptions.MANUAL;
    }
}
