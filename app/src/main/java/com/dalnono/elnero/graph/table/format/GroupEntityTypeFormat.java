/*
 * Writes entities grouped by type and reads them back. Each group has a row with the type name and
 * the property display names, then a row with the ENTITY_START_ID marker and the property names,
 * then one row per entity holding its ID and converted values. Groups after the first are preceded
 * by an empty row. Writing tracks the open group through lastEntity and the header lists. A Reader
 * takes the type and column names from each group header it passes.
 */
package com.dalnono.elnero.graph.table.format;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.TableIO;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.openide.util.Exceptions;

public class GroupEntityTypeFormat extends EntityTableFormatter {
    
    class Reader extends EntityTableFormatter.Reader {
        /**
         * This field has no initializer, so the value that readGroupHeader sets while the super
         * constructor runs is kept.
         */
        private String entityType;

        protected Reader() {
            super();
        }

        @Override
        public ElneroEntity next() {
            return GroupEntityTypeFormat.this.readEntity(this);
        }

        @Override
        protected List<String> readHeader() {
            return GroupEntityTypeFormat.this.readGroupHeader(this);
        }
    }

    /**
     * The entity written last. The next entity starts a new group whenever its type name differs
     * from this one.
     */
    ElneroEntity lastEntity;
    List<String> groupDisplayHeader;
    List<String> groupTypeHeader;
    LinkedHashSet<PropertyDescriptor> groupProperties;

    public GroupEntityTypeFormat(TableIO table) {
        super(table);
    }
    
    @Override
    public void addEntity(ElneroEntity entity) {
        this.updateGroupHeader(entity);
        List<String> row = new ArrayList<>(groupProperties.size() + 1);
        row.add(entity.getID().toString());
        for (PropertyDescriptor prop : groupProperties) {

            Object value = entity.getValue(prop);
            String val = value == null ? "" : Converter.convertTo(value, prop.getType());
            row.add(val);
        }

        this.addRow(row);
    }

      @Override
    public void addEntities(Collection<ElneroEntity> entities) {
       // Sorting by type name keeps entities of one type together, so each type gets a single
       // group. Unsorted input would open a new group at every change of type.
       entities.stream()
            .sorted((ElneroEntity a, ElneroEntity b) -> a.getTypeName().compareTo(b.getTypeName()))
            .forEach((e) -> this.addEntity(e));
    }
    
    @Override
    public Iterator<ElneroEntity> entityIterator() {
        return new GroupEntityTypeFormat.Reader();
    }

    void createGroupHeader(ElneroEntity entity) {
        if (null != lastEntity && lastEntity.getTypeName().equals(entity.getTypeName())) {
            return;
        }
        int columnCount = entity.getProperties().size() + 1;

        this.groupProperties = new LinkedHashSet(columnCount);
        this.groupDisplayHeader = new ArrayList(columnCount);
        this.groupTypeHeader = new ArrayList(columnCount);

        groupDisplayHeader.add(entity.getTypeName());
        groupTypeHeader.add(PropertyFlatMapFormat.ENTITY_START_ID);
        
        // The empty separator row goes only between groups, never before the first group.
        if (this.getRowCount() != 0) {
            this.addRow(new ArrayList<>());
        }
        
        // These lists are added as rows and then grown by updateGroupHeader. Table keeps the list
        // it is given, so the header rows it stores gain the new columns.
        this.addRow(groupDisplayHeader);
        this.addRow(groupTypeHeader);
    }

    //TODO Need to do all entity properties check and add ?
    void updateGroupHeader(ElneroEntity entity) {
        this.createGroupHeader(entity);
        lastEntity = entity;

        // addAll returns true only when the entity brings a descriptor the group has not seen.
        // Names already in the type header are skipped, so each column appears once. Rows written
        // earlier in the group stay shorter.
        if (this.groupProperties.addAll(entity.getProperties())) {
            for (PropertyDescriptor property : entity.getProperties()) {
                if (groupTypeHeader.contains(property.getName())) {
                    continue;
                }
                groupDisplayHeader.add(property.getDisplayName());
                groupTypeHeader.add(property.getName());
            }
        }
    }

    ElneroEntity readEntity(GroupEntityTypeFormat.Reader entityReader) {
        List<String> row = entityReader.rowIterator.next();
        // An empty row separates entity groups, so a new group header follows
        while (row.isEmpty()) {
            List<String> header = this.readGroupHeader(entityReader);
            // Running out of rows, or a header with no row after it, ends reading with null.
            // Because hasNext only forwards the row iterator, next can return null after hasNext
            // returned true.
            if (null == header) {
                return null;
            } else {
                if (!entityReader.rowIterator.hasNext()) {
                    return null;
                }

                entityReader.propertyNames = header;
                row = entityReader.rowIterator.next();
            }
        }
        
        try {
            ElneroEntitySpec entitySpec = getEntitySpec(entityReader.entityType);
            EntityID entityID = EntityID.parse(row.get(0));
            ElneroEntity entity = entityFactory().createInstance( entitySpec, false, entityID, true);
            
            this.setEntityPropertyData(entity, entityReader.propertyNames, row);
            return entity;

        } catch (TypeInstantiationException ex) {
            // A failed instantiation is printed and null is returned, so callers of next must
            // expect null.
            Exceptions.printStackTrace(ex);
            return null;
        }
    }
    
    /**
     * Consumes rows up to and including the marker row, and takes the type from the first cell of
     * the row just before it. Example: rows [Person, Name] then [ENTITY_START_ID, name] give the
     * type Person and return the second row as the property names. Returns null if the rows run
     * out first.
     */
    List<String> readGroupHeader(GroupEntityTypeFormat.Reader entityReader) {
        if (!entityReader.rowIterator.hasNext()) {
            return null;
        }

        List<String> row = entityReader.rowIterator.next();
        entityReader.entityType = null;
        entityReader.propertyNames = null;

        String col;
        while (true) {
            if (!entityReader.rowIterator.hasNext()) {
                return null;
            }
            
            if (row != null && !row.isEmpty()) {
                entityReader.entityType = row.get(0);
            }
            
            row = entityReader.rowIterator.next();
            col = row.size() < 2 ? null : row.get(0);

            // A row whose second cell is ENTITY_TYPE is never taken as the marker row, even if its
            // first cell matches.
            if (row.size() > 1 && PropertyFlatMapFormat.ENTITY_TYPE.equals(row.get(1))) {
                col = null;
            }
            
            if (PropertyFlatMapFormat.ENTITY_START_ID.equals(col)){
                break;
            }
        }

        return entityReader.entityType == null ? null : row;
    }

    void setEntityPropertyData(ElneroEntity entity, List<String> propertyNames, List<String> values) {
        PropertyDescriptorCollection properties = entity.getProperties();
        // Index 0 holds the ID, so properties start at 1. The loop stops at the shorter of the
        // header and the row, so a short row leaves the later properties unset. A column the
        // entity lacks becomes a new String-typed property on it.
        for (int idx = 1; idx < propertyNames.size() && idx < values.size(); idx++) {
            String value = values.get(idx);
            if (value != null && !value.isEmpty()) {
                String name = propertyNames.get(idx);
                if (name != null && !name.isEmpty()) {
                    PropertyDescriptor property = properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
                            
                    if (property == null) {
                        property = new PropertyDescriptor(String.class, name);
                        properties.add(property);
                    }
                    
                    Object data = Converter.convertFrom(value, property.getType());
                    entity.setValue(property, data);
                }
            }
        }
    }                 
}
