/*
 * Writes an entity as an ElneroEntity element that holds only its type name, and reads such an
 * element back into a GenericEntity of that type. Both directions pass through an EntityStub,
 * built or unpacked by the two overloaded translate methods.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

public class DefaultEntitySerializer extends EntitySerializer {

    public DefaultEntitySerializer() {
    }

    @Override
    public void write(ElneroEntity entity, OutputStream os) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        EntityStub entityStub = translate(entity);

        serializer.write(entityStub, os);
    }

    @Override
    public ElneroEntity read(InputStream is) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        EntityStub entityStub = serializer.read(EntityStub.class, is);

        return translate(entityStub);
    }

    private EntityStub translate(ElneroEntity entity) {
        EntityStub stub = new EntityStub();
        stub.setType(entity.getTypeName());
        return stub;
    }

    private ElneroEntity translate(EntityStub stub) {
        // Each read creates a new EntityID, so reading the same stream twice gives two entities
        // with different ids.
        return new GenericEntity(EntityID.create(), stub.getType());
    }
}
