/*
 * Per-part data query whose section flags come from LinkSectionsQuery.
 */
package com.dalnono.elnero.graph.store.query.part;

public class LinkDataQuery extends PartDataQuery<LinkSectionsQuery> {
}
