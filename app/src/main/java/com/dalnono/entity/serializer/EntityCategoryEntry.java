/*
 * Archive entry that stores one category name as a small XML file through CategorySerializer,
 * surfacing XML errors as IOException.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EntityCategoryEntry extends Entry<String> {
    public static final String DefaultFolder = "EntityCategories";
    public static final String Type = "category";
    
    /**
     * The name argument sets the file name, and the category string is both the stored data and
     * the display name. For example, name "tools" gives "tools.category" in EntityCategories.
     */
    public EntityCategoryEntry(String category, String name) {
        super(category, DefaultFolder, name + "." + Type, category);
    }
    
    public EntityCategoryEntry(String path) {
        super(path);
    }

    @Override
    protected String read(InputStream is) throws IOException {
        try {
            return CategorySerializer.read(is);
        } catch (XmlSerializationException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(String data, OutputStream os) throws IOException {
        CategorySerializer.write(data, os);
    }
}
