package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Archive entry that stores one custom icon as a PNG file, named after its icon name and size
 * postfix, in a folder for its category.
 */
public class IconRegistryIconEntry extends Entry<IconRegistryIcon>{
    public static final String DefaultFolder = "Icons";
    /**
     * The ImageIO format name that write encodes with.
     */
    public static final String Type = "png";
    
    public IconRegistryIconEntry(IconRegistryIcon icon){
        // Entries are stored under Icons/<category>/<name><postfix>.png, which read reverses to
        // recover the category.
        super(icon, DefaultFolder + "/" + icon.getCategory(), icon.getFileName());
    }
    
    public IconRegistryIconEntry(String file){
        super(file);
    }

    @Override
    protected IconRegistryIcon read(InputStream is) throws IOException {
        IconRegistryIcon icon = null;
        
        String typeName = this.getTypeName();
        // Group 1 is the non-digit name and group 2 the trailing digits used as the size postfix;
        // a name with an embedded digit fails to match.
        Pattern p = Pattern.compile("^([^\\d]+)(\\d*)$");
        Matcher m = p.matcher(typeName);
        if(m.matches() && m.groupCount() == 2){
            // Strips the "Icons/" prefix; assumes the folder always begins with DefaultFolder and
            // a separator.
            String category = this.getFolder().substring(DefaultFolder.length() + 1);
            String name = m.group(1);
            // For "flag16" the name is "flag" and the postfix "16"; for "flag" the postfix is the
            // empty string.
            IconSize size = IconSize.getSize(m.group(2));
            
            // ImageIO.read returns null for an unreadable image, and that null is kept as the
            // icon.
            BufferedImage bufferedImage = ImageIO.read(is);
            Image i = bufferedImage;            
            icon = new IconRegistryIcon(category, name, size, i);
        }
        else{
            Logger.getLogger(IconRegistryIconEntry.class.getName()).log(Level.WARNING, "Invalid icon: {0}", getFileName());
        }
        
        // Null for a malformed file name, so callers of readAll may see null elements.
        return icon;
    }

    @Override
    protected void write(IconRegistryIcon t, OutputStream os) throws IOException {
        // The image is always encoded as PNG whatever its source type; name, size and category
        // live only in the entry path.
        ImageIO.write(ImageUtils.createBufferedImage(t.getIcon()), Type, os);
    }    
}
