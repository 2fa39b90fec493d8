/*
 * Maps transform descriptors from a list response to TransformInfo objects. The collection
 * overload translates each descriptor in order. Scalar fields are copied directly, output entity
 * names are gathered into an array, and inputs are converted one by one, with types and default
 * values resolved through ValueConverter. An input with an unknown type name aborts the whole
 * translation with an exception.
 */
package com.dalnono.elnero.transform.protocol.v2.remote;

import com.dalnono.elnero.transform.protocol.v2.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.v2.api.TransformInputDescriptor;
import com.dalnono.elnero.transform.protocol.v2.messaging.TransformListResponse;

import java.util.ArrayList;
import java.util.Collection;

public class TransformTranslator
{
    public TransformInfo translate(TransformListResponse.TransformDescriptor transform) throws Exception
    {
        TransformInfo info = new TransformInfo();
        info.setAuthor(transform.getAuthor());
        info.setDescription(transform.getDescription());
        info.setDisclaimer(transform.getDisclaimer());
        info.setDisplayName(transform.getDisplayName());
        info.setInputEntityType(transform.getInputEntity());
        info.setLocationRelevance(transform.getLocationRelevance());
        info.setMaxInputs(transform.getMaxInputs());
        info.setMaxOutputs(transform.getMaxOutputs());
        info.setName(transform.getName());

        // The array keeps the order of the output entity list and holds only each entity's Name.
        // An empty list gives an empty array.
        String[] outputTypes = new String[transform.getOuputEntities().size()];
        for(int i = 0; i < outputTypes.length; i++)
        {
            outputTypes[i] = transform.getOuputEntities().get(i).Name;
        }

        info.setOutputEntityTypes(outputTypes);
        info.setOwner(transform.getOwner());
        info.setVersion(transform.getVersion());

        copyInputs(info, transform.getInputs());

        return info;
    }

    /**
     * Appends to the collection returned by info.getInputs(), so that collection must be
     * modifiable.
     */
    private void copyInputs(TransformInfo info, Collection<TransformListResponse.TransformInputDescriptor> inputs) throws Exception
    {
        for (TransformListResponse.TransformInputDescriptor inputDesc : inputs)
        {
            TransformInputDescriptor newInputDesc = translate(inputDesc);
            info.getInputs().add(newInputDesc);
        }
    }

    private TransformInputDescriptor translate(TransformListResponse.TransformInputDescriptor inputDesc) throws Exception
    {
        TransformInputDescriptor newInputDesc = new TransformInputDescriptor();
        newInputDesc.setName(inputDesc.getName());
        newInputDesc.setDisplayName(inputDesc.getDisplayName());
        // The message marks inputs as optional while the API marks them as required, so the flag
        // is inverted.
        newInputDesc.setRequired(!inputDesc.getOptional());
        Class type = ValueConverter.getType(inputDesc.getTypeName());
        // getType returns null for a null or unrecognised name such as "float", and that case is
        // turned into an exception here.
        if (type == null)
        {
            throw new Exception("Could not get class for xml type " + inputDesc.getTypeName());
        }
        newInputDesc.setType(type);


        // A default value is parsed only when present. ValueConverter.read converts it using the
        // type resolved above.
        if (inputDesc.getDefaultValue() != null)
        {
            newInputDesc.setDefaultValue(ValueConverter.read(inputDesc.getDefaultValue(), type));
        }
        return newInputDesc;
    }

    public Collection<TransformInfo> translate(Collection<TransformListResponse.TransformDescriptor> transforms) throws Exception
    {
        Collection<TransformInfo> result = new ArrayList<TransformInfo>();
        for (TransformListResponse.TransformDescriptor transformDesc : transforms)
        {
            result.add(translate(transformDesc));
        }

        return result;
    }
}
