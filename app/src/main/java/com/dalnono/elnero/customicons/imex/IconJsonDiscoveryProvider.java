/*
 * Discovers icons through the V3 HTTP API instead of from an archive. fetch lists icon definitions
 * from the context's V3 URL, decodes every Base64 image blob into an Image per size and groups the
 * results into CategorizedIcons. Merging and applying are handed to an IconDiscoveryProvider
 * delegate, in the same way as the archive-based provider. The metadata list passed on is always
 * empty, so this source brings no aliases.
 */
package com.dalnono.elnero.customicons.imex;

import com.elnero.tx3.java.api.discovery.IconDataDefinition;
import com.elnero.tx3.java.api.discovery.IconDefinition;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.json.discovery.JsonDiscoveryContext;
import com.dalnono.elnero.json.discovery.JsonDiscoveryProvider;
import com.dalnono.elnero.transform.protocol.v3.api.proxy.V3HttpProxy;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class IconJsonDiscoveryProvider extends JsonDiscoveryProvider<IconDiscoveryItems> implements DiscoveryProvider<IconDiscoveryItems> {
    
    private static final Logger LOG = Logger.getLogger(IconJsonDiscoveryProvider.class.getName());

    private final IconDiscoveryProvider delegate = new IconDiscoveryProvider();

    @Override
    public IconDiscoveryItems fetch(JsonDiscoveryContext dc) {
        V3HttpProxy proxy = new V3HttpProxy(dc.getV3Url());
        List<IconDefinition> iconDefList = proxy.listIcons(true);

        CategorizedIcons readIcons = readIcons(iconDefList);

        return new IconDiscoveryItems(this, readIcons, dc);
    }
    
    private CategorizedIcons readIcons(List<IconDefinition> iconDefList) {
        List<IconRegistryIcon> iconRegistryList = new ArrayList<>();
        // Nothing is ever added here, so CategorizedIcons receives an empty metadata list.
        List<IconMetadata> metadatas = new ArrayList<>();

        for (IconDefinition iconDef : iconDefList) {
            // A definition with an empty category is placed in "Custom", the category the archive
            // format stores directly under "Icons".
            String category = iconDef.getCategory().isEmpty() ? "Custom" : iconDef.getCategory();
            String iconName = iconDef.getName();
            for (IconDataDefinition iconData : iconDef.getData()) {
                // Each data element is one size of the icon. An IOException while reading one blob
                // logs a warning and skips only that size.
                try (InputStream iconInputStream = new ByteArrayInputStream(Base64.getDecoder().decode(iconData.getBlob()))) {
                    // ImageIO.read returns null when no registered reader recognises the bytes,
                    // and that value is stored as the image.
                    Image iconImage = ImageIO.read(iconInputStream);
                    // The size is looked up from the integer pixel size the server reports.
                    IconRegistryIcon iconRegistryIcon = new IconRegistryIcon(category, iconName, IconSize.getSize(iconData.getSize().intValue()), iconImage);
                    iconRegistryList.add(iconRegistryIcon);
                } catch (IOException e) {
                    LOG.log(Level.WARNING, "Failed to read icon with name : {0}", iconDef.getName());
                }
            }
        }

        return CategorizedIcons.fromList(iconRegistryList, metadatas);
    }

    @Override
    public IconDiscoveryItems getNewAndMerged(IconDiscoveryItems items) {
        return delegate.getNewAndMerged(items);
    }

    @Override
    public void apply(IconDiscoveryItems items) {
        delegate.apply(items);
    }
}
