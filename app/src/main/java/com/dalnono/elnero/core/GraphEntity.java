/*
 * Identifies an entity within a specific graph by pairing graph and entity IDs.
 */
package com.dalnono.elnero.core;

public class GraphEntity extends GraphPart<EntityID> {
    
    public GraphEntity(GraphID graphID, EntityID entityID) {
        super(graphID, entityID);
    }
    
}
