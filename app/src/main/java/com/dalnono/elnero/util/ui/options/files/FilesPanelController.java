/*
 * Controller owning one FilesPanel, built with this controller as its argument, so sub panel
 * changes call back into it.
 */
package com.dalnono.elnero.util.ui.options.files;

import com.dalnono.elnero.util.ui.options.OptionsContainerPanelController;

public final class FilesPanelController extends OptionsContainerPanelController<FilesPanel> {

    private final FilesPanel panel = new FilesPanel(this);

    @Override
    public FilesPanel getPanel() {
        return panel;
    }

}
