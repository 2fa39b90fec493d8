/*
 * Converts an IconCollection (categories that map icon names to icons, each with images per size
 * and aliases) to and from XML. Writing runs toString, then write, then translate, which builds an
 * IconsStub tree with each image stored as base64 PNG text, and a Simple XML Persister writes that
 * tree. read parses the XML back into stubs and rebuilds the collection with decoded images. No
 * state is kept between calls, and failures leave only as GraphSerializationException.
 */
package com.dalnono.elnero.serializers.compact;

import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.compact.stubs.IconCategoryStub;
import com.dalnono.elnero.serializers.compact.stubs.IconImageStub;
import com.dalnono.elnero.serializers.compact.stubs.IconStub;
import com.dalnono.elnero.serializers.compact.stubs.IconsStub;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class IconsSerializer {
    /**
     * A null or empty collection returns null rather than an empty document, so callers must
     * handle null. The buffer is closed in the finally block even when write throws.
     */
    public String toString(IconCollection icons) throws GraphSerializationException {
        String ret = null;
        if(icons != null && !icons.isEmpty()){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try{
                try{
                    write(icons, bos);
                } finally{
                    bos.close();
                }
            } catch(IOException ex){
                // Only close can throw IOException here; failures inside write already arrive as
                // GraphSerializationException and pass through unchanged.
                throw new GraphSerializationException(ex, true);
            }
            // Decoded as UTF-8, the encoding the XML is written in.
            ret = bos.toString(StandardCharsets.UTF_8);
        }
        return ret;
    }
    
    /**
     * Any exception from building the stubs or writing them, runtime ones included, is wrapped in
     * GraphSerializationException.
     */
    public void write(IconCollection icons, OutputStream os) throws GraphSerializationException {
        try {
            IconsStub stub = translate(icons);
            Serializer ser = new Persister();
            ser.write(stub, os);
        } catch (Exception ex) {
            throw new GraphSerializationException(ex, true);
        }
    }

    /**
     * Walks categories, then icons, then size-to-image entries, so the XML keeps the collection's
     * iteration order.
     */
    private IconsStub translate(IconCollection icons) throws IOException {
        IconsStub iconsStub = new IconsStub();
        
        Set<Map.Entry<String, Map<String, IconCollection.Icon>>> categories = icons.entrySet();
        for (Map.Entry<String, Map<String, IconCollection.Icon>> catEntry : categories) {
            String catName = catEntry.getKey();
            Map<String, IconCollection.Icon> iconMap = catEntry.getValue();
            // A null or empty category name becomes "UnknownIconCategory" because the category's
            // name attribute is required. read does not map it back, so those icons come back
            // under that name.
            if(StringUtilities.isNullOrEmpty(catName)){
                catName = "UnknownIconCategory";
            }
            IconCategoryStub catStub = new IconCategoryStub(catName);
            Set<Map.Entry<String, IconCollection.Icon>> iconEntries = iconMap.entrySet();
            for (Map.Entry<String, IconCollection.Icon> iconEntry : iconEntries) {
                String iconName = iconEntry.getKey();
                IconStub iconStub = new IconStub(iconName);
                IconCollection.Icon icon = iconEntry.getValue();
                Map<IconSize, Image> iconImages = icon.getImages();
                for (Map.Entry<IconSize, Image> imgEntry : iconImages.entrySet()) {
                    IconSize iconSize = imgEntry.getKey();
                    Image image = imgEntry.getValue();
                    // The image is PNG-encoded and then base64-encoded so binary data can sit as
                    // element text.
                    String base64Image = ImageUtils.base64Encode(image, "png");
                    // Only the size's number is stored; read turns it back into an IconSize
                    // through IconSize.getSize.
                    IconImageStub imgStub = new IconImageStub(iconSize.getSize(), base64Image);
                    iconStub.add(imgStub);
                }
                iconStub.setAliases(icon.getAliases());
                catStub.add(iconStub);
            }
            iconsStub.add(catStub);
        }
        return iconsStub;
    }

    public IconCollection read(String str) throws GraphSerializationException {
        Serializer ser = new Persister();
        IconCollection icons = new IconCollection();
        try {
            IconsStub iconsStub = ser.read(IconsStub.class, str);
            for (IconCategoryStub iconCatStub : iconsStub.getCategories()) {
                Map<String, IconCollection.Icon> iconsByName = new HashMap<String, IconCollection.Icon>();
                for (IconStub iconStub : iconCatStub.getIcons()) {
                    // Each icon gets its own EnumMap, so a size repeated in the XML keeps the last
                    // image. If IconSize.getSize gives null for an unknown number, EnumMap.put
                    // throws and the error is wrapped below.
                    Map<IconSize, Image> iconImages = new EnumMap<IconSize, Image>(IconSize.class);
                    for (IconImageStub iconImageStub : iconStub.getIconImages()) {
                        IconSize size = IconSize.getSize(iconImageStub.getSize());
                        String image64 = iconImageStub.getBase64Image();
                        BufferedImage img = ImageUtils.base64Decode(image64);
                        iconImages.put(size, img);
                    }
                    IconCollection.Icon icon = new IconCollection.Icon(iconImages, iconStub.getAliases());
                    // A name repeated within one category keeps only the last icon, because this
                    // is a HashMap put.
                    iconsByName.put(iconStub.getName(), icon);
                }
                icons.put(iconCatStub.getName(), iconsByName);
            }
            return icons;
        } catch (Exception ex) {
            throw new GraphSerializationException(ex, true);
        }
    }
}
