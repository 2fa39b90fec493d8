/*
 * Drives a wizard step for opening a cloud graph by ID. readSettings fills the panel with recent
 * graph IDs and names. validate rejects an empty entry and keeps a non-empty one for
 * getCloudGraphId. storeSettings records the panel's ID as recent.
 */
package com.elnero.cloud.ui.open;

import com.dalnono.elnero.ui.graph.data.RecentCloudGraphs;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

class OpenFromCloudController extends ValidatingController<OpenFromCloudPanel> implements WizardDescriptor.ValidatingPanel {
    /**
     * Set only when validate passes, so it stays null until a non-empty ID has been validated.
     */
    private String _id;

    public String getCloudGraphId() {
        return this._id;
    }

    protected OpenFromCloudPanel createComponent() {
        return new OpenFromCloudPanel();
    }

    protected void readSettings(WizardDescriptor settings) {
        this.component().setCloudGraphs(RecentCloudGraphs.getDefault().getCloudGraphIds(),
                RecentCloudGraphs.getDefault().getCloudGraphNames());
    }

    protected void storeSettings(WizardDescriptor settings) {
        // Reads the panel again rather than _id, so whatever the panel currently holds is
        // recorded.
        RecentCloudGraphs.getDefault().addCloudGraphId(this.component().getCloudGraphId());
    }

    public void validate() throws WizardValidationException {
        String error = null;
        OpenFromCloudPanel component = this.component();
        String cloudGraphId = component.getCloudGraphId();
        if (StringUtilities.isNullOrEmpty(cloudGraphId)) {
            error = "Please enter a Cloud Graph ID";
        } else {
            this._id = cloudGraphId;
        }
        if (error != null) {
            // Throwing keeps the wizard on this step; the same text serves as both the message and
            // the localized message.
            throw new WizardValidationException(component, error, error);
        }
    }
}
