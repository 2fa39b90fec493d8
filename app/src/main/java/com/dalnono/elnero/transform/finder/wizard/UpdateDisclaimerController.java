package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.TransformServerListing;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

/**
 * Shows the terms of the fetched transform servers and transforms; with terms to show, the wizard
 * goes on only once they are accepted, and the install step then marks them accepted.
 */
class UpdateDisclaimerController extends ValidatingController<UpdateDisclaimerController.DisclaimerPanel> {

    UpdateDisclaimerController() {
        setName("Terms & Conditions");
        setDescription("Accept Terms & Conditions to continue");
        setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed48.png")); // NOI18N
    }

    @Override
    protected DisclaimerPanel createComponent() {
        // The listener makes the wizard recheck getFirstError each time the box is ticked or
        // cleared.
        DisclaimerPanel panel = new DisclaimerPanel();
        panel._accept.addChangeListener(changeListener());
        return panel;
    }

    @Override
    protected String getFirstError(DisclaimerPanel component) {
        // A hidden box means no terms were found, so the step passes without it being ticked.
        if (component._accept.isVisible() && !component._accept.isSelected()) {
            return "Please accept the Terms & Conditions to continue";
        }
        return null;
    }

    @Override
    protected void readSettings(WizardDescriptor wizard) {
        // Unchecked cast; a missing property or missing data leaves the text empty, which shows
        // the no-terms message.
        DiscoveryResult<TransformServerListing> listings = (DiscoveryResult<TransformServerListing>) wizard.getProperty("transformListings"); // NOI18N
        StringBuilder sb = new StringBuilder();
        if (listings != null && listings.getData() != null) {
            for (TransformServerListing listing : listings.getData()) {
                append(sb, listing.getName(), listing.getDisclaimer());
                for (TransformDescriptor transform : listing.getTransforms()) {
                    append(sb, transform.getDisplayName(), transform.getDisclaimer());
                }
            }
        }
        // Only non-empty disclaimers add text, so listings and transforms without one never make
        // the box appear.
        boolean terms = sb.length() > 0;
        component()._text.setText(terms ? sb.toString() : "There are no Terms & Conditions to accept.");
        // Starts the text at the top instead of after the last appended terms.
        component()._text.setCaretPosition(0);
        component()._accept.setVisible(terms);
    }

    private static void append(StringBuilder sb, String name, String disclaimer) {
        // Each entry is the name, a colon and newline, the terms, then a blank line, e.g. "Server
        // A:\nUse at own risk\n\n".
        if (!StringUtilities.isNullOrEmpty(disclaimer)) {
            sb.append(name).append(":\n").append(disclaimer).append("\n\n");
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor wizard) {
        // False whenever the box is hidden, so a step with no terms never records acceptance.
        wizard.putProperty("autoAcceptDisclaimers", component()._accept.isVisible() && component()._accept.isSelected()); // NOI18N
    }

    static class DisclaimerPanel extends JPanel {
        private final JTextArea _text = new JTextArea();
        private final JCheckBox _accept = new JCheckBox("I accept the Terms & Conditions");

        DisclaimerPanel() {
            super(new BorderLayout());
            _text.setEditable(false);
            _text.setLineWrap(true);
            _text.setWrapStyleWord(true);
            add(new JScrollPane(_text));
            add(_accept, BorderLayout.SOUTH);
        }
    }
}
