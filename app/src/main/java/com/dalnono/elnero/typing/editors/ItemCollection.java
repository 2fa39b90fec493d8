/*
 * Holds an ordered list of name/value pairs for a list editor, tied to a value class. Items are
 * handed out as plain Objects because Pair is private; getValue unwraps them, and getItem finds
 * the first pair whose value equals a given value, with null matching null. Each pair displays its
 * name, or when it has no name, its value converted to text through Converter with the
 * collection's class.
 */
package com.dalnono.elnero.typing.editors;

import com.dalnono.elnero.typing.Converter;

import java.util.ArrayList;

public class ItemCollection
{
    private Class _valueClass;
    private ArrayList<Pair> _pairs;
    
    public ItemCollection(Class valueType)
    {
        _pairs = new ArrayList<Pair>();
        
        if(valueType == null)
            throw new IllegalArgumentException("Value type cannot be null");
        _valueClass = valueType;
    }
    
    public Class getType()
    {
        return _valueClass;
    }
    
    public void add(String name, Object value)
    {
        // Duplicates are allowed; getItem only ever returns the first match.
        _pairs.add(new Pair(name, value));
    }
    
    public void add(Object value)
    {
        _pairs.add(new Pair(value));
    }
    
    public Object getValue(Object item)
    {
        if(item instanceof Pair)
        {
            Pair pair = (Pair)item;
            return pair.getValue();
        }
        
        // Anything that is not a Pair, including null, comes back unchanged, so raw values pass
        // straight through.
        return item;
    }
    
    public Object getItem(Object value)
    {
        for(Pair p : _pairs)
        {
            if(p != null)
            {
                if(value == null)
                {
                    if(p.getValue() == null)
                        return p;
                }
                else if(value.equals(p.getValue()))
                    return p;
            }
        }
        return null;
    }
    
    public Object[] toArray()
    {
        // Returns a new array, so later additions do not appear in it, though the pairs themselves
        // are shared.
        return _pairs.toArray(new Pair[_pairs.size()]);
    }
    
    /**
     * Non-static, so toString can read the outer collection's value class.
     */
    private class Pair
    {
        private String _name;
        private Object _value;
        
        public Pair()
        {
        }
        
        public Pair(String name, Object value)
        {
            _name = name;
            _value = value;
        }
        
        public Pair(Object value)
        {
            this(null, value);
        }

        public String getName()
        {
            return _name;
        }

        public void setName(String name)
        {
            _name = name;
        }

        public Object getValue()
        {
            return _value;
        }

        public void setValue(Object value)
        {
            _value = value;
        }
        
        @Override
        public String toString()
        {
            // Example: a pair named Red shows Red, while an unnamed pair holding 5 shows the text
            // that Converter makes for 5 under the collection's class.
            if(_name == null)
            {
                if(_value == null)
                    return "(null)";
            
                return Converter.convertTo(_value, _valueClass);
            }

            return _name;
        }

        @Override
        public int hashCode()
        {
            if(_value == null)
                return super.hashCode();
                
            return _value.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
                return false;

            if (getClass() != obj.getClass())
                return false;

            Pair other = (Pair)obj;
            // Equality looks only at the value, so pairs with different names but equal values are
            // equal.
            if (this._value != other._value && (this._value == null || !this._value.equals(other._value)))
                return false;

            return true;
        }
    }
}
