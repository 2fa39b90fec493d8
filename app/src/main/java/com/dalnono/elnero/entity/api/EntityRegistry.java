/*
 * Stores entity specs by type name and hands out registries: a process-wide default from the
 * global Lookup, and per-graph registries kept in each graph's GraphUserData under this class's
 * name. associate must run before forGraphID or forGraph return anything for a graph. Proxy merges
 * several registries for reads and forwards writes to an optional delegate; Memory keeps specs and
 * categories in hash maps and fires add and remove events; the private default holds nothing.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import org.openide.util.Lookup;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

public abstract class EntityRegistry extends SpecRegistry<ElneroEntitySpec> {

    public static final String ELNERO_ENTITIES_EXT = "entity";

    private static EntityRegistry _default;

    /**
     * Cached after the first call: the Lookup instance if there is one, else an empty
     * DefaultEntityRegistry, so this never returns null.
     */
    public static synchronized EntityRegistry getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(EntityRegistry.class);
            if (_default == null) {
                _default = new DefaultEntityRegistry();
            }
        }

        return _default;
    }
    
    public static synchronized EntityRegistry forGraph(D graph) {
        GraphID graphID = GraphIDProvider.forGraph((SA) (Object) graph);
        return forGraphID(graphID);
    }  
    
    /**
     * Returns null when no registry was associated with the graph; the cast throws
     * ClassCastException if another kind of object was stored under the same key.
     */
    public static synchronized EntityRegistry forGraphID(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = EntityRegistry.class.getName();
        return (EntityRegistry) gud.get(key);
    }

    /**
     * Replaces any registry already associated with the graph; EntityFactory.forGraphID picks up
     * the new one on its next call.
     */
    public static synchronized void associate(GraphID graphID, EntityRegistry registry) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = EntityRegistry.class.getName();
        gud.put(key, registry);
    }

    /**
     * Default EntityRegistry instance that does not do anything.
     */
    private static class DefaultEntityRegistry extends EntityRegistry {

        @Override
        public void reloadEntities() {
        }

        @Override
        public ElneroEntitySpec get(String typeName) {
            return null;
        }

        @Override
        public Collection<ElneroEntitySpec> getAll() {
            return new ArrayList<>();
        }

        @Override
        public void put(ElneroEntitySpec spec) {

        }

        @Override
        public void put(ElneroEntitySpec spec, String category) {

        }

        @Override
        public void remove(String typeName) {

        }

        @Override
        public boolean contains(String typeName) {
            return false;
        }

        @Override
        public String[] allCategories() {
            return new String[0];
        }
    }

    /**
     * Read-only view over several registries until a write delegate is set.
     */
    public static class Proxy extends EntityRegistry {

        /**
         * Kept in the order given, and that order decides which registry answers get first.
         */
        private EntityRegistry[] _registries;
        /**
         * Null until setWriteDelegate is called, and while null every put and remove throws
         * UnsupportedOperationException; it need not be one of the read registries, so a written
         * spec is only readable through the proxy if it is.
         */
        private EntityRegistry _writeDelegate;

        public Proxy(EntityRegistry... registries) {
            _registries = registries;
        }

        @Override
        public void reloadEntities() {
            for (EntityRegistry reg : _registries) {
                reg.reloadEntities();
            }
        }

        @Override
        public ElneroEntitySpec get(String typeName) {
            // First match wins: with registries A and B both holding type "x", get returns A's
            // spec.
            for (EntityRegistry reg : _registries) {
                ElneroEntitySpec t = reg.get(typeName);
                if (t != null) {
                    return t;
                }
            }

            return null;
        }

        @Override
        public Collection<ElneroEntitySpec> getAll() {
            // Collected in a HashSet, so duplicates as judged by ElneroEntitySpec equality
            // collapse and no order is kept.
            HashSet<ElneroEntitySpec> set = new HashSet<>();
            for (EntityRegistry reg : _registries) {
                set.addAll(reg.getAll());
            }
            return set;
        }

        @Override
        public void put(ElneroEntitySpec spec) {
            if (_writeDelegate == null) {
                throw new UnsupportedOperationException("Object is read-only");
            }
            _writeDelegate.put(spec);
        }

        @Override
        public void put(ElneroEntitySpec spec, String category) {
            if (_writeDelegate == null) {
                throw new UnsupportedOperationException("Object is read-only");
            }
            _writeDelegate.put(spec, category);
        }

        @Override
        public void remove(String typeName) {
            if (_writeDelegate == null) {
                throw new UnsupportedOperationException("Object is read-only");
            }
            _writeDelegate.remove(typeName);
        }

        @Override
        public boolean contains(String typeName) {
            for (EntityRegistry reg : _registries) {
                if (reg.contains(typeName)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public String[] allCategories() {
            // A TreeSet gives sorted category names with each name once across all registries.
            TreeSet<String> set = new TreeSet<>();
            for (EntityRegistry reg : _registries) {
                for (String s : reg.allCategories()) {
                    set.add(s);
                }
            }

            return set.toArray(new String[set.size()]);
        }

        public EntityRegistry getWriteDelegate() {
            return _writeDelegate;
        }

        public void setWriteDelegate(EntityRegistry writeDelegate) {
            this._writeDelegate = writeDelegate;
        }
    }

    /**
     * Keeps specs and their categories in two maps keyed by type name; putting a spec whose type
     * name is already present replaces the earlier spec and its category.
     */
    public static class Memory extends EntityRegistry {

        /**
         * Used when put receives a null category, including when a spec's default category is
         * null.
         */
        private static final String DEFAULT_FOLDER = "Miscellaneous";
        private final HashMap<String, ElneroEntitySpec> _items = new HashMap<>();
        private final HashMap<String, String> _folders = new HashMap<>();

        public Memory() {
        }

        /**
         * Goes through put, so each spec gets a category and a type-added event, and a later spec
         * with the same type name replaces an earlier one.
         */
        public Memory(ElneroEntitySpec[] specs) {
            for (ElneroEntitySpec t : specs) {
                this.put(t);
            }
        }

        @Override
        public void reloadEntities() {
        }

        @Override
        public ElneroEntitySpec get(String typeName) {
            return _items.get(typeName);
        }

        @Override
        public Collection<ElneroEntitySpec> getAll() {
            // Returns the live values view of the map, so later puts and removes show through it.
            return _items.values();
        }

        @Override
        public void put(ElneroEntitySpec spec) {
            this.put(spec, spec.getDefaultCategory());
        }

        @Override
        public void put(ElneroEntitySpec spec, String category) {
            if (category == null) {
                category = DEFAULT_FOLDER;
            }

            _items.put(spec.getTypeName(), spec);
            _folders.put(spec.getTypeName(), category);

            // Fired after both maps are updated, including when an existing type is replaced, so
            // listeners can already read the new spec.
            fireTypeAdded(spec);
        }

        @Override
        public void remove(String typeName) {
            ElneroEntitySpec spec = this.get(typeName);
            // An unknown name changes nothing and fires no event.
            if (spec != null) {
                _items.remove(typeName);
                fireTypeRemoved(spec);
            }
        }

        @Override
        public boolean contains(String typeName) {
            return _items.containsKey(typeName);
        }

        @Override
        public String[] allCategories() {
            // Each category appears once, however many types it holds.
            HashSet<String> set = new HashSet<>(_folders.values());
            return set.toArray(new String[set.size()]);
        }
    }

}
