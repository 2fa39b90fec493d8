/*
 * A menu and toolbar action that updates the installed transform seeds on a background thread. It
 * also keeps itself disabled while the shared SeedDiscoveryManager reports an install, an
 * uninstall or an update in progress. Manager events are handled on the Swing event thread through
 * invokeLater. The tooltip shows "Updating..." during an update and otherwise the last update
 * date.
 */
package com.dalnono.elnero.transform.finder;

import com.dalnono.elnero.transform.descriptor.TransformSeed;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

/**
 * CallableSystemAction calls performAction in EDT, so run the installation in
 * new thread
 */
public class UpdateInstalledSeedsAction extends CallableSystemAction {
    public UpdateInstalledSeedsAction() {
        // initialize the tooltip
        updateTooltip(null);

        // update the enabled state of the action
        SeedDiscoveryManager.getDefault().addPropertyChangeListener(evt -> {
            SwingUtilities.invokeLater(() -> {
                if ("installingHubSeed".equals(evt.getPropertyName())) {
                    // Any non-null new value counts as busy, and null means the operation finished
                    // and re-enables the action.
                    boolean installing = evt.getNewValue() != null;
                    UpdateInstalledSeedsAction.this.setEnabled(!installing);
                } else if ("uninstallingHubSeed".equals(evt.getPropertyName())) {
                    boolean uninstalling = evt.getNewValue() != null;
                    UpdateInstalledSeedsAction.this.setEnabled(!uninstalling);
                } else if ("updating".equals(evt.getPropertyName())) {
                    boolean updating = ((Boolean) evt.getNewValue()).booleanValue();
                    UpdateInstalledSeedsAction.this.setEnabled(!updating);
                    // When updating ends, null makes updateTooltip rebuild the text, which picks
                    // up the new last update date.
                    UpdateInstalledSeedsAction.this.updateTooltip(updating ? "Updating..." : null);
                }
            });
        });
    }

    public void performAction() {
        // asynchronous() returns false, so the framework runs this on the event thread; the work
        // is moved to a thread named "Update Transforms".
        new Thread(() -> {
            SeedDiscoveryManager sdm = SeedDiscoveryManager.getDefault();
            sdm.fire();
            TransformSeed[] certAllowedTransformSeeds = sdm.getAllowedTransformSeeds();
            // The allowed seeds fetched just above are passed straight back as the set to update.
            sdm.updateInstalled(certAllowedTransformSeeds);
        }, "Update Transforms").start();
    }

    @Override
    protected String iconResource() {
        return null;
    }

    public String getName() {
        return "[UPDATE]";
    }

    private String getTooltip() {
        String tooltip = "Update Transforms";
        Date date = SeedDiscoveryManager.getDefault().getLastUpdateDate();
        if (date != null) {
            // A SimpleDateFormat built with no arguments uses the default pattern for the default
            // locale.
            tooltip += " (last updated " + new SimpleDateFormat().format(date) + ")";
        }

        return tooltip;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    private void updateTooltip(String text) {
        String tooltip = text != null ? text : getTooltip();

        // The toolbar presenter is cast to AbstractButton to set its tooltip directly.
        // SHORT_DESCRIPTION is also set so other presenters of the action show the same text.
        AbstractButton button = (AbstractButton) getToolbarPresenter();
        button.setToolTipText(tooltip);
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }
}
