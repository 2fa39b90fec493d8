package com.dalnono.elnero.graph.store.views.impl.rules.chain;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.views.impl.structures.Pair;

import java.util.Set;

/**
 * One inner entity of a chain with its two neighbours and the links to them. link1 holds the
 * links to entOther1 and link2 those to entOther2; in each Pair, one is the incoming links and two
 * the outgoing links.
 */
class ChainEntityToLinks {

    /**
     * These three are set after construction; only the two Pairs are fixed.
     */
    EntityID ent;
    EntityID entOther1;
    EntityID entOther2;
    /**
     * Links to entOther1: one holds the incoming links, two the outgoing.
     */
    final Pair<Set<LinkID>, Set<LinkID>> link1 = new Pair<>();
    final Pair<Set<LinkID>, Set<LinkID>> link2 = new Pair<>();
}
