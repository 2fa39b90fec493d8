/*
 * Decides whether two transaction batches clash, so a client can tell when a remote batch touches
 * what one of its own pending batches changed. None never reports a conflict. Default first
 * exempts batches whose description marks them as modified-by updates. It then pairs every
 * transaction of the first batch with every transaction of the second, keeping only pairs where
 * both operations can conflict. A pair clashes if they set a property with the same name on the
 * same entity or link, or if both are updates with differing centers or with paths in a shared
 * view. A pair also clashes if merging its non-property fields gives a result that depends on
 * order.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.merging.PartMergeStrategy;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.ui.graph.transactions.GraphOperation;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;

import java.awt.Point;
import java.util.List;

abstract class TransactionConflictDetector {
    public abstract boolean haveConflict(GraphTransactionBatch t1,  GraphTransactionBatch t2);

    public static class None extends TransactionConflictDetector {
        @Override
        public boolean haveConflict(GraphTransactionBatch t1, GraphTransactionBatch t2) {
            return false;
        }
    }

    public static class Default extends TransactionConflictDetector {
        /**
         * This is the description text that exempts a batch from conflict checks.
         * isUpdateModifiedByBatch compares it with the first string of the batch description.
         */
        public static final String MODIFIED_BY_DESC = "Update last modified properties after conflict";

        @Override
        public boolean haveConflict(GraphTransactionBatch t1, GraphTransactionBatch t2) {
            // If either batch carries that description, no conflict is reported, whatever its
            // transactions contain.
            if(isUpdateModifiedByBatch(t1) || isUpdateModifiedByBatch(t2)) {
                return false;
            }

            // One conflicting pair is enough, so the loops stop at the first hit. Batches of 3 and
            // 4 transactions need at most 12 pair checks.
            for (GraphTransaction transaction : t1.getTransactions()) {
                if (haveConflict(transaction, t2.getTransactions())) {
                    return true;
                }
            }
            return false;
        }

        private boolean haveConflict(GraphTransaction transaction, List<GraphTransaction> transactions) {
            GraphOperation op1 = transaction.getOperation();
            // An operation whose canConflict is false is skipped on either side, so it can never
            // produce a conflict.
            if(op1.canConflict()) {
                for (GraphTransaction t : transactions) {
                    GraphOperation op2 = t.getOperation();
                    if(op2.canConflict()) {
                        if(haveConflict(op1, transaction, op2, t)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private boolean haveConflict(GraphOperation op1, GraphTransaction t1, GraphOperation op2, GraphTransaction t2) {
            // The checks run in this order and stop at the first true result. The center and path
            // checks only act when both operations are Update.
            return  haveOverlapCenters(op1, t1, op2, t2) ||
                    haveOverlapPaths(op1, t1, op2, t2) ||
                    haveOverlapEntities(op1, t1, op2, t2) ||
                    haveOverlapLinks(op1, t1, op2, t2);
        }

        /**
         * Every pair of entity IDs is tried, but haveOverlap returns false at once unless the two
         * IDs are equal.
         */
        private boolean haveOverlapEntities(GraphOperation op1, GraphTransaction t1, GraphOperation op2, GraphTransaction t2) {
            for (EntityID entity1ID : t1.getEntityIDs()) {
                for (EntityID entity2ID : t2.getEntityIDs()) {
                    ElneroEntity entity1 = t1.getEntity(entity1ID);
                    ElneroEntity entity2 = t2.getEntity(entity2ID);
                    if(haveOverlap(op1, entity1, op2, entity2)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean haveOverlapLinks(GraphOperation op1, GraphTransaction t1, GraphOperation op2, GraphTransaction t2) {
            for (LinkID link1ID : t1.getLinkIDs()) {
                for (LinkID link2ID : t2.getLinkIDs()) {
                    ElneroLink link1 = t1.getLink(link1ID);
                    ElneroLink link2 = t2.getLink(link2ID);
                    if(haveOverlap(op1, link1, op2, link2)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Two entities conflict only when their IDs match. They then conflict if they share any
         * property name. Otherwise, when neither operation adds or deletes properties, both must
         * be Update or an IllegalStateException is thrown. The two entities are then merged in
         * both orders into fresh entities, ignoring properties. A conflict is reported when the
         * two results are not copies of each other, because the outcome would depend on which
         * update is applied last.
         */
        private boolean haveOverlap(GraphOperation op1, ElneroEntity entity1, GraphOperation op2, ElneroEntity entity2) {
            EntityID id = entity1.getID();
            if(!id.equals(entity2.getID())) {
                return false;
            } else {
                if(propertiesOverlap(entity1, entity2)) {
                    return true;
                }

                // When either side adds or deletes properties, only the shared-name check above
                // can flag a conflict, and the method falls through to false.
                if(op1 != GraphOperation.AddProperties && op1 != GraphOperation.DeleteProperties &&
                   op2 != GraphOperation.AddProperties && op2 != GraphOperation.DeleteProperties) {
                    if(op1 == GraphOperation.Update && op2 == GraphOperation.Update) {
                        PartMergeStrategy mergeStrat = PartMergeStrategy.UpdateWithoutProperties;
                        ElneroEntity testEntity1 = new GenericEntity(id);
                        mergeStrat.merge(testEntity1, entity1);
                        mergeStrat.merge(testEntity1, entity2);

                        ElneroEntity testEntity2 = new GenericEntity(id);
                        mergeStrat.merge(testEntity2, entity2);
                        mergeStrat.merge(testEntity2, entity1);

                        // Equal results mean the updates commute, so applying them in either order
                        // is harmless.
                        return !testEntity1.isCopy(testEntity2);
                    } else {
                        throw new IllegalStateException("Must be updates: " + op1 + ", " + op2);
                    }
                } else {
                    //Property updates can't overlap (what about weight and notes?)
                }
            }

            return false;
        }

        /**
         * Follows the same rules as the entity version, using GenericLink as the merge target.
         */
        private boolean haveOverlap(GraphOperation op1, ElneroLink link1, GraphOperation op2, ElneroLink link2) {
            LinkID id = link1.getID();
            if(!id.equals(link2.getID())) {
                return false;
            } else {
                if(propertiesOverlap(link1, link2)) {
                    return true;
                }

                if(op1 != GraphOperation.AddProperties && op1 != GraphOperation.DeleteProperties &&
                   op2 != GraphOperation.AddProperties && op2 != GraphOperation.DeleteProperties) {
                    if(op1 == GraphOperation.Update && op2 == GraphOperation.Update) {
                        PartMergeStrategy mergeStrat = PartMergeStrategy.UpdateWithoutProperties;
                        ElneroLink testLink1 = new GenericLink(id);
                        mergeStrat.merge(testLink1, link1);
                        mergeStrat.merge(testLink1, link2);

                        ElneroLink testLink2 = new GenericLink(id);
                        mergeStrat.merge(testLink2, link2);
                        mergeStrat.merge(testLink2, link1);

                        return !testLink1.isCopy(testLink2);
                    } else {
                        throw new IllegalStateException("Must be updates: " + op1 + ", " + op2);
                    }
                } else {
                    //Property updates can't overlap (what about weight and notes?)
                }
            }

            return false;
        }

        private boolean isUpdateModifiedByBatch(GraphTransactionBatch t) {
            return MODIFIED_BY_DESC.equals(t.getDescription().getStringOne());
        }

        /**
         * Matches on property name alone, so two parts that set the same property to the same
         * value still overlap. The cost is the product of the two property counts.
         */
        private boolean propertiesOverlap(ElneroPart part1, ElneroPart part2) {
            for (PropertyDescriptor pd1 : part1.getProperties()) {
                for (PropertyDescriptor pd2 : part2.getProperties()) {
                    if(pd1.getName().equals(pd2.getName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Every pair of entity IDs is compared within each view that both transactions touch. A
         * conflict needs both centers to be non-null and unequal, so (10,20) on both sides does
         * not conflict, while (10,20) against (15,20) does.
         */
        private boolean haveOverlapCenters(GraphOperation op1, GraphTransaction t1, GraphOperation op2, GraphTransaction t2) {
            //Prevent multiple operations from moving the same entity to different positions
            //on the same view.
            if(op1 == GraphOperation.Update && op2 == GraphOperation.Update) {
                for (String view1 : t1.getViews()) {
                    for (String view2 : t2.getViews()) {
                        if(view1.equals(view2)) {
                            for (EntityID entity1ID : t1.getEntityIDs()) {
                                for (EntityID entity2ID : t2.getEntityIDs()) {
                                    Point pos1 = t1.getCenter(view1, entity1ID);
                                    Point pos2 = t2.getCenter(view2, entity2ID);
                                    if(pos1 != null && pos2 != null && !pos1.equals(pos2)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Unlike the center check, the path contents are never compared. Any two non-null paths
         * looked up in a shared view count as a conflict.
         */
        private boolean haveOverlapPaths(GraphOperation op1, GraphTransaction t1, GraphOperation op2, GraphTransaction t2) {
            //Prevent multiple paths being drawn for the same edge on the same view
            if(op1 == GraphOperation.Update && op2 == GraphOperation.Update) {
                for (String view1 : t1.getViews()) {
                    for (String view2 : t2.getViews()) {
                        if(view1.equals(view2)) {
                            for (LinkID link1ID : t1.getLinkIDs()) {
                                for (LinkID link2ID : t2.getLinkIDs()) {
                                    List path1 = t1.getPath(view1, link1ID);
                                    List path2 = t2.getPath(view2, link2ID);
                                    if(path1 != null && path2 != null) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    }
}
