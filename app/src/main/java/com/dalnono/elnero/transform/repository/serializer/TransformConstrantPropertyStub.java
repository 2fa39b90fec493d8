/*
 * Simple XML mapping for the ConstrantProperty element, carrying a value, a match type and a case
 * flag as optional attributes; missing string attributes read as null.
 */
package com.dalnono.elnero.transform.repository.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name= "ConstrantProperty", strict = false)
public class TransformConstrantPropertyStub
{
    @Attribute(name="value", required = false)
    private String _value;
    @Attribute(name="matchType", required = false)
    private String _matchType;
    /**
     * A primitive, so a missing ignoreCase attribute reads as false rather than null.
     */
    @Attribute(name="ignoreCase", required = false)
    private boolean _ignoreCase;

    public String getValue()
    {
        return _value;
    }

    public void setValue(String _value)
    {
        this._value = _value;
    }

    public String getMatchType()
    {
        return _matchType;
    }

    public void setMatchType(String _matchType)
    {
        this._matchType = _matchType;
    }

    public boolean isIgnoreCase()
    {
        return _ignoreCase;
    }

    public void setIgnoreCase(boolean _ignoreCase)
    {
        this._ignoreCase = _ignoreCase;
    }
}
