/*
 * Validates a seed's required global transform settings while the required-settings panel is open.
 * A property is required when it is not nullable and has no default, and validation fails while
 * any required one still lacks a global value. A listener on HubSeedSettings reruns validation on
 * each settings change; readSettings adds it and storeSettings removes it.
 */
package com.dalnono.elnero.seeds.ui.hub.settings;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.beans.PropertyChangeListener;

import org.openide.WizardDescriptor;

public class HubSeedRequiredSettingsController extends ValidatingController<HubSeedRequiredSettingsPanel> {

    private final HubSeedDescriptor seed;
    private PropertyChangeListener settingsListener;

    public HubSeedRequiredSettingsController(HubSeedDescriptor seed) {
        this.seed = seed;
    }

    @Override
    protected HubSeedRequiredSettingsPanel createComponent() {
        return new HubSeedRequiredSettingsPanel(this, seed);
    }

    /**
     * Stops at the first required property without a value. Example: a non-nullable property with
     * default "10" never blocks, but a non-nullable one with no default blocks until a global
     * value is set for it.
     */
    public boolean hasRequiredInputs() {
        boolean hasRequired = true;

        HubSeedSettings settings = HubSeedSettings.getDefault();
        DisplayDescriptorCollection props = settings.getGlobalTransformProperties(seed);
        DataSource globalTxSettings = settings.getGlobalTransformSettings(seed);
        for (DisplayDescriptor prop : props) {
            if (!prop.isNullable() && StringUtilities.isNullString(prop.getDefaultValue())) {
                if (StringUtilities.isNullString(globalTxSettings.getValue(prop))) {
                    hasRequired = false;
                    break;
                }
            }
        }
        return hasRequired;
    }

    @Override
    protected String getFirstError(HubSeedRequiredSettingsPanel component) {
        return hasRequiredInputs() ? null : "Please complete all required fields";
    }

    protected void readSettings(WizardDescriptor settings) {
        // The listener exists only between readSettings and storeSettings, and every property
        // change in the settings triggers a new validation.
        settingsListener = event -> {
            doValidate();
        };
        HubSeedSettings.getDefault().addPropertyChangeListener(settingsListener);
    }

    /**
     * The null check and reset make repeated calls harmless and stop the listener from outliving
     * the dialog.
     */
    protected void storeSettings(WizardDescriptor settings) {
        if (settingsListener != null) {
            HubSeedSettings.getDefault().removePropertyChangeListener(settingsListener);
            settingsListener = null;
        }
    }
}
