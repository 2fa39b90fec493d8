/*
 * Parts query specialised for links, keyed by LinkID.
 */
package com.dalnono.elnero.graph.store.query.part;

import com.dalnono.elnero.core.LinkID;

public class LinksDataQuery extends PartsDataQuery<LinkSectionsQuery, LinkDataQuery, LinkID> {
}
