package com.dalnono.elnero.util.ui.options;

import javax.swing.JPanel;

/**
 * An options sub panel is a JPanel that represents a panel containing the components
 * to manage a working setting of our system.
 */
public abstract class OptionsSubPanel extends JPanel {

    /**
     * Used as the title of the border the container draws around this panel.
     */
    public abstract String getTitle();

    /**
     * Update the contained fields with the setting values.
     */
    public abstract void update();

    /**
     * Apply the changes in the fields of this panel to the corresponding setting.
     */
    public abstract void applyChange();

    /**
     * Listener for listening to user changes to this panel
     *
     * @param listener the listener notified when a setting is changed
     */
    public abstract void setChangeListener(SettingChangeListener listener);


    /**
     * The container adds each created panel as a Swing child, and a component has one parent, so
     * every call needs a fresh panel.
     */
    public interface Factory<T extends OptionsSubPanel> {

        T create();

    }

    public interface SettingChangeListener {

        void settingChanged();
    }

}
