/*
 * A transform definition that falls back to a base definition. The base is looked up by base name
 * in the repository whose name this definition holds, found through the default registry. Its
 * properties are combined with the base's, and a null value is taken from the base. The base is
 * fetched again on every call.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;

public class PolymorphicTransformDefinition extends TransformDefinition {

    public PolymorphicTransformDefinition(TransformDescriptor transform, TransformSettings settings) {
        super(transform, settings);
    }

    @Override
    public DisplayDescriptorCollection getProperties() {
        DisplayDescriptorCollection props = super.getProperties();
        TransformDefinition baseDef = getBaseDefinition();
        if(baseDef != null) {
            // The compound lists this definition's own collection first, then the base's.
            props = new PolymorphicDisplayDescriptorCollection(props, baseDef.getProperties());
        }
        return props;
    }

    protected TransformDefinition getBaseDefinition()
    {
        TransformRepository repo = getRepository();
        if(repo == null || getBaseName() == null)
            return null;
        
        // get may yield null, and then this definition behaves as if it had no base.
        return repo.get(getBaseName());
    }
    
    protected TransformRepository getRepository()
    {
        if(getRepositoryName() == null)
            return null;
        
        return TransformRepositoryRegistry.getDefault().
                getRepository(getRepositoryName());
    }
    
    @Override
    public Object getValue(PropertyDescriptor property) {
        Object value = super.getValue(property);
        // If the base is itself polymorphic, its own getValue continues the lookup further up.
        if(value == null) {
            TransformDefinition baseDef = getBaseDefinition();
            if(baseDef != null) {
                value = baseDef.getValue(property);
            }
        }
        return value;
    }
}
