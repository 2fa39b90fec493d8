/*
 * Shows a modal settings dialog for a seed, then saves the seed's settings.
 */
package com.dalnono.elnero.seeds.ui.hub.settings;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettingsAction;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class HubSeedSettingsActionImpl implements HubSeedSettingsAction {

    public void show(HubSeedDescriptor hubSeed) {
        showDialog(new HubSeedSettingsPanel(hubSeed), "Transform Seed Settings");
        // Save runs after the modal dialog returns, and the dialog has only a Close button, so
        // edits are saved however it was closed.
        HubSeedSettings.getDefault().save(hubSeed);
    }

    private void showDialog(JPanel panel, String title) {
        JButton closeButton = new JButton("Close");
        DialogDescriptor dd = new DialogDescriptor(panel, title, true,
                new JButton[]{closeButton},
                closeButton,
                DialogDescriptor.DEFAULT_ALIGN,
                HelpCtx.DEFAULT_HELP,
                null
        );
        DialogDisplayer.getDefault().notify(dd);
    }
}
