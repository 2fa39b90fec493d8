/*
 * Builds the authentication panel for one hub seed: a bold heading with the seed's name and icon,
 * above a property sheet that edits the given properties through a single settings node. The icon
 * may finish loading later, and the callback then swaps it onto the heading.
 */
package com.dalnono.elnero.seeds.ui.auth;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.ui.hub.settings.HubSeedSettingsNode;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.Node;

public class HubSeedAuthenticationPanel extends JPanel{
    private final JLabel _label;
    
    HubSeedAuthenticationPanel(HubSeedDescriptor hubSeed, DisplayDescriptorCollection props) {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(400, 400));
        
        _label = new JLabel(hubSeed.getDisplayName());
        _label.setBorder(new EmptyBorder(6, 6, 6, 0));
        
        Font font = _label.getFont();
        // The heading font is the label's default made bold and three points larger.
        _label.setFont(font.deriveFont(Font.BOLD, font.getSize()+3f));

        // The icon returned here is shown at once. When the image finishes loading, imageReady
        // replaces it, so _label must be assigned before this call.
        _label.setIcon(hubSeed.getIcon().getImageIcon(new HubSeedImageCallback()));
        
        PropertySheet sheet = new PropertySheet();

        add(_label, BorderLayout.NORTH);
        add(sheet, BorderLayout.CENTER);

        sheet.setNodes(new Node[]{new HubSeedSettingsNode(hubSeed, props)});
    }
    
    private class HubSeedImageCallback implements ImageCallback {
        @Override
        public void imageReady(Image image) {
            _label.setIcon(ImageUtils.toIcon(image));
        }
    }
}
