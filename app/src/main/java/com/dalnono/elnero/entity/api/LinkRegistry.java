/*
 * Holds link type specs by type name, with three ways to reach a registry. A process-wide default
 * is found through the NetBeans Lookup, a per-graph registry is stored in that graph's
 * GraphUserData under this class's name, and a registry can also be built directly. Memory keeps
 * each spec and its category in two hash maps and fires added and removed events. Composite stacks
 * several registries: reads go through all of them in array order, and every write goes to one
 * delegate. All static accessors share the class lock.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

public abstract class LinkRegistry extends SpecRegistry<ElneroLinkSpec> {
    private static LinkRegistry _default;
    
    /**
     * The first successful lookup is cached for the life of the class; when no implementation is
     * registered, each call throws IllegalStateException and nothing is cached.
     */
    public static synchronized LinkRegistry getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(LinkRegistry.class);
            if (_default == null) {
                throw new IllegalStateException("No link registry found.");
            }
        }
        return _default;
    }
    
    public static synchronized LinkRegistry forGraph(D graph) {
        // The graph is cast through Object to the type GraphIDProvider accepts, then resolved to
        // its id.
        GraphID id = GraphIDProvider.forGraph((SA) (Object) graph);
        return forGraphID(id);
    }
    
    public static synchronized LinkRegistry forGraphID(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        // The fully qualified class name is the key, the same one associate writes under.
        String key = LinkRegistry.class.getName();
        // Returns whatever associate stored for this graph, cast back to LinkRegistry.
        return (LinkRegistry) gud.get(key);
    }
    
    public static synchronized void associate(GraphID graphID, LinkRegistry registry) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = LinkRegistry.class.getName();
        gud.put(key, registry);
    }
    
    public static class Memory extends LinkRegistry {
        private HashMap<String, ElneroLinkSpec> _items;
        /**
         * Maps each type name to its category and is kept alongside _items by put.
         */
        private HashMap<String, String> _folders;
        private static final String DEFAULT_FOLDER = "Miscellaneous";
        
        public Memory() {
            _items = new HashMap<String, ElneroLinkSpec>();
            _folders = new HashMap<String, String>();
        }

        @Override
        public void reloadEntities() {
        }
        
        @Override
        public ElneroLinkSpec get(String typeName) {
            return _items.get(typeName);
        }

        @Override
        public Collection<ElneroLinkSpec> getAll() {
            return _items.values();
        }

        @Override
        public void put(ElneroLinkSpec spec) {
            // Uses the spec's own default category, which put below replaces with "Miscellaneous"
            // when it is null.
            put(spec, spec.getDefaultCategory());
        }

        @Override
        public void put(ElneroLinkSpec spec, String category) {
            if (category == null)
                category = DEFAULT_FOLDER;
            // A spec with an existing type name replaces the old one, and the added event still
            // fires.
            _items.put(spec.getTypeName(), spec);
            _folders.put(spec.getTypeName(), category);
            fireTypeAdded(spec);
        }

        @Override
        public void remove(String typeName) {
            ElneroLinkSpec spec = get(typeName);
            // Unknown names are ignored without firing an event.
            if (spec != null) {
                _items.remove(typeName);
                fireTypeRemoved(spec);
            }
        }

        @Override
        public boolean contains(String typeName) {
            return _items.containsKey(typeName);
        }

        /**
         * Each category appears once, however many types it holds.
         */
        @Override
        public String[] allCategories() {
            Set<String> set = new HashSet<String>(_folders.values());
            // The order of the returned array follows the HashSet and is not fixed.
            return set.toArray(new String[set.size()]);
        }
    }
    
    public static class Composite extends LinkRegistry {
        private LinkRegistry[] _registries;
        private LinkRegistry _writeDelegate;
        
        public Composite(LinkRegistry... registries) {
            _registries = registries;
            // Writes go to the first registry unless setWriteDelegate picks another; an empty
            // argument list makes this index throw ArrayIndexOutOfBoundsException.
            _writeDelegate = _registries[0];
        }
        
        public LinkRegistry[] getRegistries() {
            return _registries;
        }

        public void setWriteDelegate(LinkRegistry writeDelegate) {
            _writeDelegate = writeDelegate;
        }

        public LinkRegistry getWriteDelegate() {
            return _writeDelegate;
        }
        
        @Override
        public void reloadEntities() {
            for (LinkRegistry reg : _registries)
                reg.reloadEntities();
        }
        
        @Override
        public ElneroLinkSpec get(String typeName) {
            for (LinkRegistry registry : _registries) {
                ElneroLinkSpec spec = registry.get(typeName);
                // The first registry in array order that holds the name wins.
                if(spec!=null)
                    return spec;
            }
            
            return null;
        }

        @Override
        public Collection<ElneroLinkSpec> getAll() {
            Set<ElneroLinkSpec> specs = new HashSet<ElneroLinkSpec>();
            // Walks the registries from last to first; because HashSet.addAll keeps an element
            // already present, when two specs are equal the one from the later registry stays.
            for (int i = _registries.length - 1; i >= 0;i--) {
                LinkRegistry registry = _registries[i];
                specs.addAll(registry.getAll());
            }
            return specs;
        }

        public void put(ElneroLinkSpec spec) {
            _writeDelegate.put(spec);
        }
        
        public void put(ElneroLinkSpec spec, String category) {
            _writeDelegate.put(spec, category);
        }

        public void remove(String typeName) {
            // Removal only touches the write delegate, so a spec held by another registry is still
            // found by get afterwards.
            _writeDelegate.remove(typeName);
        }

        @Override
        public boolean contains(String typeName) {
            for (LinkRegistry registry : _registries) {
                if(registry.contains(typeName))
                    return true;
            }
            return false;
        }

        @Override
        public String[] allCategories() {
            Set<String> categories = new HashSet<String>();
            for (LinkRegistry registry : _registries) {
                // Categories are merged across all registries, with duplicates dropped.
                categories.addAll(Arrays.asList(registry.allCategories()));
            }
            return categories.toArray(new String[categories.size()]);
        }
    }
}
