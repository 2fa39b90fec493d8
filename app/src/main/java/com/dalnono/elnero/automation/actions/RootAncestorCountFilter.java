/*
 * Filters entities by how many root ancestors they have in the target graph, comparing that count
 * with the numeric bounds set on the "rootAncestorCount" action. createEntityFilter passes the
 * bounds to a RootParentCountEntityFilter. Its pass method looks up the entity's root parents
 * through GraphHelper and checks the size of the returned set.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.util.Set;

import org.openide.util.Exceptions;

public class RootAncestorCountFilter extends NumericFilter {

    public RootAncestorCountFilter() {
        super("rootAncestorCount");
    }

    @Override
    protected Payloads.EntityFilter createEntityFilter(
            AutomationContext ctx,
            double equalTo, 
            double moreThan, 
            double lessThan, 
            double moreThanOrEqual, 
            double lessThanOrEqual, 
            boolean invert) {
        return new RootParentCountEntityFilter(
                ctx,
                equalTo, 
                moreThan, 
                lessThan, 
                moreThanOrEqual, 
                lessThanOrEqual,
                invert
                );
    }

    private static class RootParentCountEntityFilter extends NumericFilterSupport.NumericEntityFilter {

        public RootParentCountEntityFilter(
                AutomationContext ctx, 
                double equalTo, 
                double moreThan, 
                double lessThan, 
                double moreThanOrEqual, 
                double lessThanOrEqual, 
                boolean invert) {
            super(ctx, equalTo, moreThan, lessThan, moreThanOrEqual, lessThanOrEqual, invert);
        }
        
        @Override
        public boolean pass(ElneroEntity entity) {
            // Starts false so that pass returns false when the graph store fails.
            boolean pass = false;
            try {
                int count = getRootCount(entity.getID());
                // equalTo takes part here along with every bound, unlike PropertyFilter's numeric
                // path, which passes Double.MIN_VALUE in the equal-to position.
                pass = 
                        NumericFilterSupport.check(
                            count, 
                            getEqualTo(), 
                            getMoreThan(), 
                            getLessThan(), 
                            getMoreThanOrEqual(), 
                            getLessThanOrEqual());
            } catch (GraphStoreException ex) {
                // The error is printed rather than thrown out of pass.
                Exceptions.printStackTrace(ex);
            }
            return pass;
        }

        /**
         * Uses the context's target graph, and only the size of the returned raw Set matters, so
         * each distinct member counts once.
         */
        private int getRootCount(EntityID entityID) throws GraphStoreException {
            GraphID graphID = getContext().getTargetGraphID();
            Set roots = GraphHelper.getRootParents(entityID, graphID);
            return roots.size();
        }
    }
}
