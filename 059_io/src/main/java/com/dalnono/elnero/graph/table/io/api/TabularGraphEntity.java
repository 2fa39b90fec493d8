/*
 * Column mapping that also names the ElneroEntitySpec it belongs to.
 */
package com.dalnono.elnero.graph.table.io.api;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;

public interface TabularGraphEntity extends PropertyToColumnMap
{
    ElneroEntitySpec getEntitySpec();
}
