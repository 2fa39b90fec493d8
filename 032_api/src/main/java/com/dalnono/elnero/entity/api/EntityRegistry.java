/*
 * Holds ElneroEntitySpec entries keyed by entity id and grouped into categories. getDefault takes
 * a registry from the NetBeans Lookup and otherwise falls back to an empty one that ignores
 * writes. A registry can be attached to a graph by associate, which wraps it in a
 * RegistryDataProvider under a fixed key; forGraph reads that key back. Proxy merges several
 * registries read-only, and Memory keeps specs in two hash maps, one for specs and one for their
 * categories.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.openide.util.Lookup;

import dalrarel.A.A.D;
import dalrarel.A.A.K;

public abstract class EntityRegistry extends SpecRegistry<ElneroEntitySpec>
{
    /**
     * Shared by associate and forGraph, so the registry a graph stores is found again under the
     * same name.
     */
    private static final String REGISTRY_PROVIDER_KEY = "elnero.copy.EntityRegistry";

    public static EntityRegistry getDefault()
    {
        EntityRegistry registry = Lookup.getDefault().lookup(EntityRegistry.class);
        if(registry == null)
        {
            registry = new DefaultEntityRegistry();
        }
        return registry;
    }

    public static EntityRegistry forGraph(D graph)
    {
        // The cast assumes whatever sits under this key was put there by associate; anything else
        // fails with ClassCastException.
        RegistryDataProvider provider = (RegistryDataProvider)graph.G(REGISTRY_PROVIDER_KEY);
        if(provider != null)
            return provider.getRegistry();
        return null;
    }

    /**
     * Each call builds a new provider, so a later call replaces the registry seen by forGraph for
     * that graph.
     */
    public static void associate(D graph, EntityRegistry registry)
    {
        RegistryDataProvider provider = new RegistryDataProvider(registry);
        graph.A(REGISTRY_PROVIDER_KEY, provider);
    }

    /**
     * Read-only view over several registries; lookups ask them in constructor order and every
     * write throws.
     */
    public static class Proxy extends EntityRegistry
    {
        private EntityRegistry[] _registries;

        public Proxy(EntityRegistry... registries)
        {
            _registries = registries;
        }

        @Override
        public ElneroEntitySpec get(String entityID)
        {
            // The first registry that knows the id wins: if both A and B hold "x", Proxy(A, B)
            // returns A's spec.
            for (EntityRegistry registry : _registries)
            {
                ElneroEntitySpec spec = registry.get(entityID);
                if(spec != null)
                    return spec;
            }
            return null;
        }

        @Override
        public Collection<ElneroEntitySpec> getAll()
        {
            // Results of all registries are pooled in a HashSet, so their order is not kept.
            Set<ElneroEntitySpec> coll = new HashSet<ElneroEntitySpec>();
            for (EntityRegistry registry : _registries)
            {
                coll.addAll(registry.getAll());
            }
            return coll;
        }

        public void put(ElneroEntitySpec item)
        {
            throw new UnsupportedOperationException("Object is read-only");
        }

        public void put(ElneroEntitySpec item, String folder)
        {
            throw new UnsupportedOperationException("Object is read-only");
        }

        public void remove(String entityID)
        {
            throw new UnsupportedOperationException("Object is read-only");
        }

        @Override
        public boolean contains(String entityID)
        {
            for (EntityRegistry registry : _registries)
            {
                if(registry.contains(entityID))
                    return true;
            }
            return false;
        }

        @Override
        public String[] allCategories()
        {
            // A TreeSet both removes repeats and sorts: categories {"b","a"} and {"a"} merge to
            // ["a","b"].
            Set<String> coll = new TreeSet<String>();
            for (EntityRegistry registry : _registries)
            {
                for(String s : registry.allCategories())
                    coll.add(s);
            }

            return coll.toArray(new String[coll.size()]);
        }
    }

    /**
     * Empty fallback used when Lookup supplies no registry: lookups find nothing and writes are
     * dropped silently.
     */
    private static class DefaultEntityRegistry extends EntityRegistry
    {
        public DefaultEntityRegistry()
        {
        }

        @Override
        public ElneroEntitySpec get(String entityID)
        {
            return null;
        }

        @Override
        public Collection<ElneroEntitySpec> getAll()
        {
            return new ArrayList<ElneroEntitySpec>();
        }

        public void put(ElneroEntitySpec item)
        {
        }

        public void put(ElneroEntitySpec item, String category)
        {
        }

        public void remove(String entityID)
        {
        }

        @Override
        public boolean contains(String entityID)
        {
            return false;
        }

        @Override
        public String[] allCategories()
        {
            return new String[0];
        }
    }

    /**
     * In-memory registry keyed by type name, with a second map giving each type's category.
     */
    public static class Memory extends EntityRegistry
    {
        private static final String DEFAULT_FOLDER = "Miscellaneous";
        
        private HashMap<String, ElneroEntitySpec> _items;
        private HashMap<String, String> _folders;

        public Memory()
        {
            _items = new HashMap<String, ElneroEntitySpec>();
            _folders = new HashMap<String, String>();
        }

        /**
         * Each array element goes through put, so categories and add events apply as for single
         * insertions.
         */
        public Memory(ElneroEntitySpec[] array)
        {
            this();

            for(ElneroEntitySpec ei : array)
                this.put(ei);
        }

        @Override
        public ElneroEntitySpec get(String entityID)
        {
            return _items.get(entityID);
        }

        @Override
        public Collection<ElneroEntitySpec> getAll()
        {
            // Returns the map's live values view, so later puts and removes show through it.
            return _items.values();
        }

        public void put(ElneroEntitySpec item)
        {
            // Uses the spec's own default category, which put(item, category) turns into
            // "Miscellaneous" when null.
            put(item, item.getDefaultCategory());
        }

        public void put(ElneroEntitySpec item, String category)
        {
            if(category == null)
                category = DEFAULT_FOLDER;
            // A spec with an existing type name replaces the old one and its category, and the
            // added event still fires.
            _items.put(item.getTypeName(), item);
            _folders.put(item.getTypeName(), category);
            this.fireTypeAdded(item);
        }

        public void remove(String entityID)
        {
            ElneroEntitySpec toRemove = get(entityID);
            // Ids that are not present fire no event.
            if(toRemove != null)
            {
                _items.remove(entityID);
                this.fireTypeRemoved(toRemove);
            }
        }

        @Override
        public boolean contains(String entityID)
        {
            return _items.containsKey(entityID);
        }

        @Override
        public String[] allCategories()
        {
            // Each category appears once, however many types it holds.
            Set<String> set = new HashSet<String>(_folders.values());
            return set.toArray(new String[set.size()]);
        }
    }

    /**
     * Adapter that lets a graph hold a registry under a key; forGraph unwraps it through
     * getRegistry.
     */
    private static class RegistryDataProvider implements K
    {
        private EntityRegistry _registry;

        public RegistryDataProvider(EntityRegistry registry)
        {
            _registry = registry;
        }

        public EntityRegistry getRegistry()
        {
            return _registry;
        }

        @Override
        public Object get(Object dataHolder)
        {
            // The argument is taken as an entity id, so a non-String throws ClassCastException;
            // only object lookups are supported, and the typed getters throw.
            String entityID = (String)dataHolder;
            return _registry.get(entityID);
        }

        @Override
        public int getInt(Object dataHolder)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public double getDouble(Object dataHolder)
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public boolean getBool(Object dataHolder)
        {
            throw new UnsupportedOperationException("Not supported.");
        }
    }
}
