/*
 * Turns the attributes of one file object into an EntityPropertyLabelDescriptor, requiring
 * property, model and position and letting font and color be absent.
 */
package com.dalnono.elnero.ui.graph.view2d.labels;

import java.io.IOException;

import org.openide.filesystems.FileObject;

/**
 * Reads custom property labels from file objects.
 * 
 */
class EntityPropertyLabelReader {
    /**
     * Attribute names looked up on the label's file object.
     */
    private static final String ATTR_PROPERTY = "property";
    private static final String ATTR_MODEL = "model";
    private static final String ATTR_POSITION = "position";
    private static final String ATTR_FONT = "font";
    private static final String ATTR_COLOR = "color";

    public EntityPropertyLabelDescriptor read(FileObject entityLabel) throws IOException {
        EntityPropertyLabelDescriptor descriptor = new EntityPropertyLabelDescriptor();
        
        descriptor.setProperty(readString(entityLabel, ATTR_PROPERTY, false));
        descriptor.setModel(readString(entityLabel, ATTR_MODEL, false));
        descriptor.setPosition(readString(entityLabel, ATTR_POSITION, false));
        descriptor.setFont(readString(entityLabel, ATTR_FONT, true));
        descriptor.setColor(readString(entityLabel, ATTR_COLOR, true));
        
        return descriptor;
    }
    
    /**
     * Returns null only for an absent optional attribute. An absent required attribute, a value
     * that is not a String, or an empty string throws IOException, the last two even for optional
     * attributes, so a font set to "" fails the whole descriptor.
     */
    private String readString(FileObject entityLabel, String attrName, boolean optional) throws IOException {
        Object attribute = entityLabel.getAttribute(attrName);
        String attrStr = null;
        if (attribute == null) {
            if (!optional) {
                throw new IOException("Missing \"" + attrName + "\" attribute for entity property label descriptor.");
            }
        } else {
            if (!(attribute instanceof String)) {
                throw new IOException("Attribute \"" + attrName + "\" for entity property label descriptor should be of type string.");
            }
            attrStr = (String)attribute;
            if (attrStr.isEmpty()) {
                throw new IOException("Attribute \"" + attrName + "\" for entity property label descriptor may not be empty.");
            }
        }
        
        return attrStr;
    }
}
