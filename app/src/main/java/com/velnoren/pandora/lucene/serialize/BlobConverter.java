/*
 * Stores binary values under the property's "name[blob]" field and reads them back from the stored
 * bytes, while the indexed and doc-value parts hold only a fixed marker string, so the bytes are
 * never searchable. Value filters and sorting throw, though Empty and NotEmpty filters are built
 * by the base class before createFilterImpl is reached.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.types.Blob;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

class BlobConverter extends AbstractTypeConverter<Blob> {
	
	private static final String PLACEHOLDER = "hasblob";

	public BlobConverter() {
		super("blob", Blob.class);
	}
	
	@Override
	protected void writeImpl(Blob value, String field, Document to) throws PandoraException {

		String fieldName = getIndexField(field);
		StoredField storeField = new StoredField(fieldName, value.get());
		to.add(storeField);
		
		// Put a place holder in the index field
		StringField indexField = new StringField(fieldName, PLACEHOLDER, Field.Store.NO);
		to.add(indexField);
		
		// Add the sort field for this place holder string
		Field sortField = SortHelper.createStringDocValueField(fieldName, PLACEHOLDER);
		to.add(sortField);
	}
	
	@Override
	protected Blob readImpl(IndexableField field) throws PandoraException {
		// The marker field uses Store.NO, so the stored field written above is the one that
		// supplies binaryValue here.
		return new Blob(field.binaryValue().bytes);
	}

	@Override
	protected Query createFilterImpl(PandoraFilter.Simple parameters) {
		throw new UnsupportedOperationException("A blob field does not support filtering.");
	}

	@Override
	protected SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
		throw new UnsupportedOperationException("A blob field does not support sorting.");
	}
}
