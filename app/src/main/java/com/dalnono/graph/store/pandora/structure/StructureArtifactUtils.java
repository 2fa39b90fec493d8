/*
 * Static helpers that read structure data from Pandora artifacts: the endpoint IDs of a link
 * artifact, and the incoming and outgoing link IDs of an entity artifact. Link IDs under the in or
 * out key may be absent, a long[] array or a single Long. Every set-returning method builds a new
 * HashSet, so callers can change the result without touching the artifact.
 */
package com.dalnono.graph.store.pandora.structure;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.velnoren.pandora.Artifact;

import java.util.HashSet;
import java.util.Set;

public class StructureArtifactUtils {
    public static EntityID getSource(Artifact linkArtifact) {
        return getEntity(linkArtifact, StructureMapKey.SOURCE);
    }

    public static EntityID getTarget(Artifact linkArtifact) {
        return getEntity(linkArtifact, StructureMapKey.TARGET);
    }

    public static EntityID getEntity(Artifact linkArtifact, String side) {
        // The value is cast to Long, so the link artifact must hold a boxed long under the given
        // key.
        Long longID = (Long) linkArtifact.get(side);
        return EntityID.create(longID);
    }

    public static Set<LinkID> getLinks(Artifact entityArtifact) {
        // The incoming set is new, so the outgoing IDs are merged into it. A link whose source
        // equals its target appears once.
        Set<LinkID> links = getIncoming(entityArtifact);
        links.addAll(getOutgoing(entityArtifact));
        return links;
    }

    public static Set<LinkID> getIncoming(Artifact entityArtifact) {
        return getLinks(entityArtifact, StructureMapKey.IN);
    }

    public static Set<LinkID> getOutgoing(Artifact entityArtifact) {
        return getLinks(entityArtifact, StructureMapKey.OUT);
    }
    
    public static Set<Long> getLinksLong(Artifact entityArtifact) {
        // This is the same merge on raw long IDs, without wrapping them in LinkID.
        Set<Long> links = getIncomingLong(entityArtifact);
        links.addAll(getOutgoingLong(entityArtifact));
        return links;
    }

    public static Set<Long> getIncomingLong(Artifact entityArtifact) {
        return getLinksLong(entityArtifact, StructureMapKey.IN);
    }

    public static Set<Long> getOutgoingLong(Artifact entityArtifact) {
        return getLinksLong(entityArtifact, StructureMapKey.OUT);
    }

    public static Set<LinkID> getLinks(Artifact entityArtifact, String direction) {
        Set<Long> linksLong = getLinksLong(entityArtifact, direction);
        Set<LinkID> linkIDs = new HashSet<>(linksLong.size());
        for (Long longID : linksLong) {
            linkIDs.add(LinkID.create(longID));
        }

        return linkIDs;
    }

    public static int getLinkCount(Artifact entityArtifact, String direction) {
        // Handles the same three shapes as getLinksLong: absent gives 0, a long[] of two IDs gives
        // 2, and a single Long gives 1. An array's length also counts repeated IDs that a set
        // would merge.
        Object obj = entityArtifact.get(direction);
        if (obj == null) {
            return 0;
        } else if (obj.getClass().isArray()) {
            long[] longIDs = (long[]) obj;
            return longIDs.length;
        } else {
            return 1;
        }
    }
    
    public static Set<Long> getLinksLong(Artifact entityArtifact, String direction) {
        Set<Long> linkIDs;

        Object obj = entityArtifact.get(direction);
        if (obj == null) {
            // An absent key yields an empty set, never null.
            linkIDs = new HashSet<>(1);
        } else if (obj.getClass().isArray()) {
            long[] longIDs = (long[]) obj;
            linkIDs = new HashSet<>(longIDs.length);
            for (long longID : longIDs) {
                linkIDs.add(longID);
            }
        } else {
            // Any non-array value is treated as a single boxed Long.
            linkIDs = new HashSet<>(1);
            Long longID = (Long) obj;
            linkIDs.add(longID);
        }

        return linkIDs;
    }
}
