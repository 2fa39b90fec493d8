/*
 * Turns each BackupMetadata in the given list into exactly one BackupMetadataNode.
 */
package com.elnero.recovery.ui.prompt;

import com.elnero.recovery.ui.BackupMetadata;

import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

public final class BackupMetadataChildren extends Children.Keys<BackupMetadata> {
    /**
     * The list becomes the key set, and nodes are created from the keys on demand.
     */
    public BackupMetadataChildren(List<BackupMetadata> backups) {
        setKeys(backups);
    }

    @Override
    protected Node[] createNodes(BackupMetadata metadata) {
        return new Node[] {
                new BackupMetadataNode(metadata)
        };
    }
}
