/*
 * Callbacks for an item added, changed or removed, each receiving a RepositoryEvent that carries
 * the item.
 */
package com.dalnono.elnero.transform.descriptor;

import java.util.EventListener;

public interface RepositoryListener extends EventListener {
    void itemAdded(RepositoryEvent evt);
    void itemChanged(RepositoryEvent evt);
    void itemRemoved(RepositoryEvent evt);
}
