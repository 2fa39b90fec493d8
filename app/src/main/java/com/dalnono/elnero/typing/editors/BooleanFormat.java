package com.dalnono.elnero.typing.editors;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats and parses booleans as two configurable strings.
 */
public class BooleanFormat extends Format
{
    private String _trueValue;
    private String _falseValue;

    public BooleanFormat(String trueValue, String falseValue)
    {
        _trueValue = trueValue;
        _falseValue = falseValue;
    }
    
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        if(obj == null)
            return toAppendTo;
        
        // Any non-null object that is not a Boolean throws ClassCastException.
        Boolean value = (Boolean)obj;
        String s = value ? getTrueValue() : getFalseValue();
        // Inserts at the field's begin index instead of appending.
        toAppendTo.insert(pos.getBeginIndex(), s);
        return toAppendTo;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos)
    {
        if(source == null)
            return null;
        
        // True only when the true string starts exactly at the parse index; anything else,
        // including the false string, reads as false. The parse position is advanced past
        // a matched true or false string.
        int index = pos.getIndex();
        if(source.indexOf(getTrueValue(), index) == index)
        {
            pos.setIndex(index + getTrueValue().length());
            return true;
        }
        if(getFalseValue() != null && source.startsWith(getFalseValue(), index))
            pos.setIndex(index + getFalseValue().length());
        return false;
    }

    public String getTrueValue()
    {
        return _trueValue;
    }

    public void setTrueValue(String trueValue)
    {
        _trueValue = trueValue;
    }

    public String getFalseValue()
    {
        return _falseValue;
    }

    public void setFalseValue(String falseValue)
    {
        _falseValue = falseValue;
    }
}
