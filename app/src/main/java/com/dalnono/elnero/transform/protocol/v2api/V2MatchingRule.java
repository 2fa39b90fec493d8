/*
 * Records, per entity type, which properties of v2 entity descriptors are marked for strict
 * matching, keyed by v3 type and property names. The public update walks a batch of descriptors,
 * handles each type name once, and hands each type's strict property list to the inherited update.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.transform.protocol.v2api.messaging.AdditionalField;
import com.dalnono.elnero.transform.protocol.v2api.messaging.EntityDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

class V2MatchingRule extends MatchingRule.TypeToPropertiesMap {

    public void update(Collection<EntityDescriptor> entities, EntityRegistry registry) {
        TreeSet<String> done = new TreeSet<String>();
        for (EntityDescriptor entity : entities) {
            // Only the first descriptor of each v2 type name is read; for descriptors A(Person),
            // B(Person), C(Phrase), only A and C are used.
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
            // The third argument is true only when no field of this type was strict.
            update(type, strictFields, strictFields.isEmpty());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && !(obj instanceof V2MatchingRule)) {
            return false;

        }
        return true;
    }
}
