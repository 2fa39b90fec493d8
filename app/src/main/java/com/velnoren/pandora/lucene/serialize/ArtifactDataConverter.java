package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.ArtifactData;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

/**
 * Handles serializing artifact data to and from Lucene as a <code>string</code>.
 */
@Deprecated
class ArtifactDataConverter extends AbstractTypeConverter<ArtifactData> {

    /**
     * The analyzed field name is the index field plus "|*analyzed", for example
     * "a[artifact]|*analyzed".
     */
    protected static final String ANALYZED_COLUMN = "*analyzed";
	
	private FieldType _analyzedType;

	public ArtifactDataConverter() {
		super("artifact", ArtifactData.class);
    }

	@Override
	protected void writeImpl(ArtifactData value, String field, Document to) {
		String fieldName = getIndexField(field);
		
		// Get the store values.
		String storeValue = toStoreValue(value);
		
		// The index field is a string field holding
		// the lower-cased store value.
		StringField indexField = new StringField(fieldName, storeValue.toLowerCase(), Field.Store.NO);
		// The lowercased copy is the one searched; filters lowercase their values the same way in
		// get().
		to.add(indexField);
		
		// The store field is a stored field but doesn't 
		// get tokenized or searched (see Field.class).
		StoredField storeField = new StoredField(fieldName, storeValue);
		// This stored field has the same name as the index field, and readImpl parses its
		// original-case value.
		to.add(storeField);
		
		// Add the sort field
		Field sortField = SortHelper.createStringDocValueField(fieldName, storeValue);
		// Sorting uses the original-case store value, not the lowercased one.
		to.add(sortField);
		
		// Create a special column for matching
		// against an analyzed text value.
		Field analyzedField = new Field(getAnalyzedField(field), toAnalyzedValue(value), getAnalyzedFieldType()); 
		// toAnalyzedValue writes null parts as the text "null", unlike toStoreValue, which leaves
		// them empty.
		to.add(analyzedField);
	}
	
	@Override
	protected ArtifactData readImpl(IndexableField field) throws PandoraException {
		return fromStoreValue(field.stringValue());
	}

	/**
	 * Get the name of the field that is analyzed.
	 * @param field The base name of the field.
	 * @return The base name of the field with the {@value #ANALYZED_COLUMN} suffix.
	 */
	private String getAnalyzedField(String field) {
		StringBuilder builder = new StringBuilder(getIndexField(field));
		builder.append("|");
		builder.append(ANALYZED_COLUMN);
		return builder.toString();
	}
	
	/**
	 * Gets the analyzed field type.
	 * @return The analyzed field type for the handed in type.
	 */
	private FieldType getAnalyzedFieldType() {
		// The type is built lazily once per converter and frozen, so it is shared across documents
		// and cannot be changed afterwards.
		if (_analyzedType == null) {
			// Create a tokenized, indexed field with term
			// vectors, but don't store it.
			_analyzedType = new FieldType();
			_analyzedType.setStored(false);
			_analyzedType.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
			_analyzedType.setTokenized(true);
			_analyzedType.setStoreTermVectors(true);
			_analyzedType.setStoreTermVectorPositions(true);
			_analyzedType.setStoreTermVectorOffsets(true);
			_analyzedType.freeze();
		}
		return _analyzedType;
	}
	
	/**
	 * Get the value for the analyzed field.
	 * @param artifact The artifact for which to create the analyzed field value.
	 * @return The analyzed value for the field.
	 */
	protected String toAnalyzedValue(ArtifactData artifact) {
		StringBuilder builder = new StringBuilder();
		builder.append("type=");
		builder.append(artifact.getType());
		builder.append(" ");
		builder.append("store=");
		builder.append(artifact.getStore());
		builder.append(" ");
		builder.append("id=");
		builder.append(artifact.getID());
		builder.append(" ");
		builder.append("name=");
		builder.append(artifact.getName());
		return builder.toString();
	}
			
