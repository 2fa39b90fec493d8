package com.elnero.cloud.ui.open;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Asks for the ID of the cloud graph to open: typed in, or picked from the recently opened cloud
 * graphs, which the list shows with their names.
 */
class OpenFromCloudPanel extends JPanel {
    private final JComboBox<String> cloudGraphIdComboBox = new JComboBox<>();
    private String[] cloudGraphIds = new String[0];
    private String[] cloudGraphNames = new String[0];

    OpenFromCloudPanel() {
        super(new BorderLayout(6, 6));
        setName("Open From Cloud");
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Editable so an ID not among the recent ones can be typed; the editor holds the bare ID,
        // the renderer only changes how list rows look.
        cloudGraphIdComboBox.setEditable(true);
        // Rows show "name (id)": ID "g42" named "Report" shows as "Report (g42)", while the item
        // stays "g42".
        cloudGraphIdComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, getDisplayText(value), index, isSelected, cellHasFocus);
            }
        });
        JLabel label = new JLabel("Cloud Graph ID:");
        label.setLabelFor(cloudGraphIdComboBox);
        add(label, BorderLayout.WEST);
        add(cloudGraphIdComboBox, BorderLayout.CENTER);
    }

    /**
     * The names run parallel to the IDs; an ID without a name is shown on its own.
     */
    void setCloudGraphs(String[] ids, String[] names) {
        // Null arrays count as empty, so the renderer's loop needs no null checks.
        cloudGraphIds = ids != null ? ids : new String[0];
        cloudGraphNames = names != null ? names : new String[0];
        cloudGraphIdComboBox.removeAllItems();
        for (String id : cloudGraphIds) {
            cloudGraphIdComboBox.addItem(id);
        }
        // Clears the editor, so no recent graph is preselected.
        cloudGraphIdComboBox.setSelectedItem("");
    }

    /**
     * The ID as typed or picked, trimmed; null when nothing was entered.
     */
    String getCloudGraphId() {
        // The editor rather than the selected item, so text typed but not committed is read too.
        Object item = cloudGraphIdComboBox.getEditor().getItem();
        return item == null ? null : item.toString().trim();
    }

    private String getDisplayText(Object value) {
        if (value == null) {
            return "";
        }
        // Only indexes present in both arrays are matched; an ID past the end of the names, or
        // with a null or empty name, is shown bare.
        for (int i = 0; i < cloudGraphIds.length && i < cloudGraphNames.length; i++) {
            if (value.equals(cloudGraphIds[i]) && cloudGraphNames[i] != null && !cloudGraphNames[i].isEmpty()) {
                return cloudGraphNames[i] + " (" + value + ")";
            }
        }
        return value.toString();
    }
}
