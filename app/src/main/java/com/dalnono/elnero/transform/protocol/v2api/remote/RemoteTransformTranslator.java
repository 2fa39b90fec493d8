/*
 * Turns transform descriptors from a list response into V2TransformInfo objects, including their
 * input definitions. The scalar fields of each descriptor are copied, the output entity names are
 * collected into an array and the inputs are translated one by one. For each input, ValueConverter
 * maps the type name to a Java class and parses any default value. An input with an unknown type
 * name aborts the whole translation with an exception.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.transform.protocol.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.api.TransformInputDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.api.V2TransformInfo;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformListInputDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformListResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class RemoteTransformTranslator {
    public TransformInfo translate(TransformListResponse.TransformDescriptor desc) throws Exception {
        V2TransformInfo info = new V2TransformInfo();

        info.setAuthor(desc.getAuthor());
        info.setDescription(desc.getDescription());
        info.setDisclaimer(desc.getDisclaimer());
        info.setDisplayName(desc.getDisplayName());
        info.setInputEntityType(desc.getInputEntity());
        info.setLocationRelevance(desc.getLocationRelevance());
        info.setMaxInputs(desc.getMaxInputs());
        info.setMaxOutputs(desc.getMaxOutputs());
        info.setName(desc.getName());
        info.setAuthenticator(desc.getAuthenticator());

        // Only the Name of each output entity descriptor is kept, in list order.
        String[] outputs = new String[desc.getOuputEntities().size()];
        for(int i = 0; i < outputs.length; i++){
             outputs[i] = desc.getOuputEntities().get(i).Name;
        }
        info.setOutputEntityTypes(outputs);

        info.setOwner(desc.getOwner());
        info.setVersion(desc.getVersion());

        copyInputs(info, desc.getInputs());

        return info;
    }

    /**
     * Adds into the LinkedHashSet the info returns, so inputs keep their declared order and the
     * set drops any input equal to one it already holds; a null collection adds nothing.
     */
    private void copyInputs(TransformInfo info, Collection<TransformListInputDescriptor> descriptors) throws Exception {
        if(descriptors != null){
            LinkedHashSet<TransformInputDescriptor> inputs = info.getInputs();
            Set<TransformInputDescriptor> translated = translateInputs(descriptors);
            for (TransformInputDescriptor input : translated) {
                inputs.add(input);
            }
        }
    }

    /**
     * Returns a new insertion-ordered set, which is empty for null. The first input with an
     * unknown type throws, and the inputs translated before it are discarded.
     */
    public Set<TransformInputDescriptor> translateInputs(Collection<TransformListInputDescriptor> descriptors) throws Exception {
        Set<TransformInputDescriptor> inputs = new LinkedHashSet<>();
        if(descriptors != null){
            for(TransformListInputDescriptor d : descriptors){
                inputs.add(translate(d));
            }
        }
        return inputs;
    }

    private TransformInputDescriptor translate(TransformListInputDescriptor d) throws Exception {
        TransformInputDescriptor tid = new TransformInputDescriptor();
        tid.setName(d.getName());
        tid.setDisplayName(d.getDisplayName());

        // The wire format marks inputs as optional, so required is the negation: optional false
        // gives required true.
        tid.setRequired(!d.getOptional());
        tid.setPopup(d.isPopup());
        tid.setAuth(d.isAuth());

        // For example the type name "int" resolves to int.class, while a name outside
        // ValueConverter.getType's table gives null and an exception naming that type.
        Class type = ValueConverter.getType(d.getTypeName());
        if(type == null){
            throw new Exception("Could not get class for xml type " + d.getTypeName());
        }
        tid.setType(type);

        // Default values arrive as strings and are parsed into the resolved type; no default is
        // set when the wire value is null.
        if (d.getDefaultValue() != null) {
            tid.setDefaultValue(ValueConverter.read(d.getDefaultValue(), type));
        }
        return tid;
    }

    /**
     * Translates the descriptors in iteration order into a new list; one failing descriptor aborts
     * the whole batch.
     */
    public Collection<TransformInfo> translate(Collection<TransformListResponse.TransformDescriptor> descriptors) throws Exception {
        Collection<TransformInfo> info = new ArrayList<>();
        for(TransformListResponse.TransformDescriptor d : descriptors){
            info.add(translate(d));
        }
        return info;
    }
}
