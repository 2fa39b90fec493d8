package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.transform.protocol.api.EntitySpecTranslator;
import com.dalnono.elnero.transform.protocol.v2api.api.V2TransformInfo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Entity types of version 2 transforms. The version 2 messages name entity types as the client
 * does, so a name maps to itself in both directions.
 */
public class V2EntitySpecTranslator extends EntitySpecTranslator<V2TransformInfo> {

    private static final V2EntitySpecTranslator DEFAULT = new V2EntitySpecTranslator();

    public static V2EntitySpecTranslator getDefault() {
        return DEFAULT;
    }

    /**
     * Identity in both directions, so type names in messages and in the registry must match
     * exactly.
     */
    public String getV2TypeName(String v3TypeName) {
        return v3TypeName;
    }

    public String getV3TypeName(String v2TypeName) {
        return v2TypeName;
    }

    /**
     * The known specs of the transform's input and output types; unknown types are left out.
     */
    @Override
    public Set<ElneroEntitySpec> getEntities(V2TransformInfo info) {
        // The linked set keeps the input type first and lists a type that appears more than once
        // only once.
        Set<String> types = new LinkedHashSet<>();
        types.add(getV3TypeName(info.getInputEntityType()));
        for (String output : info.getOutputEntityTypes()) {
            types.add(getV3TypeName(output));
        }
        Set<ElneroEntitySpec> specs = new LinkedHashSet<>();
        for (String type : types) {
            // A null type name is skipped rather than looked up. Unknown names give no spec.
            ElneroEntitySpec spec = type == null ? null : getEntity(type);
            if (spec != null) {
                specs.add(spec);
            }
        }
        return specs;
    }
}
