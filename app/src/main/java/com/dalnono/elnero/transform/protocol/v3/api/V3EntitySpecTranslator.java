package com.dalnono.elnero.transform.protocol.v3.api;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.transform.protocol.api.EntitySpecTranslator;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Entity types of version 3 transforms: the known specs of their input and output types, unknown
 * types left out.
 */
public class V3EntitySpecTranslator extends EntitySpecTranslator<V3TransformInfo> {

    private static final V3EntitySpecTranslator DEFAULT = new V3EntitySpecTranslator();

    public static V3EntitySpecTranslator getDefault() {
        return DEFAULT;
    }

    @Override
    public Set<ElneroEntitySpec> getEntities(V3TransformInfo info) {
        // Input types come first. The linked set keeps that order and lists a type that is both
        // input and output only once.
        Set<String> types = new LinkedHashSet<>(info.getInputEntityTypes());
        types.addAll(Arrays.asList(info.getOutputEntityTypes()));
        Set<ElneroEntitySpec> specs = new LinkedHashSet<>();
        for (String type : types) {
            // Unknown types give no spec and are left out.
            ElneroEntitySpec spec = getEntity(type);
            if (spec != null) {
                specs.add(spec);
            }
        }
        return specs;
    }
}
