/*
 * Looks up the source and target entity IDs of a link by its ID.
 */
package com.dalnono.elnero.serializers;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;

public interface GraphConnectionSource {
    EntityID getSource(LinkID linkId);

    EntityID getTarget(LinkID linkId);
}
