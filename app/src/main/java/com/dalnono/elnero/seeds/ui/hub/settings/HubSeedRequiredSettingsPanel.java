/*
 * Panel that asks for a seed's required settings before installation. The top is an HTML notice
 * naming the seed and listing its provider's contact details as a table; activated links open in
 * the platform browser unless FileUtilities classes them as remote file URLs. Below it is a form
 * editor built over the seed's global transform properties and bound to its global settings data
 * source, the same source HubSeedRequiredSettingsController checks.
 */
package com.dalnono.elnero.seeds.ui.hub.settings;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedProvider;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.typing.editing.ComponentFactory;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.util.ui.dialog.ValidatingPanel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.UIDefaults;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;

import org.openide.awt.HtmlBrowser;

public class HubSeedRequiredSettingsPanel extends ValidatingPanel {
    /**
     * Colors are looked up from these look-and-feel defaults by key.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();

    public HubSeedRequiredSettingsPanel(ValidatingController controller, HubSeedDescriptor seed) {
        super(controller);

        setBackground(LAF.getColor("3-main-dark-color"));
        setBorder(new EmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout(10, 10));

        Color orange = LAF.getColor("3-elnero-orange");
        Color titleBg = LAF.getColor("7-heading-panel-background");
        // The text is an empty string when the seed has no provider, so the notice then ends after
        // "please contact:".
        String contactInfoStr = getProviderContactInfo(seed);

        JTextPane descriptionPane = new JTextPane();
        descriptionPane.setContentType("text/html");
        descriptionPane.setForeground(orange);
        descriptionPane.setBackground(titleBg);
        descriptionPane.setEditable(false);

        descriptionPane.setBorder(new EmptyBorder(5, 10, 10, 10));
        // With no highlighter, text in the read-only pane cannot be selected or highlighted.
        descriptionPane.setHighlighter(null);
        descriptionPane.setOpaque(true);
        descriptionPane.setText(
                "<html><body style=\"color:" + ColorUtilities.encode(orange) + "\"><h3>Required Fields</h3>The following settings are required to install the "
                        + seed.getDisplayName() + " Hub Item."
                        + "<br>If you do not have the required info please contact:<br>" + contactInfoStr
                        + "</body></html>");

        descriptionPane.addHyperlinkListener((HyperlinkEvent event) -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
                URL url = event.getURL();
                // Links whose URL isRemoteFileURL reports as true are ignored.
                if (!FileUtilities.isRemoteFileURL(url)) {
                    HtmlBrowser.URLDisplayer.getDefault().showURL(url);
                }
            }
        });

        add(descriptionPane, BorderLayout.NORTH);

        HubSeedSettings settings = HubSeedSettings.getDefault();
        DisplayDescriptorCollection props = settings.getGlobalTransformProperties(seed);
        DataSource globalTxSettings = settings.getGlobalTransformSettings(seed);

        // The form is built with required-field coloring turned off; the null argument passed next
        // is the form's last input.
        ComponentFactory factory = ComponentFactories.form(Collections.singletonMap("useRequiredFieldColor", false), false);
        JComponent component = (JComponent) factory.createEditingComponent(globalTxSettings, props, null);
        add(component);
    }

    /**
     * Builds an HTML table with one row for each provider field that is not null, in the order
     * name, email, website and phone; email and website rows become links.
     */
    private String getProviderContactInfo(HubSeedDescriptor seed) {
        HubSeedProvider provider = seed.getProvider();
        StringBuilder contactInfo = new StringBuilder();
        if (provider != null) {
            String name = provider.getName();
            String email = provider.getEmail();
            String phone = provider.getPhone();
            String website = provider.getWebsite();
            contactInfo.append("<table>");
            if (name != null) {
                contactInfo.append("<tr><td colspan=\"2\"><b>").append(name).append("</b></td></tr>");
            }
            if (email != null) {
                contactInfo.append("<tr><td>Email:</td><td><a href=\"mailto:").append(email).append("\">").append(email).append("</a></td></tr>");
            }
            if (website != null) {
                contactInfo.append("<tr><td>Website:</td><td><a href=\"").append(website).append("\">").append(website).append("</a></td></tr>");
            }
            if (phone != null) {
                contactInfo.append("<tr><td>Phone:</td><td>").append(phone).append("</td></tr>");
            }
            contactInfo.append("</table>");
        }
        // If a provider exists but all its fields are null, the result is an empty table tag pair.
        return contactInfo.toString();
    }
}
