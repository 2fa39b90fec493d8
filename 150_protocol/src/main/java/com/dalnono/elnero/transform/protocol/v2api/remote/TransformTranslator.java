/*
 * Converts transform descriptors from a list response into TransformInfo objects, copying scalar
 * fields one by one. Output entity descriptors are reduced to their names, and each input
 * descriptor gets a Java type resolved from its XML type name by ValueConverter, with its default
 * value parsed into that type. An input whose type cannot be resolved throws, and the exception
 * propagates out of every public translate call.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.transform.protocol.v2api.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.v2api.api.TransformInputDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformListResponse;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds no fields, so one instance can be reused across calls.
 */
public class TransformTranslator {
    public TransformInfo translate(TransformListResponse.TransformDescriptor descriptor) throws Exception {
        TransformInfo transform = new TransformInfo();

        transform.setAuthor(descriptor.getAuthor());
        transform.setDescription(descriptor.getDescription());
        transform.setDisclaimer(descriptor.getDisclaimer());
        transform.setDisplayName(descriptor.getDisplayName());
        transform.setInputEntityType(descriptor.getInputEntity());
        transform.setLocationRelevance(descriptor.getLocationRelevance());
        transform.setMaxInputs(descriptor.getMaxInputs());
        transform.setMaxOutputs(descriptor.getMaxOutputs());
        transform.setName(descriptor.getName());
        // The array matches the size and order of the output descriptor list, so two output
        // descriptors give a two-element array of their Name values. Each element is cast to
        // TransformOutputEntityDescriptor.
        String[] outTypes = new String[descriptor.getOuputEntities().size()];
        for (int j = 0; j < outTypes.length; j++) {
            outTypes[j] = ((TransformListResponse.TransformOutputEntityDescriptor) descriptor.getOuputEntities().get(j)).Name;
        }
        transform.setOutputEntityTypes(outTypes);
        transform.setOwner(descriptor.getOwner());
        transform.setVersion(descriptor.getVersion());

        // Inputs are added to the collection returned by transform.getInputs(), which must
        // therefore accept additions.
        copyInputs(transform, descriptor.getInputs());

        return transform;
    }

    private void copyInputs(TransformInfo transform, Collection<TransformListResponse.TransformInputDescriptor> inputs) throws Exception {
        for (TransformListResponse.TransformInputDescriptor inDescriptor : inputs) {
            TransformInputDescriptor input = translate(inDescriptor);
            transform.getInputs().add(input);
        }
    }

    private TransformInputDescriptor translate(TransformListResponse.TransformInputDescriptor inDescriptor) throws Exception {
        TransformInputDescriptor t = new TransformInputDescriptor();

        t.setName(inDescriptor.getName());
        t.setDisplayName(inDescriptor.getDisplayName());
        // Required is the inverse of the descriptor's Optional flag.
        t.setRequired(!inDescriptor.getOptional());
        Class clazz = ValueConverter.getType(inDescriptor.getTypeName());
        // An unknown XML type aborts translation of the whole transform.
        if (clazz == null) {
            throw new Exception("Could not get class for xml type " + inDescriptor.getTypeName());
        }
        t.setType(clazz);

        // When no default is given, TransformInputDescriptor keeps its own initial default.
        if (inDescriptor.getDefaultValue() != null) {
            t.setDefaultValue(ValueConverter.read(inDescriptor.getDefaultValue(), clazz));
        }

        return t;
    }

    /**
     * Results keep the iteration order of the descriptors. The first failing descriptor throws and
     * discards everything translated before it.
     */
    public Collection<TransformInfo> translate(Collection<TransformListResponse.TransformDescriptor> descriptors) throws Exception {
        Collection<TransformInfo> trans = new ArrayList<TransformInfo>();

        for (TransformListResponse.TransformDescriptor descriptor : descriptors) {
            trans.add(this.translate(descriptor));
        }

        return trans;
    }
}
