/*
 * Converts between property maps and Lucene documents. Writing looks up a TypeConverter from each
 * non-null value and lets it add fields to the target document. Reading groups a document's fields
 * by property with DocumentPropertyCollector and asks each collected DocumentProperty to rebuild
 * its value. Both public read methods end in the private readAll, which keeps properties in
 * collector order in a LinkedHashMap.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes properties into Lucene documents through their TypeConverter and reads them back.
 */
public class IndexSerializer {

    /* Members */
    private final Logger LOG = LoggerFactory.getLogger(IndexSerializer.class);

    /* Public API */
    public void write(String name, Object property, Document to) throws PandoraException {
        try {
            LOG.debug("Serializing property: {}", name);

            // The name is checked before the null test, so even a null value with a bad name goes
            // through validation.
            TypeConverter.assertValidPropertyName(name);

            // A null value adds no fields, so that property is simply absent from the document
            // rather than stored as empty.
            if (property != null) {
                TypeConverter typeConverter = TypeConverter.get(property);
                if (typeConverter == null) {
                    LOG.error("Could not find a TypeConverter for object: {}, type: {}", property, property.getClass());
                    throw new PandoraException(String.format("Could not find a TypeConverter for object: %s of type: %s.", property, property.getClass()));
                }
                typeConverter.write(property, name, to);
            }
        } catch (PandoraException ex) {
            // Any PandoraException, including the missing-converter case above, is rethrown with
            // the property name and value in the message and the original kept as its cause.
            throw new PandoraException(String.format("Error serializing property: %s with value: %s to document.", name, String.valueOf(property)), ex);
        }
    }

    public void write(Map<String, Object> properties, Document to) throws PandoraException {
        LOG.debug("Serializing document...");
        // Entries go into the same document in the map's iteration order; the first failing entry
        // stops the loop, and fields from earlier entries stay in the document.
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            this.write(entry.getKey(), entry.getValue(), to);
        }
    }

    public LinkedHashMap<String, Object> readAll(Document from) throws PandoraException {
        return readAll(from.getFields());
    }

    public Object read(String propertyName, Document from) throws PandoraException {
        // Fields are first narrowed to propertyName by DocumentPropertyCollector.filter; get
        // returns null when the result holds no entry under that name.
        final List<IndexableField> indexableFields = DocumentPropertyCollector.filter(propertyName, from.getFields());
        return readAll(indexableFields).get(propertyName);
    }

    /* Raw read */
    private LinkedHashMap<String, Object> readAll(List<IndexableField> collectedFields) throws PandoraException {
        LOG.debug("Deserializing document...");
        final DocumentPropertyCollector documentPropertyCollection = new DocumentPropertyCollector();
        documentPropertyCollection.collectAll(collectedFields);
        final LinkedHashMap<String, Object> artifact = new LinkedHashMap<String, Object>();
        for (DocumentProperty propertyField : documentPropertyCollection.getProperties()) {
            String propertyName = propertyField.getName();
            LOG.debug("Deserializing property: {}", propertyName);
            // Each property is rebuilt by its own DocumentProperty, and the map keeps the order in
            // which getProperties returns them.
            artifact.put(propertyName, propertyField.read());
        }
        return artifact;
    }

}
