/*
 * Writes entities as flat table rows and reads them back. Each row holds the entity ID, its type
 * name and one string cell per property. The header row starts with the "EntityID" and
 * "EntityType" markers and lists property names in first-seen order. On writing, addEntity grows
 * the shared property set and header before it builds the row. On reading, the Reader first finds
 * the marker header, then builds each entity from a row by looking up property names at the same
 * column index.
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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.openide.util.Exceptions;

public class PropertyFlatMapFormat extends EntityTableFormatter {
    public static String ENTITY_START_ID = "EntityID";
    public static String ENTITY_TYPE = "EntityType";

    /**
     * Header cells in column order: the two marker names, then each distinct property name once.
     */
    List<String> typeHeader;
    /**
     * Every property seen across written entities, in insertion order; this fixes the column order
     * of the property cells in each row.
     */
    LinkedHashSet<PropertyDescriptor> properties;

    class Reader extends EntityTableFormatter.Reader {
        protected Reader(){
            super();
        }

        public ElneroEntity next(){
            return getEntity(this);
        }

        @Override
        protected List<String> readHeader(){
            return getHeader(this);
        }

    }

    public PropertyFlatMapFormat(TableIO table) {
        super(table);
    }

    /**
     * The body runs only for the first entity written, so the header row is added before any data
     * row.
     */
    void createHeader(){
        if(typeHeader != null)
            return;

        properties  = new LinkedHashSet<>();
        typeHeader = new ArrayList<>();
        typeHeader.add(ENTITY_START_ID);
        typeHeader.add(ENTITY_TYPE);
        addRow(typeHeader);
    }

    void updateHeader(ElneroEntity entity){
        createHeader();
        // addAll returns false when the entity brings no descriptor that is not already in the
        // set, so the header is left as it is.
        if(!properties.addAll(entity.getProperties())){
            return;
        }

        for(PropertyDescriptor property : properties){
            // The set may hold two descriptors with the same name, so this name check keeps each
            // header column unique.
            if(typeHeader.contains(property.getName())){
                continue;
            }else{
                typeHeader.add(property.getName());
            }
        }
    }

    @Override
    public void addEntity(ElneroEntity entity){
        updateHeader(entity);

        // Rows written before a new property appeared have fewer cells than later rows.
        List row = new ArrayList<>();
        row.add(entity.getID().toString());
        row.add(entity.getTypeName());
        for(PropertyDescriptor property : properties) {
            // An entity that lacks one of the collected properties gets an empty cell, as does a
            // null value.
            PropertyDescriptor prop = entity.getProperties().get(property.getName());
            String stringValue = "";
            if(prop != null) {
                Object value = entity.getValue(property);
                if (value != null) {
                    stringValue = Converter.convertTo(value, prop.getType());
                }
            }

            row.add(stringValue);
        }

        addRow(row);
    }

    public Iterator<ElneroEntity> entityIterator(){
        return new Reader();
    }

    /**
     * Skips rows until one has at least three cells with "EntityID" first and "EntityType" second,
     * and returns that row; a two-cell marker row is skipped too. Returns null when the rows run
     * out.
     */
    List<String> getHeader(Reader reader){
        String mark = null;
        List<String> row = null;
        while(!ENTITY_START_ID.equals(mark)){
            if(!reader.rowIterator.hasNext()){
                return null;
            }else{
                row = reader.rowIterator.next();
                mark = row.size() < 3 ? null : row.get(0);
                if(row.size() > 1 && !ENTITY_TYPE.equals(row.get(1)))
                    mark = null;
            }
        }
        return row;
    }


    ElneroEntity getEntity(Reader reader) {
        // next is called here without a hasNext check.
        List<String> row = reader.rowIterator.next();
        // A row shorter than three cells, or one with a null or empty ID cell, yields null instead
        // of an entity.
        if(row.size() < 3){
            return null;
        }
        if(row.get(0) == null){
            return null;
        }
        if(row.get(0).isEmpty()){
            return null;
        }
        try {
            EntityID entityID = EntityID.parse(row.get(0));
            // Column 1 holds the type name that picks the spec.
            ElneroEntitySpec entitySpec = this.getEntitySpec(row.get(1));
            ElneroEntity entity = entityFactory().createInstance(entitySpec, false, entityID, true);
            setEntityPropertyData(entity, reader.propertyNames, row);
            return entity;
        } catch (TypeInstantiationException ex) {
            Exceptions.printStackTrace(ex);
        }

       return null;
    }

    void setEntityPropertyData(ElneroEntity entity, List<String> propertyNames, List<String> values) {
        PropertyDescriptorCollection properties = entity.getProperties();
        // Columns 0 and 1 hold the ID and type; iteration stops at the shorter of the header and
        // the row.
        for (int column = 2; column < propertyNames.size() && column < values.size(); column++) {
            String value = values.get(column);
            if (value == null || value.isEmpty()) {
                continue;
            }

            String name = propertyNames.get(column);
            if (name == null || name.isEmpty()) {
                continue;
            }

            // The name match is exact and case-sensitive.
            PropertyDescriptor property
                    = properties.stream().filter((p) -> (p.getName().equals(name))
            ).findFirst().orElse(null);

            // A header name unknown to the entity becomes a new String property, added to the
            // entity's own collection, so the cell's text is kept.
            if (property == null) {
                property = new PropertyDescriptor(String.class, name);
                properties.add(property);
            }

            Object data = Converter.convertFrom(value, property.getType());

            entity.setValue(property, data);
        }
    }
}
