/*
 * Concrete section flags for links; it adds nothing to the shared flags.
 */
package com.dalnono.elnero.graph.store.query.part;

public class LinkSectionsQuery extends PartSectionsQuery {
}
