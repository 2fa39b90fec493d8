/*
 * Parts query specialised for entities, keyed by EntityID.
 */
package com.dalnono.elnero.graph.store.query.part;

import com.dalnono.elnero.core.EntityID;

public class EntitiesDataQuery extends PartsDataQuery<EntitySectionsQuery, EntityDataQuery, EntityID> {
}
