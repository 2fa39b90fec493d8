/*
 * Per-part data query whose section flags come from EntitySectionsQuery.
 */
package com.dalnono.elnero.graph.store.query.part;

public class EntityDataQuery extends PartDataQuery<EntitySectionsQuery> {
}
