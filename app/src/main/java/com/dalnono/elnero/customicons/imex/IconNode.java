/*
 * A checkable leaf node that shows one SelectableIcon. Its lookup holds both the icon and the node
 * itself. The display name gets a prefix when the icon already exists, and built-in icons cannot
 * be checked. Selection changes are copied onto the SelectableIcon. getIcon loads the icon's image
 * file at 16 or 32 pixels and rescales SVG files to that size.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.imgfactory.icons.IconExistInfo;
import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.openide.filesystems.FileObject;
import org.openide.nodes.Children;
import org.openide.util.Exceptions;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class IconNode extends ConfigNode {

    /**
     * Becomes false only for icons that exist and are built in, and is never changed after
     * construction.
     */
    private boolean _isCheckEnabled = true;
    public IconNode(SelectableIcon icon, IconExistInfo existInfo) {
        // The InstanceContent is created here so the private constructor can both back the lookup
        // with it and fill it.
        this(icon, new InstanceContent(), existInfo);
    }

    private IconNode(SelectableIcon icon, InstanceContent content, IconExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        addLookups(content, icon);

        String displayName = icon.getIconName();
        // Built-in status is checked only for icons that exist. A null existInfo leaves the plain
        // name and checking enabled.
        if (existInfo != null && existInfo.exist(icon.getIconCategory(), icon.getIconName())) {
            if (existInfo.isBuiltIn(icon.getIconCategory(), icon.getIconName())) {
                displayName = "<built-in> " + displayName;
                _isCheckEnabled = false;
            } else {
                displayName = "<exist> " + displayName;
            }
        }

        this.setDisplayName(displayName);
        // Requires a TINY descriptor, because getIcon returns null when that size is absent.
        this.setShortDescription(icon.getIcon(IconSize.TINY).getFileObject().getNameExt());
        
        // Copies the icon's starting selection onto the node through the overridden setter.
        this.setSelectedNonRecursive(icon.isSelected());
    }
    
    public boolean isCheckEnabled() {
        return _isCheckEnabled;
    }

    private void addLookups(InstanceContent content, SelectableIcon icon) {
        content.add(icon);
        content.add(this);
    }
    
    @Override
    public final void setSelectedNonRecursive(Boolean selected) {
        // Acts only on a real change, then updates the node and the SelectableIcon together so the
        // two stay in step.
        if(!this.isSelected().equals(selected)) {
            super.setSelectedNonRecursive(selected);
            SelectableIcon icon = this.getLookup().lookup(SelectableIcon.class);
            icon.setSelected(selected);
        }
    }
    
    public Image getIcon(int type) {
        int size = getSize(type);
        SelectableIcon icon = this.getLookup().lookup(SelectableIcon.class);
        // The 16 or 32 pixel request is mapped to an IconSize. A missing descriptor, like any
        // other failure in this block, is printed and returns null.
        FileObject fileObject = icon.getIcon(IconSize.getSize(size)).getFileObject();

        InputStream is = null;
        try {
            is = fileObject.getInputStream();
            BufferedImage img = ImageIO.read(is);
            // Only SVG files are rescaled to the requested pixel size, and only when an image was
            // decoded.
            if(img != null && ImageUtils.isSVGFile(fileObject))
                img = ImageUtils.smartSize(img, size);
            return img;
        } catch(Exception ex) {
            Exceptions.printStackTrace(ex);
            return null;
        } finally {
            // Errors while closing the stream are ignored so that the image already read is still
            // returned.
            if(is != null)
                try {
                    is.close();
                } catch (IOException ex) {                    
                }
        }
    }

    /**
     * The 16x16 color and mono types give 16, and every other type gives 32.
     */
    private int getSize(int type) {
        if(type == BeanInfo.ICON_COLOR_16x16 || type == BeanInfo.ICON_MONO_16x16) {
            return 16;
        }
        else {
            return 32;
        }
    }
}
