/*
 * Base for decorators that write entities as table rows and read them back as entities. Subclasses
 * define the row layout through addEntity and a Reader, which reads its header once, at
 * construction. Entity specs are looked up by type name in the default registry, and the unknown
 * spec is used for any type the registry does not return.
 */
package com.dalnono.elnero.graph.table.format;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.table.TableIO;
import com.dalnono.elnero.graph.table.TableIODecorator;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Decorator class for TableIO, used for flattening entities into table rows.
 */
public abstract class EntityTableFormatter extends TableIODecorator {
    /**
     * Static, so it is shared by every formatter instance and fetched from EntityFactory only on
     * first use.
     */
    private static EntityFactory entityFactory;
    private final ElneroEntitySpec unknownEntitySpec = EntityRegistry.getDefault().get("elnero.Unknown");

    protected abstract class Reader implements Iterator<ElneroEntity> {        
        protected Iterator<List<String>> rowIterator;
        protected List<String> propertyNames;

        protected Reader() {
            // The iterator must be set before readHeader runs, because the header is read by
            // consuming rows from it. The subclass's readHeader runs here, before the subclass
            // constructor body.
            rowIterator = rowIterator();
            propertyNames = readHeader();            
        }

        @Override
        public boolean hasNext() {
            return rowIterator.hasNext();
        }
        
        @Override
        public abstract ElneroEntity next();
        
        protected abstract List<String> readHeader();
    }

    public EntityTableFormatter(TableIO table) {
        super(table);
    }

    protected EntityFactory entityFactory() {
        if (entityFactory == null) {
            entityFactory = EntityFactory.getDefault();
        }
        return entityFactory;
    }
    
    protected ElneroEntitySpec getEntitySpec(String entityType) {
        ElneroEntitySpec entitySpec = EntityRegistry.getDefault().get(entityType);
        if (entitySpec == null) {
            entitySpec = unknownEntitySpec;
        }

        return entitySpec;
    }

    public abstract void addEntity(ElneroEntity entity);
    
    public void addEntities(Collection<ElneroEntity> entities) {
        entities.forEach((entity) -> {
            this.addEntity(entity);
        });
    }
    
    public abstract Iterator<ElneroEntity> entityIterator();
    
    
}
