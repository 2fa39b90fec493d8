/*
 * Offers static factories for property descriptor collections. They build an empty collection (a
 * new one on each call), a one-element collection, compound collections that join two inputs, and
 * a subtraction that builds a new list. Display-descriptor inputs are wrapped in
 * PropertyDescriptorCollectionAdapter so they can join a CompoundPropertyDescriptorCollection.
 * Adding two display enumerations gives a CompoundDisplayDescriptorEnumeration instead. Empty and
 * Singleton have fixed contents: their add, remove and bulk methods change nothing and report
 * false.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.typing.collections.CompoundDisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.collections.CompoundPropertyDescriptorCollection;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class PropertyDescriptors {
    private PropertyDescriptors() {
    }

    public static PropertyDescriptorCollection emptySet() {
        return new Empty();
    }

    public static PropertyDescriptorCollection singleton(PropertyDescriptor pd) {
        return new Singleton(pd);
    }

    public static PropertyDescriptorCollection add(PropertyDescriptorCollection pdc1, PropertyDescriptorCollection pdc2) {
        return new CompoundPropertyDescriptorCollection(pdc1, pdc2);
    }

    public static PropertyDescriptorCollection add(DisplayDescriptorEnumeration ddc, PropertyDescriptorCollection pdc2) {
        return new CompoundPropertyDescriptorCollection(new PropertyDescriptorCollectionAdapter(ddc), pdc2);
    }

    public static PropertyDescriptorCollection add(PropertyDescriptorCollection pdc2, DisplayDescriptorCollection ddc1) {
        return new CompoundPropertyDescriptorCollection(pdc2, new PropertyDescriptorCollectionAdapter(ddc1));
    }

    public static DisplayDescriptorEnumeration add(DisplayDescriptorEnumeration ddc1, DisplayDescriptorEnumeration ddc2) {
        return new CompoundDisplayDescriptorEnumeration(ddc1, ddc2);
    }

    /**
     * Keeps the order of from and drops each descriptor that what contains. Membership is decided
     * by what's contains(PropertyDescriptor), which goes by name for the sets in this package. For
     * example, {a, b, c} minus {b} gives the list {a, c}.
     */
    public static PropertyDescriptorCollection substract(PropertyDescriptorCollection from, PropertyDescriptorCollection what) {
        // The result is a new PropertyDescriptorList, so later changes to either argument do not
        // change its membership.
        PropertyDescriptorList list = new PropertyDescriptorList();
        for(PropertyDescriptor d : from){
            if(!what.contains(d))
                list.add(d);
        }
        return list;
    }

    /**
     * Always empty: size is 0, lookups return null or false, and each mutator does nothing.
     */
    private static class Empty extends AbstractSet<PropertyDescriptor> implements PropertyDescriptorCollection {
        public Empty() {
        }

        @Override
        public boolean add(PropertyDescriptor e) {
            // Adding to the empty collection is ignored and reports false, so it stays empty.
            return false;
        }

        @Override
        public Iterator<PropertyDescriptor> iterator() {
            return new Iterator<PropertyDescriptor>() {
                @Override
                public boolean hasNext() {
                    return false;
                }

                @Override
                public PropertyDescriptor next() {
                    return null;
                }

                @Override
                public void remove() {
                }
            };
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public PropertyDescriptor get(String name) {
            return null;
        }

        @Override
        public boolean contains(String name) {
            return false;
        }

        @Override
        public boolean remove(PropertyDescriptor pd) {
            return false;
        }

        @Override
        public boolean remove(String name) {
            return false;
        }

        @Override
        public void removeAll(PropertyDescriptorCollection pdc) {
        }

        @Override
        public void addAll(PropertyDescriptorCollection pdc) {
        }

        @Override
        public boolean contains(PropertyDescriptor pd) {
            return false;
        }
    }
    
    /**
     * Wraps Collections.singleton, whose set cannot be modified, so the overridden mutators return
     * false or do nothing.
     */
    private static class Singleton extends AbstractSet<PropertyDescriptor> implements PropertyDescriptorCollection {
        private Set<PropertyDescriptor> _list;

        public Singleton(PropertyDescriptor pd) {
            _list = Collections.singleton(pd);
        }

        @Override
        public boolean add(PropertyDescriptor e) {
            return false;
        }

        @Override
        public Iterator<PropertyDescriptor> iterator() {
            return _list.iterator();
        }

        @Override
        public int size() {
            return _list.size();
        }

        @Override
        public PropertyDescriptor get(String name) {
            // Matches by name; any other name gives null.
            for(PropertyDescriptor d : _list){
                if(d.getName().equals(name))
                    return d;
            }
            return null;
        }

        @Override
        public boolean contains(String name) {
            PropertyDescriptor d = get(name);
            return d != null;
        }

        @Override
        public boolean remove(PropertyDescriptor pd) {
            return false;
        }

        @Override
        public boolean remove(String name) {
            return false;
        }

        @Override
        public void removeAll(PropertyDescriptorCollection pdc) {
        }

        @Override
        public void addAll(PropertyDescriptorCollection pdc) {
        }

        @Override
        public boolean contains(PropertyDescriptor pd) {
            // Uses PropertyDescriptor.equals, so any descriptor with the same name counts as
            // contained.
            return _list.contains(pd);
        }
    }
}
