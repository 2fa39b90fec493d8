package com.dalnono.elnero.transform.finder.options;

import com.dalnono.elnero.discovery.DiscoveryMergingRules.EntityRule;
import com.dalnono.elnero.discovery.DiscoveryMergingRules.IconRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses what discovery does with entity types and icons that are already installed.
 */
class DiscoveryMergingControl extends JPanel {
    private final JComboBox<EntityRule> _entityRule = new JComboBox<>(EntityRule.values());
    private final JComboBox<IconRule> _iconRule = new JComboBox<>(IconRule.values());

    DiscoveryMergingControl() {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // One set of constraints is reused for every add. gridx stays RELATIVE, so each add lands
        // to the right of the last one in its row.
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 4, 4);
        add(new JLabel("Discovered entities that exist already:"), c);
        add(_entityRule, c);
        // Moves the following adds to the next row.
        c.gridy = 1;
        add(new JLabel("Discovered icons that exist already:"), c);
        add(_iconRule, c);
        c.gridy = 2;
        c.weightx = 1;
        c.weighty = 1;
        // An empty label with weight takes up the spare space, keeping the rows at the top left.
        add(new JLabel(), c);
    }

    EntityRule getEntityRule() {
        return (EntityRule) _entityRule.getSelectedItem();
    }

    void setEntityRule(EntityRule rule) {
        // In a combo box that is not editable, a rule missing from its list leaves the selection
        // unchanged.
        _entityRule.setSelectedItem(rule);
    }

    IconRule getIconRule() {
        return (IconRule) _iconRule.getSelectedItem();
    }

    void setIconRule(IconRule rule) {
        _iconRule.setSelectedItem(rule);
    }
}
