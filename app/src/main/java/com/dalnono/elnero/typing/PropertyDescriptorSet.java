/*
 * Keeps property descriptors in a LinkedHashMap keyed by name. Iteration therefore follows
 * insertion order, and membership, lookup and removal all go by name. The single-item add keeps
 * the first descriptor stored for a name, while addAll(PropertyDescriptorCollection) overwrites
 * entries that have the same name.
 */
package com.dalnono.elnero.typing;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyDescriptorSet extends AbstractSet<PropertyDescriptor> implements PropertyDescriptorCollection {

    private Map<String, PropertyDescriptor> _list;

    public PropertyDescriptorSet() {
        _list = new LinkedHashMap<>();
    }

    public PropertyDescriptorSet(Collection<PropertyDescriptor> pds) {
        this();
        // The inherited addAll calls add for each element, so when names repeat, the first
        // descriptor is kept.
        super.addAll(pds);
    }

    /**
     * Compares names only: both sets must have the same size, and every name here must be present
     * in the other. {a, b} against {b, a} gives true; {a, b} against {a, c} gives false.
     */
    public boolean isCopy(PropertyDescriptorSet pds) {
        if (pds == null) {
            return false;
        }
        if (isEmpty() && pds.isEmpty()) {
            return true;
        }

        if (size() != pds.size()) {
            return false;
        }
        for (String name : _list.keySet()) {
            if (!pds.contains(name)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean add(PropertyDescriptor e) {
        // Returns false and leaves the existing entry when the name is already present.
        if (!_list.containsKey(e.getName())) {
            _list.put(e.getName(), e);
            return true;
        }
        return false;
    }

    @Override
    public Iterator<PropertyDescriptor> iterator() {
        return _list.values().iterator();
    }

    @Override
    public int size() {
        return _list.size();
    }

    @Override
    public PropertyDescriptor get(String name) {
        return _list.get(name);
    }

    @Override
    public boolean contains(String name) {
        return _list.containsKey(name);
    }

    @Override
    public boolean remove(PropertyDescriptor pd) {
        return _list.remove(pd.getName()) != null;
    }

    @Override
    public boolean remove(String name) {
        return _list.remove(name) != null;
    }

    @Override
    public void removeAll(PropertyDescriptorCollection pdc) {
        for (PropertyDescriptor pd : pdc) {
            _list.remove(pd.getName());
        }
    }

    @Override
    public void addAll(PropertyDescriptorCollection pdc) {
        Iterator it = pdc.iterator();
        while (it.hasNext()) {
            PropertyDescriptor pd = (PropertyDescriptor) it.next();
            // put replaces any descriptor already stored under the same name, and the entry keeps
            // its original position.
            _list.put(pd.getName(), pd);
        }
    }

    @Override
    public boolean contains(PropertyDescriptor pd) {
        return _list.containsKey(pd.getName());
    }

}
