/*
 * Connects the merge dialog to MergeEntitiesPanel: readSettings copies the primary entity and the
 * link-merge flag from the dialog's properties into the panel when they are present. storeSettings
 * writes the panel's current choices back, and MergeAction reads them from there after OK.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.Set;

import org.openide.WizardDescriptor;

public class MergeEntitiesController extends ValidatingController<MergeEntitiesPanel> {
    public final static String PROP_PRIMARY_ENTITY = "primaryEntity";
    /**
     * Same name that MergeAction uses when it seeds the dialog, so its stored preference reaches
     * the checkbox.
     */
    public final static String PROP_MERGE_LINKS = "mergeSimilarLinks";
    
    private final GraphID _graphID;
    private final Set<EntityID> _entities;
    
    public MergeEntitiesController(GraphID graphID, Set<EntityID> entities) {
        _graphID = graphID;
        _entities = entities;
    }

    @Override
    protected MergeEntitiesPanel createComponent() {
        return new MergeEntitiesPanel(_graphID, _entities);
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        ElneroEntity entity = (ElneroEntity) settings.getProperty(PROP_PRIMARY_ENTITY);
        // Null means the dialog carries no value, so the panel keeps its default first entity.
        if(entity != null){
            component().setPrimaryEntity(entity);
        }
        Boolean mergeLinks = (Boolean) settings.getProperty(PROP_MERGE_LINKS);
        if(mergeLinks != null){
            component().setMergeLinks(mergeLinks);
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty(PROP_PRIMARY_ENTITY, component().getPrimaryEntity());
        settings.putProperty(PROP_MERGE_LINKS, component().isMergeLinks());
    }
    
}
