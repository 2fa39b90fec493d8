/*
 * Describes a set of graph entities passed between machine components, readable as entities or as
 * IDs; sync lets implementations refresh any cached contents.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;

import java.util.Collection;

/**
 * Payload for machine component
 */
public interface Payload {
    public boolean isEmpty();
    public int size();
    public Collection<EntityID> getEntityIDs();
    public Collection<ElneroEntity> getEntities();
    public void sync();
}
