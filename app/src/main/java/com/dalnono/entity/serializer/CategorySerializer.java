/*
 * Converts a single category name to and from an XML document whose root EntityCategory element
 * carries the name as an attribute. Each call builds its own XmlSerializer and stub, so nothing is
 * shared between calls and the two static methods can be used in any order.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

public class CategorySerializer {

    public static void write(String categoryname, OutputStream os) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        EntityCategoryStub entityStub = new EntityCategoryStub();
        entityStub.setName(categoryname);

        serializer.write(entityStub, os);
    }

    public static String read(InputStream is) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        // The stub is not strict, so unknown attributes and elements in the input are skipped
        // rather than rejected.
        EntityCategoryStub entityStub = serializer.read(EntityCategoryStub.class, is);
        return entityStub.getName();
    }

	@Root(name = "EntityCategory", strict = false)
	static class EntityCategoryStub {

        @Attribute(name = "name")
        private String _name;

        public EntityCategoryStub() {
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            this._name = name;
        }
    }
}
