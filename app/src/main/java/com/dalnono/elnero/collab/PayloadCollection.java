/*
 * Groups payloads into one iterable and filters them by type, by whether the sender is the local
 * participant, and by historic versus live. The base class implements the type and sender filters
 * by iterating. The Empty, List, Singleton and Composite subclasses hold the data, and Empty and
 * Singleton override the filters with direct answers. The static create methods choose the
 * smallest form: EMPTY for none, Singleton for one, List for several, and Composite to chain
 * existing collections without copying them. Filters that return a PayloadCollection keep results
 * chainable, as in live().payloadOfType(type, false).
 */
package com.dalnono.elnero.collab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A collection of payloads.
 */
public abstract class PayloadCollection implements Iterable<Payload> {
    /**
     * Shared instance that the factories and filters return whenever a result has no payloads.
     */
    public static PayloadCollection EMPTY = new Empty();
    /**
     * Holds no state, so one instance serves every Empty collection.
     */
    private static Iterator<Payload> EMPTY_ITERATOR = new EmptyIterator();

    protected PayloadCollection() {
    }

    /**
     * Linear scan that stops at the first payload with a matching type.
     */
    public boolean hasType(String type){
        for(Payload payload : this){
            if(payload.getType().equals(type))
                return true;
        }
        return false;
    }

    /**
     * Returns a new ArrayList of the matching payloads in iteration order.
     */
    public Collection<Payload> ofType(String type){
        Collection<Payload> payloads = new ArrayList<Payload>();
        for(Payload payload : this){
            if(payload.getType().equals(type))
                payloads.add(payload);
        }
        return payloads;
    }

    /**
     * When mine is true, only payloads whose sender's isMe() is true are kept; when false, only
     * payloads from others are kept.
     */
    public Collection<Payload> ofType(String type, boolean mine){
        Collection<Payload> payloads = new ArrayList<Payload>();
        for(Payload payload : this){
            if(payload.getType().equals(type) && payload.getFrom().isMe() == mine)
                payloads.add(payload);
        }
        return payloads;
    }

    /**
     * Applies the same filter as ofType but collects into a List, so the result supports historic,
     * live, first and last. It returns a List even when nothing matches.
     */
    public PayloadCollection payloadOfType(String type){
        List payloads = new List();
        for(Payload payload : this){
            if(payload.getType().equals(type))
                payloads.add(payload);
        }
        return payloads;
    }

    public PayloadCollection payloadOfType(String type, boolean mine){
        List payloads = new List();
        for(Payload payload : this){
            if(payload.getType().equals(type) && payload.getFrom().isMe() == mine)
                payloads.add(payload);
        }
        return payloads;
    }

    /**
     * Returns the earliest match in iteration order, or null when none matches.
     */
    public Payload first(String type){
        for(Payload payload : this){
            if(payload.getType().equals(type))
                return payload;
        }
        return null;
    }

    public Payload first(String type, boolean mine){
        for(Payload payload : this){
            if(payload.getType().equals(type) && payload.getFrom().isMe() == mine)
                return payload;
        }
        return null;
    }

    /**
     * Joins the distinct types with single spaces. The order follows the HashSet, so types "a",
     * "b", "a" give either "a b" or "b a".
     */
    public String typeString() {
        Set<String> types = new HashSet<String>();
        for(Payload p : this){
            types.add(p.getType());
        }

        StringBuilder buffer = new StringBuilder();
        for(String s : types){
            buffer.append(" ");
            buffer.append(s);
        }

        // drop the leading separator
        if(buffer.length() > 0)
            return buffer.substring(1);
        else
            return buffer.toString();
    }

    /**
     * Subclasses must return null from last() when there are no payloads.
     */
    public abstract boolean isEmpty();
    public abstract int size();
    public abstract Payload last();

    /**
     * A true value keeps payloads that have a timestamp; false keeps those without one. For one
     * payload, the result is a new Singleton or EMPTY. For more, the result is a List, or EMPTY
     * when nothing matched. For example, a three-payload Composite with one live payload gives a
     * one-element List from live().
     */
    protected PayloadCollection historic(boolean value){
        if(isEmpty())
            return EMPTY;
        if(size() == 1){
            Payload p = iterator().next();
            if(p.isHistoric() == value)
                return new Singleton(p);
            else
                return EMPTY;
        }
        List list = new List();
        for(Payload p : this){
            if(p.isHistoric() == value)
                list.add(p);
        }
        if(list.isEmpty())
            return EMPTY;
        return list;
    }

