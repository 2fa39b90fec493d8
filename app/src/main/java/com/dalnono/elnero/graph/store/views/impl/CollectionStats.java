/*
 * Keeps running statistics on how large collection snapshots are compared with the full view and
 * model maps, and writes them to the log at FINE level. The constructor keeps references to the
 * four maps, so their sizes are read fresh on each logMetadata call. Each call compares those
 * sizes with the sizes of the snapshot maps it is given and turns the results into percentages. It
 * then folds the percentages into running averages over all logged calls.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class CollectionStats {

    private static final Logger LOG = Logger.getLogger(CollectionStats.class.getName());
    /**
     * Running averages of the four percentages; _logMetadataCounter counts the calls that have
     * updated them.
     */
    private double _viewSnapshotEntPerAvg = 0;
    private double _viewSnapshotLinkPerAvg = 0;
    private double _modelSnapshotEntPerAvg = 0;
    private double _modelSnapshotLinkPerAvg = 0;
    private double _logMetadataCounter = 0;

    private final Map<EntityID, ViewEntity> _viewEntities;
    private final Map<LinkID, ViewLink> _viewLinks;
    private final Map<EntityID, EntityID> _modelEntityToViewEntity;
    private final Map<LinkID, LinkID> _modelLinkToViewLink;

    public CollectionStats(Map<EntityID, ViewEntity> viewEntities,
            Map<LinkID, ViewLink> viewLinks,
            Map<EntityID, EntityID> modelEntityToViewEntity,
            Map<LinkID, LinkID> modelLinkToViewLink) {
        _viewEntities = viewEntities;
        _viewLinks = viewLinks;
        _modelEntityToViewEntity = modelEntityToViewEntity;
        _modelLinkToViewLink = modelLinkToViewLink;
    }

    void logMetadata(Map<EntityID, ViewEntity> viewEntitiesSnapShot,
            Map<LinkID, ViewLink> viewLinksSnapShot,
            Map<EntityID, EntityLinks> uncollectedEntitiesWithMods,
            Map<LinkID, LinkEntityIDs> uncollectedLinksWithMods) {
        
        // Nothing is computed while FINE is disabled, so the averages only cover calls made while
        // FINE logging was on.
        if (!LOG.isLoggable(Level.FINE)) {
            return;
        }

        int viewEntCount = _viewEntities.size();
        int viewLinkCount = _viewLinks.size();
        int modelEntCount = _modelEntityToViewEntity.size();
        int modelLinkCount = _modelLinkToViewLink.size();
        int viewEntSnapshotCount = viewEntitiesSnapShot.size();
        int viewLinkSnapshotCount = viewLinksSnapShot.size();
        int modelEntSnapshotWithModsCount = uncollectedEntitiesWithMods.size();
        int modelLinkSnapshotWithModsCount = uncollectedLinksWithMods.size();
        // Each percentage is the snapshot size divided by the full size, times 100; for example,
        // 30 snapshot entities out of 120 view entities give 25.0. An empty full map yields 0, so
        // there is no division by zero.
        double viewSnapshotEntPer = viewEntCount == 0 ? 0 : 100.0 * ((double) viewEntSnapshotCount / (double) viewEntCount);
        double viewSnapshotLinkPer = viewLinkCount == 0 ? 0 : 100.0 * ((double) viewLinkSnapshotCount / (double) viewLinkCount);
        double modelSnapshotEntPer = modelEntCount == 0 ? 0 : 100.0 * ((double) modelEntSnapshotWithModsCount / (double) modelEntCount);
        double modelSnapshotLinkPer = modelLinkCount== 0 ? 0 : 100.0 * ((double) modelLinkSnapshotWithModsCount / (double) modelLinkCount);
        
        // This is an incremental mean that weights the old average by the number of earlier calls;
        // for example, an average of 50 after one call and a new value of 80 give (50 * 1 + 80) /
        // 2 = 65. The counter goes up only after all four updates, so every update uses the same
        // count.
        _viewSnapshotEntPerAvg =  (_viewSnapshotEntPerAvg * _logMetadataCounter + viewSnapshotEntPer) / (_logMetadataCounter + 1);
        _viewSnapshotLinkPerAvg = (_viewSnapshotLinkPerAvg * _logMetadataCounter + viewSnapshotLinkPer) / (_logMetadataCounter + 1);
        _modelSnapshotEntPerAvg = (_modelSnapshotEntPerAvg * _logMetadataCounter + modelSnapshotEntPer) / (_logMetadataCounter + 1);
        _modelSnapshotLinkPerAvg = (_modelSnapshotLinkPerAvg * _logMetadataCounter + modelSnapshotLinkPer) / (_logMetadataCounter + 1);
        
         _logMetadataCounter++;

        // In java.util.logging, the {0} placeholders in the lines below are filled from the
        // parameter through message formatting.
        LOG.log(Level.FINE, "------------------------------------------------");
        LOG.log(Level.FINE, "-----------------Collection stats---------------");
        LOG.log(Level.FINE, "------------------------------------------------");
        LOG.log(Level.FINE, "1. Counters");
        LOG.log(Level.FINE, "     ViewEntCount {0}", viewEntCount);        
        LOG.log(Level.FINE, "     ViewLinkCount {0}", viewLinkCount);
        LOG.log(Level.FINE, "     ModelEntCount {0}", modelEntCount);
        LOG.log(Level.FINE, "     ModelLinkCount {0}", modelLinkCount);
        LOG.log(Level.FINE, "     ViewEntSnapshotCount {0}", viewEntSnapshotCount);
        LOG.log(Level.FINE, "     ViewLinkSnapshotCount {0}", viewLinkSnapshotCount);
        LOG.log(Level.FINE, "     ModelEntSnapshotWithModsCount {0}", modelEntSnapshotWithModsCount);
        LOG.log(Level.FINE, "     ModelLinkSnapshotWithModsCount {0}", modelLinkSnapshotWithModsCount);
        LOG.log(Level.FINE, "2. Percentage");
        LOG.log(Level.FINE, "     View Entities in snapshot {0}%", viewSnapshotEntPer);
        LOG.log(Level.FINE, "     View Links in snapshot {0}%", viewSnapshotLinkPer);
        LOG.log(Level.FINE, "     Model Entities with mods in snapshot {0}%", modelSnapshotEntPer);
        LOG.log(Level.FINE, "     Model Links with mods in snapshot {0}%", modelSnapshotLinkPer);
        LOG.log(Level.FINE, "2. Average Percentage");
        LOG.log(Level.FINE, "     View Entities in snapshot {0}%", _viewSnapshotEntPerAvg);
        LOG.log(Level.FINE, "     View Links in snapshot {0}%", _viewSnapshotLinkPerAvg);
        LOG.log(Level.FINE, "     Model Entities with mods in snapshot {0}%", _modelSnapshotEntPerAvg);
        LOG.log(Level.FINE, "     Model Links with mods in snapshot {0}%", _modelSnapshotLinkPerAvg);
    }

}
