package com.dalnono.elnero.seeds.ui.hub;

import com.dalnono.elnero.seeds.ui.HubFilterManager;

import java.awt.Font;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One tag type of the hub filters: its name over a check box a tag; checking a tag selects it in
 * the HubFilterManager.
 */
public class HubTagTypePanel extends JPanel {

    public HubTagTypePanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void setTags(String tagType, String displayName, Set<String> tags) {
        // Drops the earlier title and boxes, so setTags can be called again on the same panel.
        removeAll();
        JLabel title = new JLabel(displayName);
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        add(title);
        HubFilterManager filters = HubFilterManager.getInstance();
        // Boxes appear in the set's iteration order.
        for (String tag : tags) {
            // Each box starts in the manager's current state, so earlier selections show as
            // checked.
            JCheckBox box = new JCheckBox(tag, filters.isSelected(tagType, tag));
            box.setOpaque(false);
            // Each click writes straight through to the shared HubFilterManager.
            box.addActionListener(e -> filters.setSelected(tagType, tag, box.isSelected()));
            add(box);
        }
    }
}
