/*
 * Sorts the Lucene fields of one document into DocumentProperty groups, one per property name,
 * using TypeConverter.get to find the converter that recognizes each field name. Callers feed
 * fields through collect or collectAll, optionally with a prefix that is cut off before the
 * lookup, and then read the groups via getProperties or getProperty. The map keeps first-seen
 * order, and a property name reached through two different converters stops collection with a
 * PandoraException. The static filter does the same lookup on unprefixed names to pick out the
 * fields of one property.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.IndexableField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DocumentPropertyCollector {
	
	/**
	 * Keyed by the property name the converter derives from the field name; the LinkedHashMap
	 * makes getProperties iterate in the order properties were first met.
	 */
	private final Map<String, DocumentProperty> _properties = new LinkedHashMap<>();
	private static final Logger LOG = LoggerFactory.getLogger(DocumentPropertyCollector.class);

	public DocumentPropertyCollector() {
	}

	public void collectAll(List<IndexableField> fields) throws PandoraException {
		for (IndexableField indexField : fields) {
			collect(indexField);
		}
	}

	public void collectAll(List<IndexableField> fields, String prefix) throws PandoraException {
		for (IndexableField indexField : fields) {
			collect(indexField, prefix);
		}
	}

    public void collect(IndexableField field) throws PandoraException {
		collect(field, "");
    }

	public void collect(IndexableField field, String prefix) throws PandoraException {
		// Only the prefix length is used, not its text: with prefix "doc." the field
		// "doc.fname.int" becomes "fname.int", and a name shorter than the prefix makes substring
		// throw StringIndexOutOfBoundsException.
		String fieldName = field.name().substring(prefix.length()); // Must collect fields with prefix in front (eg: fname.int, fname.long, etc)...
		TypeConverter converter = TypeConverter.get(fieldName);
		// No converter recognizes the name, so the field cannot be grouped; the message gives the
		// full field name and, when one was given, the prefix.
		if (converter == null) {
			if (prefix.isEmpty()) {
				throw new PandoraException(String.format("Could not find a TypeConverter for field: %s.", field.name()));
			} else {
				throw new PandoraException(String.format("Could not find a TypeConverter for field: %s with prefix: %s.", field.name(), prefix));
			}
		}
		String property = converter.getProperty(fieldName);
		// The first field of a property fixes its converter and prefix; later fields with the same
		// property name join that group, even when collected with another prefix, and read then
		// uses the first prefix.
		DocumentProperty collector = getOrCreateProperty(property, prefix, converter);
		collector.add(field); // prefix is still preserved in the collector, and passed to the read() method - so it can be removed from field.name prior to deserialization...
	}
	
	/**
	 * Looks up the converter on the full field name with no prefix stripped, and one unrecognized
	 * field aborts the whole call with a PandoraException.
	 */
	public static List<IndexableField> filter(String filterProperty, List<IndexableField> fields) throws PandoraException {
		List<IndexableField> filtered = new ArrayList<>();
		for (IndexableField field : fields) {
			TypeConverter converter = TypeConverter.get(field.name());
			if (converter == null) {
				throw new PandoraException(String.format("Could not find a TypeConverter for field: %s.", field.name()));
			}
			String property = converter.getProperty(field.name());
			if (property.equals(filterProperty)) {
				filtered.add(field);
			}
		}
		return filtered;
	}

	private DocumentProperty getOrCreateProperty(String property, String prefix, TypeConverter converter) throws PandoraException {
		DocumentProperty propertyField = _properties.get(property);
		if (propertyField == null) {
			propertyField = new DocumentProperty(property, prefix, converter);
			_properties.put(property, propertyField);
		} else if (!converter.equals(propertyField.getConverter())) {
			LOG.error("Cannot read a document property with the same name: {} but different converters: {} and {}", property, propertyField.getConverter(), converter);
			throw new PandoraException(String.format("Cannot read a document property with the same name: %s, prefix: %s but different converter: %s and: %s within the same document.", property, prefix, propertyField.getConverter(), converter));
		}
		return propertyField;
	}
	
	/**
	 * Returns the map's live values view, so properties collected after this call also appear in
	 * it.
	 */
	public Collection<DocumentProperty> getProperties() {
		return _properties.values();
	}
	
	public DocumentProperty getProperty(String property) {
		return _properties.get(property);
	}

}
