/*
 * The dprop element: a property stub that PartStub keeps in its own list of dynamic properties,
 * apart from ordinary properties.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "dprop")
public class DynamicPropertyStub extends PropertyStub {
    public DynamicPropertyStub(){
        super();
    }
    
    public DynamicPropertyStub(String name, String value){
        super(name, value);
    }
    
    /**
     * Copies every field of any PropertyStub. A null type defaults to "string", and a null display
     * name falls back to the name, so a stub named "age" with no display name gets "age".
     */
    public DynamicPropertyStub(PropertyStub stub){
        setHidden(stub.getHidden());
        setName(stub.getName());
        setNullable(stub.getNullable());
        setReadOnly(stub.getReadOnly());
        setValue(stub.getValue());
        String type = stub.getType();
        setType(type != null ? type : "string");
        String dispName = stub.getDisplayName();
        setDisplayName(dispName != null ? dispName : stub.getName());
    }
}
