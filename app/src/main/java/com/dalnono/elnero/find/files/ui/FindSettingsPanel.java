package com.dalnono.elnero.find.files.ui;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.NbPreferences;

/**
 * The search form: text, folder, what to search and where to match. Find fires
 * "findInFilesSearch"; the folder is remembered once a search with it starts (savePath).
 */
class FindSettingsPanel extends JPanel {
    /**
     * The preferences key for the last folder searched. Changing it loses the saved folder.
     */
    private static final String PREF_PATH = "fifPath";
    private static final String ANY_TYPE = "Any entity type";

    private final JTextField _text = new JTextField(30);
    private final JCheckBox _regex = new JCheckBox("Regular expression");
    private final JCheckBox _caseSensitive = new JCheckBox("Match case");
    private final JTextField _path = new JTextField(30);
    private final JButton _browse = new JButton("Browse...");
    private final JCheckBox _recursive = new JCheckBox("Include sub-folders");
    private final JCheckBox _entities = new JCheckBox("Entities of type");
    private final JComboBox<Object> _entityType = new JComboBox<>();
    private final JCheckBox _links = new JCheckBox("Links");
    private final JCheckBox _value = new JCheckBox("Value");
    private final JCheckBox _properties = new JCheckBox("Properties");
    private final JCheckBox _displayInfo = new JCheckBox("Display information");
    private final JCheckBox _notes = new JCheckBox("Notes");
    private final JLabel _error = new JLabel(" ");
    private final JButton _find = new JButton("Find");

    FindSettingsPanel() {
        super(new GridBagLayout());
        // On first use the folder defaults to the user's home directory.
        _path.setText(getPrefs().get(PREF_PATH, System.getProperty("user.home")));
        // The combo mixes one String with ElneroEntitySpec items. getEntityType therefore returns
        // either ANY_TYPE or a spec, and callers must check which.
        _entityType.addItem(ANY_TYPE);
        List<ElneroEntitySpec> specs = new ArrayList<>(EntityRegistry.getDefault().getAll());
        // Entity types are listed by display name, ignoring case.
        specs.sort(Comparator.comparing(ElneroEntitySpec::getDisplayName, String.CASE_INSENSITIVE_ORDER));
        specs.forEach(_entityType::addItem);
        _entityType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                // Specs show their display name; the ANY_TYPE string shows as it is.
                Object text = value instanceof ElneroEntitySpec ? ((ElneroEntitySpec) value).getDisplayName() : value;
                return super.getListCellRendererComponent(list, text, index, selected, focus);
            }
        });
        _error.setForeground(Color.RED);
        _browse.addActionListener(e -> browse());
        _find.addActionListener(e -> {
            // The old error is cleared first, so a listener calling setError during the event is
            // not overwritten.
            _error.setText(" ");
            // Old and new values differ, so every click fires exactly one event.
            firePropertyChange("findInFilesSearch", false, true);
        });
        // Enter in the text field acts as a click on Find.
        _text.addActionListener(e -> _find.doClick());

        row(0, new JLabel("Containing text:"), _text, _regex, _caseSensitive);
        row(1, new JLabel("In folder:"), _path, _browse, _recursive);
        row(2, new JLabel("Search:"), _entities, _entityType, _links);
        row(3, new JLabel("Match in:"), _value, _properties, _displayInfo, _notes);
        // With no label, Find starts in column 1, under the text fields.
        row(4, null, _find, _error);
        // Column 6 and row 5 lie past every used cell. This weighted filler takes the spare space
        // and keeps the form in the top-left corner.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridx = 6;
        filler.gridy = 5;
        filler.weightx = 1;
        filler.weighty = 1;
        add(new JLabel(), filler);
    }

    /**
     * Lays out one form row: the label in column 0, then each component in the next column.
     */
    private void row(int y, JLabel label, Component... components) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.insets = new Insets(4, 6, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) {
            add(label, c);
        }
        c.gridx = 1;
        for (Component component : components) {
            // No column has weight, so a text field only fills its column's width. The two fields
            // in column 1 match the wider of the two.
            c.fill = component instanceof JTextField ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
            add(component, c);
            c.gridx++;
        }
    }

    private void browse() {
        File dir = new FileChooserBuilder(FindSettingsPanel.class).setTitle("Search Folder")
                .setDirectoriesOnly(true).setDefaultWorkingDirectory(new File(getPath())).showOpenDialog();
        if (dir != null) {
            _path.setText(dir.getAbsolutePath());
        }
    }

    private static Preferences getPrefs() {
        return NbPreferences.forModule(FindSettingsPanel.class);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component component : getComponents()) {
            component.setEnabled(enabled);
        }
    }

    void setError(String error) {
        _error.setText(error);
    }

    String getPath() {
        // Trimmed, so savePath stores the same text the search uses.
        return _path.getText().trim();
    }

    void savePath() {
        getPrefs().put(PREF_PATH, getPath());
    }

    Object getEntityType() {
        return _entityType.getSelectedItem();
    }

    String getSearchString() {
        return _text.getText();
    }

    void setSearchString(String text) {
        _text.setText(text);
    }

    boolean isRegex() {
        return _regex.isSelected();
    }

    void setIsRegex(boolean regex) {
        _regex.setSelected(regex);
    }

    boolean isCaseSensitive() {
        return _caseSensitive.isSelected();
    }

    void setCaseSensitive(boolean caseSensitive) {
        _caseSensitive.setSelected(caseSensitive);
    }

    boolean isRecursive() {
        return _recursive.isSelected();
    }

    void setRecursive(boolean recursive) {
        _recursive.setSelected(recursive);
    }

    boolean isSearchEntities() {
        return _entities.isSelected();
    }

    void setSearchEntities(boolean entities) {
        _entities.setSelected(entities);
    }

    boolean isSearchLinks() {
        return _links.isSelected();
    }

    void setSearchLinks(boolean links) {
        _links.setSelected(links);
    }

    boolean isSearchValue() {
        return _value.isSelected();
    }

    void setSearchValue(boolean value) {
        _value.setSelected(value);
    }

    boolean isSearchProperties() {
        return _properties.isSelected();
    }

    void setSearchProperties(boolean properties) {
        _properties.setSelected(properties);
    }

    boolean isSearchDisplayInfo() {
        return _displayInfo.isSelected();
    }

    void setSearchDisplayInfo(boolean displayInfo) {
        _displayInfo.setSelected(displayInfo);
    }

    boolean isSearchNotes() {
        return _notes.isSelected();
    }

    void setSearchNotes(boolean notes) {
        _notes.setSelected(notes);
    }
}
