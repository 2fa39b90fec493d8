/*
 * Matching rule descriptor for v2 transforms, filled from the entity descriptors in a reply. reset
 * converts the given v2 type names to v3 names before the base class sees them. update turns each
 * type's fields whose matching rule is "strict" into v3 property names, so both paths address the
 * base class by the same v3 type names.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.matching.TypeToPropertiesMapMatchingRuleDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.AdditionalField;
import com.dalnono.elnero.transform.protocol.v2api.messaging.EntityDescriptor;
import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Version 2 matching rule implementation
 */
public class V2MatchingRuleDescriptor extends TypeToPropertiesMapMatchingRuleDescriptor {

    @Override
    public synchronized void reset(Set<String> types) {
        Args.notNull(types, "types");
        // Mapping through the same translator that update uses keeps reset and update keyed alike;
        // v2 names that map to one v3 name collapse into a single entry in the set.
        types = types.stream().map(V2EntitySpecTranslator.getDefault()::getV3TypeName).collect(Collectors.toSet());
        super.reset(types);
    }

    public void update(Collection<EntityDescriptor> entities, EntityRegistry registry) {
        TreeSet<String> done = new TreeSet<String>();
        for (EntityDescriptor entity : entities) {
            if(!done.contains(entity.getTypeName())){
                update(entity, registry);
                done.add(entity.getTypeName());
            }
        }
    }
    
    private void update(EntityDescriptor entity, EntityRegistry registry) {
            List<String> strictFields = new ArrayList<String>();
            EntityTranslator translator = EntityTranslator.instance();
            String type = V2EntitySpecTranslator.getDefault().getV3TypeName(entity.getTypeName());
            for (AdditionalField field : entity.getFields()) {
                if("strict".equals(field.getMatchingRule())){
                strictFields.add(translator.v3PropertyName(entity, field.getName(), field.getName(), registry));
            }
            }
            // Unlike the per-type call in V2MatchingRule, the flag here is always true, even when
            // strictFields is empty.
            update(type, strictFields, true);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && !(obj instanceof V2MatchingRuleDescriptor)) {
            return false;

        }
        return true;
    }
}
