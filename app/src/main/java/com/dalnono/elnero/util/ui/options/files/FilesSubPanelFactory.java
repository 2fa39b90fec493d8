/*
 * Type under which sub panel factories for the Files options panel are registered.
 */
package com.dalnono.elnero.util.ui.options.files;

import com.dalnono.elnero.util.ui.options.OptionsSubPanel;

public interface FilesSubPanelFactory<T extends OptionsSubPanel> extends OptionsSubPanel.Factory<T> {
}
