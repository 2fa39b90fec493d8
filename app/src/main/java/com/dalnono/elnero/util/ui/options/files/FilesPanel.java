/*
 * Options container whose sub panels are built from every FilesSubPanelFactory registered in the
 * global Lookup.
 */
package com.dalnono.elnero.util.ui.options.files;

import com.dalnono.elnero.util.ui.options.OptionsContainerPanel;
import com.dalnono.elnero.util.ui.options.OptionsSubPanel;

import java.util.Collection;

import org.openide.util.Lookup;

public final class FilesPanel extends OptionsContainerPanel<FilesPanelController> {

    public FilesPanel(FilesPanelController controller) {
        super(controller);
    }

    /**
     * The superclass constructor calls this before this constructor's body runs. It reads no
     * fields of this class, so nothing it needs is still unset.
     */
    @Override
    protected Collection<? extends OptionsSubPanel.Factory> getSubPanelFactories() {
        return Lookup.getDefault().lookupAll(FilesSubPanelFactory.class);
    }
}
