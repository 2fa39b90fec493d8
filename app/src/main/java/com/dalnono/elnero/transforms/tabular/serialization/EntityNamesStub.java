/*
 * Maps the EntityNames element, whose EntityName children sit inline. When no children are
 * present, the getter returns the immutable empty list instead of null, so the translator can
 * stream it without a check.
 */
package com.dalnono.elnero.transforms.tabular.serialization;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EntityNames", strict = false)
class EntityNamesStub {
    @ElementList(name = "EntityName", inline = true, required = false)
    private List<EntityNameStub> entityNames;

    public List<EntityNameStub> getEntityNames() {
        return entityNames != null ? entityNames : Collections.EMPTY_LIST;
    }

    public void setEntityNames(List<EntityNameStub> entityNames) {
        this.entityNames = entityNames;
    }
}
