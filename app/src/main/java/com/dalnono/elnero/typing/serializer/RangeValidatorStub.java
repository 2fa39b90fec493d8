/*
 * Binds a <RangeValidator> element for Simple XML, adding optional min and max attributes to what
 * ValidatorStub maps; non-strict reading skips content this class does not declare.
 */
package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "RangeValidator", strict = false)
class RangeValidatorStub extends ValidatorStub
{
    /**
     * Both bounds are kept as unparsed strings, and each is null when its attribute is absent.
     */
    @Attribute(name = "min", required = false)
    private String _min;

    @Attribute(name = "max", required = false)
    private String _max;


    public String getMin()
    {
        return _min;
    }

    public void setMin(String min)
    {
        this._min = min;
    }

    public String getMax()
    {
        return _max;
    }

    public void setMax(String max)
    {
        this._max = max;
    }
    
}
