/*
 * Contract for saving the graph identified by a GraphID.
 */
package com.elnero.cloud;

import com.dalnono.elnero.core.GraphID;

public interface CloudSave {
    void save(final GraphID graphID);
}
