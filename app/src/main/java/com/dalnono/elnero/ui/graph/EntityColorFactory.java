/*
 * Maps entity types to colours. getDefault uses a factory registered in the global lookup and
 * otherwise falls back to one that paints every type orange. getColor resolves an entity through
 * its type name.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.ElneroEntity;

import java.awt.Color;

import org.openide.util.Lookup;

abstract public class EntityColorFactory {
    
    public static synchronized EntityColorFactory getDefault(){
        EntityColorFactory factory = Lookup.getDefault().lookup(EntityColorFactory.class);
        // When no factory is registered, a new fallback is created on each call.
        if(factory == null){
            factory = new TrivialEntityColorFactory();
        }
        return factory;
    }

    abstract public Color getTypeColor(String entityTypeName);

    public Color getColor(ElneroEntity entity) {
        return getTypeColor(entity.getTypeName());
    }

    private static class TrivialEntityColorFactory extends EntityColorFactory{

        @Override
        public Color getTypeColor(String entityTypeName) {
            return Color.orange;
        }
    }
    
}
