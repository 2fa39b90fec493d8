/*
 * Maps validator stubs to validation descriptors by checking the stub's concrete class, and a null
 * stub gives null.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.ValidationDescriptor;

class ValidatorTranslator
{
    public ValidatorTranslator()
    {
    }
    
    public ValidationDescriptor translate(TypeDescriptor type, ValidatorStub stub) throws UnresolvedReferenceException  
    {
        if(stub == null)
            return null;
        else if(stub instanceof RangeValidatorStub)
            return translate(type, (RangeValidatorStub)stub);
        else
            throw new UnresolvedReferenceException("Cannot resolve validator type: " + stub);
    }
    
    private ValidationDescriptor translate(TypeDescriptor type, RangeValidatorStub stub)
    {
        return null;
    }

    public ValidatorStub translate(ValidationDescriptor validator)
    {
        return null;
    }


}
