/*
 * A map from each input entity to the lightweight entities produced for it, read by
 * createOutputEntities.
 */
package com.dalnono.elnero.tabular.transforms.run;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightEntity;

import java.util.HashMap;
import java.util.List;

public class ElneroToLightEntities extends HashMap<ElneroEntity, List<TabularGraphLightweightEntity>> {
}
