/*
 * Turns a query's include and exclude entries into a set of stored field names, using the schema,
 * and tells Lucene for each stored field whether to load it while reading a document.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraProperty;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.DocumentStoredFieldVisitor;
import org.apache.lucene.index.FieldInfo;

class PropertyFieldVisitor extends DocumentStoredFieldVisitor {

    private boolean _inclusionList = true;
    private final Set<String> _fields = new HashSet<>();

    public PropertyFieldVisitor(LuceneSchema schema, PandoraQueryImpl.IncludeProperty[] includeProperties) throws PandoraException {
        // The first entry decides whether _fields lists the fields to load or the fields to skip.
        _inclusionList = includeProperties != null
                && includeProperties.length > 0
                && includeProperties[0].isIncluded();
        if (includeProperties != null) {
            for (PandoraQueryImpl.IncludeProperty property : includeProperties) {
                List<PandoraProperty> pandoraProps = schema.getProperties(property.getProperty(), property.getType());
                for (PandoraProperty pandoraProp : pandoraProps) {
                    Set<String> propFields = schema.getFieldHelper().getFields(property.getProperty(), pandoraProp.getType());
                    // Entries matching the mode add their fields and the others remove them; for
                    // example, an include of "name" followed by an exclude of "name" adds those
                    // fields and then removes them again. A null or empty list gives skip mode
                    // with an empty set, so every field loads.
                    if (_inclusionList == property.isIncluded()) {
                        _fields.addAll(propFields);
                    } else {
                        _fields.removeAll(propFields);
                    }
                }
            }
        }
    }

    @Override
    public Status needsField(FieldInfo fi) throws IOException {
        // In include mode only listed fields load; in skip mode every field except the listed ones
        // loads.
        if (_inclusionList == _fields.contains(fi.name)) {
            return Status.YES;
        } else {
            return Status.NO;
        }
    }

}