    public PayloadCollection historic(){
        return historic(true);
    }

    public PayloadCollection live(){
        return historic(false);
    }

    /**
     * Each map entry becomes a Payload, with the key as type and the value as body, and every
     * payload shares the id, sender and date. Zero entries give EMPTY, one gives a Singleton, and
     * more give a List in the map's iteration order. A non-null date makes every payload historic.
     */
    public static PayloadCollection create(String id, Participant from, Map<String, String> bodies, Date date){
        if(bodies.isEmpty())
            return EMPTY;
        else if(bodies.size() == 1){
            Map.Entry<String, String> entry = bodies.entrySet().iterator().next();
            return create(new Payload(
                    id,
                    from,
                    entry.getKey(),
                    entry.getValue(),
                    date));
        } else {
            List list = new List();
            for(Map.Entry<String, String> entry : bodies.entrySet()){
                list.add(new Payload(
                        id,
                        from,
                        entry.getKey(),
                        entry.getValue(),
                        date));
            }
            return list;
        }
    }

    /**
     * The array is held as given, not copied, so later changes to its slots show through the
     * Composite.
     */
    public static PayloadCollection create(PayloadCollection... payloads){
        return new Composite(payloads);
    }

    public static PayloadCollection create(Payload payload){
        return new Singleton(payload);
    }
    
    public static PayloadCollection getEmpty() {
        return EMPTY;
    }

    /**
     * Concatenates several collections. Size, emptiness and last are worked out from the parts on
     * each call, and iteration runs through the parts in array order.
     */
    private static class Composite extends PayloadCollection {
        private PayloadCollection[] _payloads;
        
        public Composite(PayloadCollection[] payloads){
            _payloads = payloads;
        }

        @Override
        public boolean isEmpty() {
            // Empty only when every part is empty.
            for(PayloadCollection c : _payloads){
                if(!c.isEmpty())
                    return false;
            }
            return true;
        }

        @Override
        public Iterator<Payload> iterator() {
            return new CompoundPayloadIterator(_payloads);
        }

        /**
         * Sums the parts' sizes: parts of 2 and 1 payloads give 3.
         */
        public int size() {
            int count = 0;
            for(PayloadCollection c : _payloads){
                count += c.size();
            }
            return count;
        }

        @Override
        public Payload last() {
            // Takes the last payload of the last non-empty part; null when all parts are empty.
            for(int i = _payloads.length-1; i >= 0; i--){
                Payload p = _payloads[i].last();
                if(p != null)
                    return p;
            }
            return null;
        }
        
    }

    /**
     * Answers every query with a constant, without iterating.
     */
    private static class Empty extends PayloadCollection {
        @Override
        public boolean hasType(String type) {
            return false;
        }

        @Override
        public Collection<Payload> ofType(String type) {
            return Collections.emptySet();
        }

        @Override
        public Collection<Payload> ofType(String type, boolean mine) {
            return Collections.emptySet();
        }

        @Override
        public PayloadCollection payloadOfType(String type) {
            return this;
        }

        @Override
        public PayloadCollection payloadOfType(String type, boolean mine) {
            return this;
        }

        @Override
        public Payload first(String type) {
            return null;
        }

        @Override
        public Payload first(String type, boolean mine) {
            return null;
        }

