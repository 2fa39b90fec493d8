/*
 * Converts one category name to and from an XML document whose root element EntityCategory holds
 * the name in its name attribute. Each read and write builds a new XmlSerializer and goes through
 * the nested stub class, so callers deal only in plain strings.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

public class CategorySerializer {
    public static void write(String category, OutputStream os) throws XmlSerializationException {
        XmlSerializer xmls = new XmlSerializer();
        EntityCategoryStub stub = new EntityCategoryStub();
        stub.setName(category);
        xmls.write(stub, os);
    }
    
    public static String read(InputStream is) throws XmlSerializationException {
        XmlSerializer xmls = new XmlSerializer();
        EntityCategoryStub stub = xmls.read(EntityCategoryStub.class, is);
        return stub.getName();
    }
    
    /**
     * With strict set to false, read accepts documents that carry extra elements or attributes
     * besides name and skips them.
     */
    @Root(name = "EntityCategory", strict = false)
    static class EntityCategoryStub {
        @Attribute(name = "name")
        private String _name;

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }
    }
}
