/*
 * Base for hub seed panels that refresh themselves when hub seed settings change. While the panel
 * is attached to a displayable hierarchy, it keeps a listener on the default HubSeedSettings, and
 * each property change that listener hears calls the subclass's onSeedChanged.
 */
package com.dalnono.elnero.seeds.ui.hub.item;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.util.ui.HoverAwarePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class HubSeedListenerHoverAwarePanel extends HoverAwarePanel {
    private HubSeedListenerHoverAwarePanel.SeedPropertyChangeListener _seedListener;

    public HubSeedListenerHoverAwarePanel() {
    }

    public abstract HubSeedDescriptor getSeed();

    public abstract void onSeedChanged();

    /**
     * The listener is registered only when getSeed returns non-null. removeNotify removes it
     * again, so a detached panel stops receiving updates.
     */
    public void addNotify() {
        super.addNotify();
        HubSeedDescriptor seed = this.getSeed();
        if (seed != null) {
            this._seedListener = new HubSeedListenerHoverAwarePanel.SeedPropertyChangeListener();
            HubSeedSettings.getDefault().addPropertyChangeListener(this._seedListener);
        }

    }

    public void removeNotify() {
        super.removeNotify();
        if (this._seedListener != null) {
            HubSeedSettings.getDefault().removePropertyChangeListener(this._seedListener);
            this._seedListener = null;
        }

    }

    private class SeedPropertyChangeListener implements PropertyChangeListener {
        private SeedPropertyChangeListener() {
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Fires for any settings property, whichever seed the change concerns.
            HubSeedListenerHoverAwarePanel.this.onSeedChanged();
        }
    }
}
