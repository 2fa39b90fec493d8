/*
 * Filters entities by the number of links they have in the target graph. Three subclasses each fix
 * whether incoming links, outgoing links or all links are counted. NumericFilter supplies the
 * bounds, and EntityFilterImpl counts the links through the graph store's structure reader.
 * NumericFilterSupport.check then compares the count with those bounds.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;

import org.openide.util.Exceptions;

abstract class LinkCountFilter extends NumericFilter {

    /**
     * Chooses which structure-reader count method EntityFilterImpl calls.
     */
    private enum LinkType{
        Incoming,
        Outgoing,
        Both
    }
    
    public LinkCountFilter(String name) {
        super(name);
    }    
    
    public static class Incoming extends LinkCountFilter{
        
        public Incoming() {
            super("incoming");
        }
        
        @Override
        protected Payloads.EntityFilter createEntityFilter(AutomationContext ctx, double equalTo, 
                double moreThan, double lessThan, double moreThanOrEqual, double lessThanOrEqual, boolean invert) {
            return new EntityFilterImpl(
                ctx, 
                equalTo, 
                moreThan, 
                lessThan, 
                moreThanOrEqual, 
                lessThanOrEqual,
                invert,
                LinkType.Incoming);
        } 
    }
    
    public static class Outgoing extends LinkCountFilter{
        
        public Outgoing() {
            super("outgoing");
        }
        
        @Override
        protected Payloads.EntityFilter createEntityFilter(AutomationContext ctx, double equalTo, 
                double moreThan, double lessThan, double moreThanOrEqual, double lessThanOrEqual, boolean invert) {
            return new EntityFilterImpl(
                ctx, 
                equalTo, 
                moreThan, 
                lessThan, 
                moreThanOrEqual, 
                lessThanOrEqual,
                invert,
                LinkType.Outgoing);
        } 
    }
    
    public static class Degree extends LinkCountFilter{
        
        public Degree() {
            super("degree");
        }
        
        @Override
        protected Payloads.EntityFilter createEntityFilter(AutomationContext ctx, double equalTo, 
                double moreThan, double lessThan, double moreThanOrEqual, double lessThanOrEqual, boolean invert) {
            return new EntityFilterImpl(
                ctx, 
                equalTo, 
                moreThan, 
                lessThan, 
                moreThanOrEqual, 
                lessThanOrEqual,
                invert,
                LinkType.Both);
        } 
    }
    
    /**
     * The bounds are captured when the filter is created, and the link type is fixed per subclass.
     */
    private static class EntityFilterImpl extends NumericEntityFilter {        
        private final LinkType _type;

        public EntityFilterImpl(AutomationContext ctx, double equalTo, double moreThan, double lessThan,
                double moreThanOrEqual, double lessThanOrEqual, boolean invert, LinkType type) {
            super(ctx, equalTo, moreThan, lessThan, moreThanOrEqual, lessThanOrEqual, invert);
            _type = type;
        }

        /**
         * The graph is looked up each time from the context's target graph ID, so every entity is
         * counted against the current store for that graph.
         */
        private int getLinkCount(EntityID entityID) throws GraphStoreException {
            GraphID graphID = getContext().getTargetGraphID();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            switch(_type){
                case Incoming:
                    return structureReader.getIncomingLinkCount(entityID);
                case Outgoing:
                    return structureReader.getOutgoingLinkCount(entityID);
                case Both:
                    return structureReader.getLinkCount(entityID);
                default:
                    // Unreachable with the three enum values, but it keeps the switch total for
                    // the compiler.
                    throw new IllegalArgumentException("Unknown link type: " + _type);
            }
        }

        /**
         * A GraphStoreException is printed and treats the entity as failing. Because include XORs
         * with invert, such an entity is included when the filter is inverted. For example, with a
         * degree bound of moreThan 2, an entity with 3 links passes.
         */
        @Override
        public boolean pass(ElneroEntity entity) {
            boolean pass = false;
            try {
                int count = getLinkCount(entity.getID());
                pass = check(count, getEqualTo(), getMoreThan(), getLessThan(), getMoreThanOrEqual(), getLessThanOrEqual());
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            return pass;
        }
    }
}
