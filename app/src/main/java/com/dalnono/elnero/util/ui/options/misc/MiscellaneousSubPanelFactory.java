/*
 * Type under which sub panel factories for the Miscellaneous options panel are registered.
 */
package com.dalnono.elnero.util.ui.options.misc;

import com.dalnono.elnero.util.ui.options.OptionsSubPanel;

public interface MiscellaneousSubPanelFactory<T extends OptionsSubPanel> extends OptionsSubPanel.Factory<T> {
}
