/*
 * Groups the Lucene fields that belong to one named document property, together with the
 * TypeConverter and the field-name prefix needed to turn them back into a value. Fields are
 * appended with add as they are collected, and read hands the whole list plus the prefix to the
 * converter, so read sees only the fields added before it is called.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.index.IndexableField;

class DocumentProperty {

	private final String _name;
	private final String _prefix;
	/**
	 * A LinkedList kept in insertion order, so the converter receives fields in the order they
	 * were added; getFields returns this same list, so changes made through it also change what
	 * read sees.
	 */
	private final List<IndexableField> _fields;
	private final TypeConverter _converter;

	public DocumentProperty(String name, TypeConverter converter) {
		// An empty prefix means field names are passed to the converter as they stand.
		this(name, "", converter);
	}
	
	public DocumentProperty(String name, String prefix, TypeConverter converter) {
		_name = name;
		_prefix = prefix;
		_converter = converter;
		_fields = new LinkedList<>();
	}

	public void add(IndexableField field) {
		_fields.add(field);
	}
	
	public List<IndexableField> getFields() {
		return _fields;
	}
	
	public String getName() {
		return _name;
	}

	public TypeConverter getConverter() {
		return _converter;
	}

	public Object read() throws PandoraException {
		return _converter.read(_fields, _prefix);
	}

	@Override
	public String toString() {
		return "PropertyFields{" + "name=" + _name + ", prefix=" + _prefix + ", converter=" + _converter + '}';
	}

	/**
	 * Identity is name, prefix and converter only; the collected fields take no part in hashCode
	 * or equals, so two properties holding different fields can still be equal.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 43 * hash + Objects.hashCode(this._name);
		hash = 43 * hash + Objects.hashCode(this._prefix);
		hash = 43 * hash + Objects.hashCode(this._converter);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DocumentProperty other = (DocumentProperty) obj;
		if (!Objects.equals(this._name, other._name)) {
			return false;
		}
		if (!Objects.equals(this._prefix, other._prefix)) {
			return false;
		}
		if (!Objects.equals(this._converter, other._converter)) {
			return false;
		}
		return true;
	}

}