	/**
	 * The format is "type=..|store=..|id=..|name=..", with null written as empty. A "|" or "="
	 * inside type, store or id breaks the parsing in fromStoreValue.
	 */
	protected String toStoreValue(ArtifactData artifact) {
		StringBuilder builder = new StringBuilder();
		
		builder.append("type=");
		appendMaybeNull(builder, artifact.getType());
		builder.append("|");
		builder.append("store=");
		appendMaybeNull(builder, artifact.getStore());
		builder.append("|");
		builder.append("id=");
		appendMaybeNull(builder, artifact.getID());
		builder.append("|");
		builder.append("name=");
		appendMaybeNull(builder, artifact.getName());
		
		return builder.toString();
	}
	
	private void appendMaybeNull(StringBuilder builder, String val) {
		if (val != null) {
			builder.append(val);
		}
	}
	
	protected ArtifactData fromStoreValue(String artifact) {
		// Each value follows an = and ends at the next |.
		// The name is last and takes the rest of the string.
		int start = artifact.indexOf("=");
		// Each search starts after the last "=", so an "=" inside a value shifts the later parts.
		int end = artifact.indexOf("|", start + 1);		
		String type = readMaybeNull(artifact.substring(start + 1, end));
		
		start = artifact.indexOf("=", end + 1);
		end = artifact.indexOf("|", start + 1);
		String store = readMaybeNull(artifact.substring(start + 1, end));

		start = artifact.indexOf("=", end + 1);
		end = artifact.indexOf("|", start + 1);
		String id = readMaybeNull(artifact.substring(start + 1, end));

		start = artifact.indexOf("=", end + 1);
		// The name takes everything after its "=", so it may contain "|" freely.
		String name = readMaybeNull(artifact.substring(start + 1));

		return new ArtifactData(type, store, id, name);
	}

	private String readMaybeNull(String val) {
		// An empty part reads back as null, so an empty string and null cannot be told apart after
		// a round trip.
		if (val.isEmpty()) {
			return null;
		}
		return val;
	}

	@Override
	public SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
		// Sorting goes to the String converter, using the full index field name as its property.
		return TypeConverter.get(String.class).getSortFields(getIndexField(property), reverse, emptyFirst);
	}

	@Override
	protected Query createFilterImpl(PandoraFilter.Simple parameters)  {
		if (ArtifactData.class.isAssignableFrom(parameters.getType())) {
	        PandoraFilter<String> filter;
			
			// The cast through Object gets past the compiler's check between the generic filter
			// types.
			if ((Object) parameters instanceof PandoraFilter.Contains) {
				PandoraFilter.Contains<ArtifactData> params = (PandoraFilter.Contains<ArtifactData>) (Object) parameters;
				// The filter value becomes the lowercased store string, which matches the
				// StringField written in writeImpl.
				filter = new PandoraFilter.Contains(params.getProperty(), new String[] { get(params.getValue()) });
			} else if ((Object) parameters instanceof PandoraFilter.Between) {
				PandoraFilter.Between<ArtifactData> params = (PandoraFilter.Between<ArtifactData>) (Object) parameters;
				filter = new PandoraFilter.Between(params.getProperty(), 
                        get(params.getFrom()), get(params.getTo()), params.isIncluding());
			} else if (parameters instanceof PandoraFilter.GreaterThan) {
				PandoraFilter.GreaterThan<ArtifactData> params = (PandoraFilter.GreaterThan<ArtifactData>)parameters;
				filter = new PandoraFilter.GreaterThan(params.getProperty(), get(params.getValue()), params.isIncluding());
			} else if (parameters instanceof PandoraFilter.LessThan) {
				PandoraFilter.LessThan<ArtifactData> params = (PandoraFilter.LessThan<ArtifactData>)parameters;
				filter = new PandoraFilter.LessThan(params.getProperty(), get(params.getValue()), params.isIncluding());
			} else {
				return null;
			}
            
            String field = getIndexField(parameters.getProperty());
			// The query runs on the lowercased index field, not on the analyzed one.
			return FilterHelper.createSimpleQuery(field, filter);
		}
		else {
			return null;
		}
	}
	
	private String get(ArtifactData artifact) {
		// Artifacts look up by lower case.
		return toStoreValue(artifact).toLowerCase();
	}
	
	private String[] get(ArtifactData[] artifacts) {
		String[] strings = new String[artifacts.length];
		for (int i = 0; i < artifacts.length; i++) {
			strings[i] = get(artifacts[i]);
		}
		return strings;
	}
}
