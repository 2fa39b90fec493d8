/*
 * Connects the find settings panel to FindInFilesInput objects. It fills the panel from the saved
 * settings when the panel is first requested, and when a search is asked for it builds a new input
 * from the panel and saves it. getComponent must be called first, since the other methods use the
 * panel it creates.
 */
package com.dalnono.elnero.find.files.ui;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.find.files.FindInFilesInput;
import com.dalnono.elnero.find.files.impl.FindInputSerializer;

import java.io.File;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class FindSettingsController {

    private FindSettingsPanel _panel;

    public FindSettingsController() {
    }

    /**
     * Creates the panel on the first call only; later calls return the same instance without
     * reloading saved settings.
     */
    public FindSettingsPanel getComponent() {
        if (_panel == null) {
            _panel = new FindSettingsPanel();
            FindInFilesInput settings = FindInputSerializer.load();
            putSettings(settings);
        }
        return _panel;
    }

    public void setEnabled(boolean enabled) {
        _panel.setEnabled(enabled);
    }

    /**
     * Copies the text and flags only; the folder and entity type are not restored here.
     */
    public void putSettings(FindInFilesInput settings) {
        _panel.setSearchString(settings.getText());
        _panel.setIsRegex(settings.isRegex());
        _panel.setRecursive(settings.isRecursive());
        _panel.setCaseSensitive(settings.isCaseSensitive());
        _panel.setSearchEntities(settings.isSearchEntities());
        _panel.setSearchLinks(settings.isSearchLinks());
        _panel.setSearchValue(settings.isSearchValue());
        _panel.setSearchProperties(settings.isSearchProperties());
        _panel.setSearchDisplayInfo(settings.isSearchDisplayInfo());
        _panel.setSearchNotes(settings.isSearchNotes());
    }

    /**
     * Returns null, after showing an error in the panel, when the path does not name an existing
     * folder. A path to a regular file gives a FileObject whose isFolder is false, and a path that
     * does not exist gives null from toFileObject.
     */
    public FindInFilesInput getSettings() {
        String searchString = _panel.getSearchString();
        String path = _panel.getPath();

        File dir = new File(path);
        FileObject folder = FileUtil.toFileObject(FileUtil.normalizeFile(dir));
        if (folder != null && folder.isFolder()) {
            // The path is remembered only once it is valid.
            _panel.savePath();

            FindInFilesInput settings = new FindInFilesInput();
            settings.setFolder(folder);
            settings.setRecursive(_panel.isRecursive());
            settings.setText(searchString);

            settings.setIsRegex(_panel.isRegex());
            settings.setSearchEntities(_panel.isSearchEntities());
            settings.setSearchLinks(_panel.isSearchLinks());
            settings.setSearchValue(_panel.isSearchValue());
            settings.setSearchProperties(_panel.isSearchProperties());
            settings.setSearchDisplayInfo(_panel.isSearchDisplayInfo());
            settings.setSearchNotes(_panel.isSearchNotes());
            settings.setCaseSensitive(_panel.isCaseSensitive());

            // The entity type is set only when the selection is an ElneroEntitySpec; any other
            // selection leaves it unset.
            Object entityType = _panel.getEntityType();
            if (entityType instanceof ElneroEntitySpec) {
                ElneroEntitySpec entitySpec = (ElneroEntitySpec) entityType;
                settings.setEntityType(entitySpec.getTypeName());
            }

            // Every valid search is saved, so the next controller's getComponent loads these
            // values.
            FindInputSerializer.save(settings);

            return settings;
        } else {
            _panel.setError("Invalid search directory specified.");
        }

        return null;
    }
}
