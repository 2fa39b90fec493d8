/*
 * Chooses, for each matched pair of destination and source entity or link, the PartMergeStrategy
 * that combines them; the nested PreferNew implementation returns PartMergeStrategy.PreferNew for
 * every pair, whatever its arguments.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

public interface GraphMergeStrategy
{
    /**
     * A null result makes GraphMerger.Strategic skip merging and copy the source entity in as a
     * new node instead.
     */
    public PartMergeStrategy getEntityMergeStrategy(ElneroEntity destEntity, ElneroEntity srcEntity);

    public PartMergeStrategy getLinkMergeStrategy(ElneroLink destLink, ElneroLink srcLink);

    public static class PreferNew implements GraphMergeStrategy
    {
        @Override
        public PartMergeStrategy getEntityMergeStrategy(ElneroEntity destEntity, ElneroEntity srcEntity)
        {
            return PartMergeStrategy.PreferNew;
        }

        @Override
        public PartMergeStrategy getLinkMergeStrategy(ElneroLink destLink, ElneroLink srcLink)
        {
            return PartMergeStrategy.PreferNew;
        }
    }
}
