/*
 * Archive entry holding one entity category as a string. It is read and written through
 * CategorySerializer, and XML failures on reading are rethrown as IOException.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.entity.serializer.CategorySerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EntityCategoryEntry extends Entry<String>
{
    public static final String DefaultFolder = "EntityCategories";
    public static final String Type = "category";

    public EntityCategoryEntry(String category, String displayName)
    {
        // The roles cross over: the file name is built from displayName, e.g.
        // "EntityCategories/People.category", while the category string itself becomes the entry's
        // display name.
        super(category, DefaultFolder, displayName + "." + Type, category);
    }

    public EntityCategoryEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected String read(InputStream is) throws IOException
    {
        try
        {
            return CategorySerializer.read(is);
        }
        catch (XmlSerializationException ex)
        {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(String data, OutputStream os) throws IOException
    {
        CategorySerializer.write(data, os);
    }
}
