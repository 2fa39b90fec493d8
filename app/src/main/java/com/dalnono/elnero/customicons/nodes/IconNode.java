/*
 * Represents a single icon as a leaf node whose display name comes from the icon and whose tooltip
 * lists the display names of its hub seeds. The image is fetched asynchronously from the default
 * ImageFactory using the icon's virtual-icon string. The callback stores that image and fires an
 * icon change so the view asks again. Deletion is offered when IconExistInfo does not report the
 * icon as read-only, and it removes the icon from the default IconLayerRegistry.
 */
package com.dalnono.elnero.customicons.nodes;

import com.dalnono.elnero.imgfactory.icons.IconExistInfo;
import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.imgfactoryapi.WrappedRegistryIcon;
import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;
import java.beans.BeanInfo;
import java.io.IOException;
import java.util.stream.Collectors;

import javax.swing.Action;

import org.apache.commons.lang3.StringUtils;
import org.openide.actions.DeleteAction;
import org.openide.nodes.Children;
import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class IconNode extends ConfigNode {
    private WrappedRegistryIcon icon;
    /**
     * First image delivered by the callback, returned for every icon type; null until then.
     */
    private Image image;

    public IconNode(WrappedRegistryIcon icon) {
        this(icon, new InstanceContent());
    }

    private IconNode(WrappedRegistryIcon icon, InstanceContent content) {
        super(Children.LEAF, new AbstractLookup(content));
        this.icon = icon;
        addLookups(content);
        setDisplayName(icon.getName());
        setShortDescription(getTooltip(icon));
    }

    public WrappedRegistryIcon getIcon() {
        return icon;
    }
    
    private void addLookups(InstanceContent content) {
        content.add(this);
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public boolean canDestroy() {
        IconExistInfo existInfo = new IconExistInfo();
        return !existInfo.isReadOnly(icon.getRegistryIcon());
    }
    
    @Override
    public void destroy() throws IOException {
        try {
            // Removal goes to the default layer registry whichever registry the parent category
            // was built from; a failure is only logged and the node is still destroyed.
            IconLayerRegistry.getDefault().remove(icon.getRegistryIcon());
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        super.destroy();
    }      

    @Override
    public Action[] getActions(boolean context) {
        return new Action[] {SystemAction.get(DeleteAction.class)};
    }
    
    @Override
    public Image getIcon(int type) {
        int size = getSize(type);
        // Until the callback fires this returns the default node icon (the outline cannot paint a
        // null icon); every call before then starts another request, and the first loaded size is
        // kept for all types.
        if (image == null) {
            // Requests a square image whose side is the size chosen for this type.
            ImageFactory.getDefault().getImage(icon.toVirualIcon().toString(), size, size, new IconImageCallback());
        }
        return image != null ? image : super.getIcon(type);
    }
    
    private int getSize(int iconType) {
        int size;
        // The two 16x16 types map to 16; any other type, for example ICON_COLOR_32x32, maps to 32.
        switch (iconType) {
            case BeanInfo.ICON_COLOR_16x16:
            case BeanInfo.ICON_MONO_16x16:
                size = 16;
                break;
            default:
                size = 32;
        }
        
        return size;
    }

    private class IconImageCallback implements ImageCallback {
        @Override
        public void imageReady(Image img) {
            image = img;
            // Firing an icon change makes the view call getIcon again, which now returns the
            // stored image.
            fireIconChange();
        }

        @Override
        public void imageFailed(Exception ex) {
            // Only logs; image stays null, so the next getIcon call requests the image again.
            Exceptions.printStackTrace(ex);
        }
    }
    
    private String getTooltip(WrappedRegistryIcon icon) {
        // Hub item names that match no seed in this collection are shown as the raw name.
        final HubSeeds hubSeeds = HubSeedRegistry.getDefault().getSeeds(false);
        String tooltip = icon.getHubItems().stream()
                .map(huSeedName -> getHubSeedDisplayName(hubSeeds, huSeedName))
                .collect(Collectors.joining(", "));
        // An icon with no hub items joins to an empty string, so the tooltip falls back to the
        // virtual-icon string.
        if (StringUtils.isBlank(tooltip)) {
            tooltip = icon.toVirualIcon().toString();
        }
        return tooltip;
    }
    
    private String getHubSeedDisplayName(HubSeeds hubSeeds, String name) {
        HubSeedDescriptor seed = hubSeeds.getSeedForName(name);
        return seed == null ? name : seed.getDisplayName();
    }
}
