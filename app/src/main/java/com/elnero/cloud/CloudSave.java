/*
 * Saves a graph by ID; the second form also says whether the save goes to the cloud.
 */
package com.elnero.cloud;

import com.dalnono.elnero.core.GraphID;

public interface CloudSave {

    void save(GraphID saveGraphID);

    void save(GraphID saveGraphID, boolean saveToCloud);

}
