package com.dalnono.elnero.importexport.previous;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the older versions found, newest first; the first one is chosen until the user picks
 * another.
 */
public class PreviousVersionsPanel extends JPanel {
    private final JList<PreviousVersion> _list = new JList<>();

    public PreviousVersionsPanel() {
        super(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Only one version can be chosen at a time.
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JLabel("Previous versions:"), BorderLayout.NORTH);
        add(new JScrollPane(_list));
    }

    public void setVersions(PreviousVersion[] versions) {
        _list.setListData(versions);
        // Chooses the first (newest) entry; with an empty array nothing is chosen.
        _list.setSelectedIndex(0);
    }

    public void setSelectedVersion(PreviousVersion version) {
        // Also scrolls the list so the chosen version is visible; null clears the choice.
        _list.setSelectedValue(version, true);
    }

    public PreviousVersion getSelectedVersion() {
        // Null when nothing is chosen.
        return _list.getSelectedValue();
    }
}
