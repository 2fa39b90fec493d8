/*
 * Extends the base converter so that a type with a primitive counterpart, such as Integer and int,
 * matches objects of either class and builds arrays of the primitive type.
 */
package com.velnoren.pandora.lucene.serialize;

import java.lang.reflect.Array;

public abstract class PrimitiveTypeConverter<T> extends AbstractTypeConverter<T> {

    private final Class _primitiveClass;

    public PrimitiveTypeConverter(String type, Class<? extends T> classType, Class primitiveClassType) {
        super(type, classType);

        _primitiveClass = primitiveClassType;
    }

    @Override
    public boolean isApplicable(Object object) {
        // A null object is never claimed by a converter of this kind.
        if (object == null) {
            return false;
        }
        return super.isApplicable(object) || super.isApplicable(object, _primitiveClass);
    }

    @Override
    protected Object createArray(int size) {
        // Arrays use the primitive class, so for the int converter a size of 3 gives an int[3]
        // rather than an Integer[3].
        return Array.newInstance(_primitiveClass, size);
    }

    @Override
    public String toString() {
        return "TypeConverter{" + "type=" + getType() + ", class=" + super.getClassType() +  ", primitiveClass=" + _primitiveClass + '}';
    }
}
