/*
 * Holds an ordered, iterable list of options for an option editor, each a value with an optional
 * display name. getItem finds the first option whose value equals a given value, with null
 * matching null. Every option displays its name or, when it has none, its value formatted through
 * FormattedConverter with the collection's class and current Format.
 */
package com.dalnono.elnero.typing.editors;

import com.dalnono.elnero.typing.FormattedConverter;

import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class OptionItemCollection implements Iterable<OptionItemCollection.OptionItem>
{
    private Class _valueClass;
    private Format _format;
    private ArrayList<OptionItem> _pairs;
    
    public OptionItemCollection(Class valueType, Format format)
    {
        _pairs = new ArrayList<OptionItem>();
        
        if(valueType == null)
            throw new IllegalArgumentException("Value type cannot be null");
        
        _valueClass = valueType;
        _format = format;
    }
    
    public Class getType()
    {
        return _valueClass;
    }
    
    public void add(String name, Object value)
    {
        OptionItem option = new OptionItem(name, value);
        // Duplicates are allowed; getItem only ever returns the first match.
        _pairs.add(option);
    }
    
    public void add(Object value)
    {
        _pairs.add(new OptionItem(value));
    }
    
    public Object getValue(OptionItem item)
    {
        // The item must not be null, since its getter is called directly.
        return item.getValue();
    }
    
    public OptionItem getItem(Object value)
    {
        for(OptionItem p : _pairs)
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
    
    public OptionItem[] toArray()
    {
        // Returns a new array, so later additions do not show in it, though the items themselves
        // are shared.
        return _pairs.toArray(new OptionItem[_pairs.size()]);
    }
    
    /**
     * Non-static, so each option reads its owner's class and Format when it is displayed.
     */
    public class OptionItem
    {
        private String _name;
        private Object _value;
        
        public OptionItem()
        {
        }
        
        public OptionItem(String name, Object value)
        {
            _name = name;
            _value = value;
        }
        
        public OptionItem(Object value)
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
            if(_name == null)
            {
                if(_value == null)
                    return "(null)";
            
                // The format is read at display time, so calling setFormat on the collection
                // changes how existing unnamed options appear; with no format set, null is passed
                // on.
                return FormattedConverter.convertTo(_value, _valueClass, getFormat());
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
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            
            if (obj == null)
                return false;

            if (getClass() != obj.getClass())
                return false;

            OptionItem other = (OptionItem)obj;
            // Only the value counts, so options with different names but equal values are equal.
            return Objects.equals(_value, other._value);
        }
    }

    @Override
    public Iterator<OptionItem> iterator()
    {
        // Iterates the live list, so adding an option while iterating can throw
        // ConcurrentModificationException.
        return _pairs.iterator();
    }

    public Format getFormat()
    {
        return _format;
    }

    public void setFormat(Format format)
    {
        _format = format;
    }
}
