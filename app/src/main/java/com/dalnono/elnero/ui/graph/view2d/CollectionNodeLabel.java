/*
 * Labels a collection node with a member count and type name, such as "12 Person", built from the
 * graph part itself; text passed to setText is ignored. Only GraphEntity parts are labelled: the
 * type comes from PartTypeHelper, the name from the graph's EntityRegistry when a spec exists and
 * from the raw type string otherwise, and the count from CollectionNodeUtils. setTextInternal
 * shortens the text with StringUtilities.chompLines to the configured maximum when the
 * EntityLabelMax option is enabled, then hands it to the superclass.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.util.StringUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

import dalrarel.A.J.gB;

public class CollectionNodeLabel extends gB {
    private static final Logger LOG = Logger.getLogger(CollectionNodeLabel.class.getName());

    /**
     * Left empty so that outside callers cannot overwrite the label; only
     * setCollectionNodeLabelText changes the text.
     */
    @Override
    public void setText(String labelText) {
        //Do nothing
    }

    public void setCollectionNodeLabelText(GraphPart<? extends Guid> graphPart) {
        GraphID graphID = graphPart.getGraphID();
        
        boolean isEntity = graphPart instanceof GraphEntity;
        // Parts that are not entities leave the current text unchanged.
        if (isEntity) {
            EntityRegistry registry = EntityRegistry.forGraphID(graphID);
            EntityID entityID = (EntityID) graphPart.getID();
            try
            {
                String mappedID = PartTypeHelper.getType(graphID, entityID);
                ElneroEntitySpec spec = registry.get(mappedID);
                String displayName;
                if(spec != null) {
                    displayName = spec.getDisplayName();
                } else {
                    displayName = mappedID;
                }
            
                int size = CollectionNodeUtils.getModelEntityCount(graphID, entityID);
                
                displayName = size + " " + displayName;
                
                setTextInternal(displayName);
            }
            catch(GraphStoreException ex) {Exceptions.printStackTrace(ex);}
        }
    }
    
    private void setTextInternal(String labelText) {
        LOG.log(Level.FINE, "text = {0}", labelText);
        if(EntityLabelOptions.isEnabled(EntityLabelMax.VALUE)){
            labelText = StringUtilities.chompLines(labelText, EntityLabelOptions.getMaxLength(EntityLabelMax.VALUE));
            LOG.log(Level.FINE, "text (truncated) = {0}", labelText);
        }
        super.setText(labelText);
    }
}