        @Override
        public String typeString() {
            // Returns null here, where the base method would build a string.
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        protected PayloadCollection historic(boolean value) {
            return EMPTY;
        }

        @Override
        public Iterator<Payload> iterator() {
            return EMPTY_ITERATOR;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public Payload last() {
            return null;
        }
    }

    /**
     * Wraps exactly one payload. Each filter tests that payload directly and returns this
     * collection or EMPTY, so no new list is built.
     */
    private static class Singleton extends PayloadCollection {
        private final Payload _payload;

        public Singleton(Payload payload){
            _payload = payload;
        }

        @Override
        public boolean hasType(String type) {
            return _payload.isType(type);
        }

        @Override
        public PayloadCollection payloadOfType(String type) {
            if(_payload.isType(type))
                return this;
            else
                return EMPTY;
        }

        @Override
        public PayloadCollection payloadOfType(String type, boolean mine) {
            if(_payload.isType(type) && _payload.getFrom().isMe() == mine)
                return this;
            else
                return EMPTY;
        }

        @Override
        public Collection<Payload> ofType(String type) {
            if(_payload.isType(type))
                return Collections.singleton(_payload);
            else
                return Collections.emptySet();
        }

        @Override
        public Collection<Payload> ofType(String type, boolean mine) {
            if(_payload.isType(type) && _payload.getFrom().isMe() == mine)
                return Collections.singleton(_payload);
            else
                return Collections.emptySet();
        }

        @Override
        public Payload first(String type) {
            if(_payload.isType(type))
                return _payload;
            else
                return null;
        }

        @Override
        public Payload first(String type, boolean mine) {
            if(_payload.isType(type) && _payload.getFrom().isMe() == mine)
                return _payload;
            else
                return null;
        }

        @Override
        public String typeString() {
            return _payload.getType();
        }

        @Override
        public boolean isEmpty() {
            // True only when the Singleton was constructed with a null payload.
            return _payload == null;
        }

        @Override
        protected PayloadCollection historic(boolean value) {
            if(_payload.isHistoric() == value)
                return this;
            else
                return EMPTY;
        }

        @Override
        public Iterator<Payload> iterator() {
            return new SingleIterator(_payload);
        }

        public int size() {
            return 1;
        }

        @Override
        public Payload last() {
            return _payload;
        }
    }

    /**
     * Yields its payload once, then clears the field so hasNext turns false. A null payload yields
     * nothing.
     */
    private static class SingleIterator implements Iterator<Payload> {
        private Payload _payload;
        
        public SingleIterator(Payload payload){
            _payload = payload;
        }

        public boolean hasNext() {
            return _payload != null;
        }

        public Payload next() {
            Payload p = _payload;
            _payload = null;
            return p;
        }

        public void remove() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Growable collection backed by an ArrayList that keeps insertion order. The filters and
     * create(Map) build their multi-payload results with it.
     */
    public static class List extends PayloadCollection {
        private ArrayList<Payload> _payloads;

        public List(){
            _payloads = new ArrayList<Payload>();
        }

        public void add(Payload payload){
            _payloads.add(payload);
        }

        /**
         * Appends the given payloads in that collection's iteration order.
         */
        public void addAll(PayloadCollection payloads){
            for(Payload p : payloads){
                this.add(p);
            }
        }

        @Override
        public boolean isEmpty() {
            return _payloads.isEmpty();
        }

        @Override
        public Iterator<Payload> iterator() {
            return _payloads.iterator();
        }

        public int size() {
            return _payloads.size();
        }

        @Override
        public Payload last() {
            // Guards the index arithmetic below: size 0 would give get(-1).
            if(isEmpty())
                return null;
            return _payloads.get(_payloads.size()-1);
        }
    }

    private static class EmptyIterator implements Iterator<Payload> {
        public EmptyIterator() {
        }

        public boolean hasNext() {
            return false;
        }

        /**
         * Returns null rather than throwing when called past the end.
         */
        public Payload next() {
            return null;
        }

        public void remove() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Walks the parts in order. _index points at the next part whose iterator has not yet been
     * fetched, and _current is null once every part has been used.
     */
    private static class CompoundPayloadIterator implements Iterator<Payload> {
        private PayloadCollection[] _payloads;
        private int _index = 0;
        private Iterator<Payload> _current;

        public CompoundPayloadIterator(PayloadCollection[] payloads) {
            _payloads = payloads;
            // Fetches the first part's iterator up front. It is null when the array has no parts.
            _current = nextIterator();
        }

        public boolean hasNext() {
            Iterator it = currentIterator();
            if(it == null)
                return false;
            else
                return it.hasNext();
        }

        // skips exhausted iterators until one with elements is found
        private Iterator<Payload> currentIterator() {
            // Skips parts with nothing left. For parts [empty, {p1}], the loop moves past the
            // first part and stops on the second, so p1 comes next.
            while((_current != null) && !_current.hasNext())
                _current = nextIterator();
            return _current;
        }

        private Iterator<Payload> nextIterator() {
            if(_index < _payloads.length){
                PayloadCollection p = _payloads[_index];
                _index++;
                return p.iterator();
            } else {
                return null;
            }
        }

        public Payload next() {
            Iterator<Payload> it = currentIterator();
            // Returns null when every part is exhausted instead of throwing
            // NoSuchElementException.
            if(it == null)
                return null;
            else
                return it.next();
        }

        public void remove() {
            throw new UnsupportedOperationException("Not supported.");
        }
    }
}
