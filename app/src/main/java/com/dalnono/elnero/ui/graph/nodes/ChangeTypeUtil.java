/*
 * Changes the entity type of graph entities and supplies the type lists a chooser needs.
 * getSortedVisibleSpecs keeps only visible toolbox types, sorted by display name, and
 * getGroupedSpecs buckets that list by category. showChangeTypePanel lets the user pick a type in
 * a modal dialog. changeTypes clones each entity twice and rewrites only the after clone: its
 * properties, type name, value mappings and overlays. It then submits all before/after pairs as
 * one update batch and flags the active view's legend for recalculation.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeSpecDisplayNameComparator;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.TransactionBatchFactory;
import com.dalnono.elnero.ui.graph.view2d.LegendBackgroundRenderer;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.windows.TopComponent;

import dalrarel.A.J.NA;
import dalrarel.A.J.U;

/**
 * Every member is static and the constructor is private, so the class is used only through its
 * static methods.
 */
public class ChangeTypeUtil {
    private static final Logger LOG = Logger.getLogger(ChangeTypeUtil.class.getName());
    
    private ChangeTypeUtil() {
    }
    
    public static List<ElneroEntitySpec> getSortedVisibleSpecs(GraphID graphID) {
        // The registry's collection is copied into a new list, so the removals below change only
        // the copy.
        List<ElneroEntitySpec> ret = new ArrayList<>(EntityRegistry.forGraphID(graphID).getAllVisible());
        Iterator<ElneroEntitySpec> it = ret.iterator();
        // Removing through the iterator avoids the ConcurrentModificationException that a for-each
        // loop with list.remove would raise.
        while (it.hasNext()) {
            ElneroEntitySpec spec = it.next();
            if (!spec.isToolboxItem()) {
                it.remove();
            }
        }
        Collections.sort(ret, new TypeSpecDisplayNameComparator());
        return ret;
    }
    
    /**
     * The panel starts with oldSpec selected; the result is the chosen spec on OK, and null on
     * cancel or when the dialog is closed.
     */
    public static ElneroEntitySpec showChangeTypePanel(GraphID graphID, ElneroEntitySpec oldSpec) {
        ChangeTypePanel panel = new ChangeTypePanel(graphID);
        panel.setEntitySpec(oldSpec);
        DialogDescriptor dd = new DialogDescriptor(panel, "Choose New Entity Type", true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);
        if(DialogDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(dd))){
            return panel.getEntitySpec();
        }
        return null;
    }
    
    public static void changeTypes(final GraphID graphID, final Collection<EntityID> entityIDs, ElneroEntitySpec spec){
        EntityRegistry registry = EntityRegistry.forGraphID(graphID);
        
        //make copies
        final Map<ElneroEntity, ElneroEntity> beforeAfterEntities = new HashMap<>(entityIDs.size());
        String user = GraphUser.getUser(graphID);
        
        // Only IDs that resolve to entities in the graph are processed, so the batch can hold
        // fewer pairs than entityIDs.
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphID, entityIDs);
        for (ElneroEntity entity : entities) {
            // Two clones are needed: the before clone is left untouched so it can be compared with
            // the after clone and handed to the batch as the old state.
            ElneroEntity entityBefore = entity.createClone();
            ElneroEntity entityAfter = entity.createClone();
            
            //get the old value
            PropertyDescriptor oldValuePd = InheritanceHelper.getValueProperty(registry, entityBefore, true);
            Object oldValuePropValue = entityBefore.getValue(oldValuePd);
            
            //add new properties
            addTypeProperties(registry, spec, entityAfter);
            
            entityAfter.setTypeName(spec.getTypeName());

            //unset conditional display name
            resetSpecialPropertyMappings(entityAfter);
            
            //use the same value property as before if the type is the same.
            transferValueProperty(registry, entityAfter, oldValuePd, oldValuePropValue);
            
            //reassign new overlays
            OverlayDescriptorSet currentOverlays = entityAfter.getOverlaySet();
            // Overlays are replaced on the after clone, and only when the entity already had an
            // overlay set.
            if(currentOverlays != null) {
                currentOverlays.clear();
                OverlayDescriptorSet overlays = spec.getOverlaySet();
                if(overlays != null) {
                    overlays.forEach((OverlayDescriptor od) -> {
                        entityAfter.addOverlay(od);
                    });
                }
            }
            
            //check if anything changed
            if(!entityBefore.isCopy(entityAfter)){
                ModifiedHelper.updateModified(user, entityAfter);
            }
            
            beforeAfterEntities.put(entityBefore, entityAfter);
        }
        
        //transact
        String descriptionStr = "Change type of " + GraphTransactionHelper.getDescriptionForEntities(graphID, beforeAfterEntities.keySet(), true) + "%s";
        SimilarStrings description = new SimilarStrings(descriptionStr, " to " + spec.getDisplayName(), "");
        GraphTransactionBatch batch = TransactionBatchFactory.createUpdateBatch(description, beforeAfterEntities, Collections.emptyMap());
        // Only a non-empty batch is sent to the graph's transactor.
        if(!batch.isEmpty()){
            GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
        }
        
        //mark the legend for recalculation
        updateSloppyLegend();
    }
    
    /**
     * Merges every property of the new type, inherited ones included, into the entity. A missing
     * property is added with its default value. An existing property keeps its value, converted to
     * the new type; its descriptor is replaced only when the Java types differ. Example: an old
     * String value "42" on a property that is now Integer is converted by Converter; if conversion
     * throws, the type's default is used instead.
     */
    private static void addTypeProperties(EntityRegistry registry, ElneroEntitySpec spec, ElneroEntity entity) {
        DisplayDescriptorCollection ddc = InheritanceHelper.getAggregatedProperties(registry, spec.getTypeName());
        for (DisplayDescriptor dd : ddc) {
            //check if the destination doesn't have the property
            String propName = dd.getName();
            PropertyDescriptor destPropDescriptor = entity.getProperties().get(propName);
            if(destPropDescriptor == null){
                //add the property that doesn't exist
                entity.addProperty(dd);

                //set the default value in the dest entity
                entity.setValue(dd, dd.getDefaultValue());
                
            }else{
                //the property exists. update the value and add the property with the right type and descriptor
                TypeDescriptor propType = dd.getTypeDescriptor();

                // The value is read before the descriptor may be removed below, so it survives a
                // descriptor replacement.
                Object value = entity.getValue(dd);

                //check if the property type must be updated
                if(!destPropDescriptor.getType().equals(propType.getType())){
                    //the type does'nt match. the prop descriptor needs to be replaced.
                    entity.removeProperty(propName);
                    entity.addProperty(dd);
                }
                
                //convert the value to the property type.
                if(value != null){
                    try {
                        value = Converter.convert(value, propType.getType());
                    } catch (Exception ex) {
                        // A failed conversion is logged and does not abort the type change; the
                        // property falls back to the type default.
                        LOG.log(Level.WARNING, "Failed to convert value {0} to type {1}", new Object[]{value, propType});
                        value = propType.getDefaultValue();
                    }
                }else{
                    // A null value stays null only for nullable properties; otherwise it becomes
                    // the type default.
                    if(dd.isNullable()){
                        value = null;
                    }else{
                        value = propType.getDefaultValue();
                    }
                }
                
                //set the value
                entity.setValue(dd, value);
            }
        }
    }
    
   /**
    * Example: the old value property "name" (String) held "abc" and the new type's value property
    * is "title" (String), so "title" is set to "abc". If the property is the same descriptor,
    * nothing is done, since its value already carried over. If the types differ, the new property
    * keeps the value set by addTypeProperties.
    */
   private static void transferValueProperty(EntityRegistry registry, ElneroEntity entity, PropertyDescriptor oldPd, Object oldValue) {
        PropertyDescriptor entityValuePd = InheritanceHelper.getValueProperty(registry, entity, true);
        //if the value property changed but has the same type, transfer the old value
        if (!entityValuePd.equals(oldPd) && entityValuePd.getType().equals(oldPd.getType())) {
            entity.setValue(entityValuePd, oldValue);
        }
    }
    
    private static void resetSpecialPropertyMappings(ElneroEntity entity) {
        entity.setDisplayValueExpression(null);

        entity.setValueProperty(null);
    }
    
    /**
     * Specs with a null or empty category go under "(No category)". The HashMap keeps no category
     * order, but each list keeps the display-name order of getSortedVisibleSpecs.
     */
    public static Map<String, List<ElneroEntitySpec>> getGroupedSpecs(GraphID graphID) {
        List<ElneroEntitySpec> ret = getSortedVisibleSpecs(graphID);
        Map<String, List<ElneroEntitySpec>> grouped = new HashMap<>();
        for (ElneroEntitySpec spec : ret) {
            String category = spec.getDefaultCategory();
            if (StringUtilities.isNullOrEmpty(category)) {
                category = "(No category)";
            }
            List<ElneroEntitySpec> categorySpecs = grouped.get(category);
            if (categorySpecs == null) {
                categorySpecs = new ArrayList<>();
            }
            categorySpecs.add(spec);
            // Putting the list back on every pass is needed when it was just created and is
            // harmless otherwise.
            grouped.put(category, categorySpecs);
        }
        return grouped;
    }    
    
    /**
     * Acts on the currently active graph editor, which it finds itself rather than from a graph
     * ID. Each step stops silently when its component is absent or of another type; only a
     * LegendBackgroundRenderer is marked for recalculation.
     */
    private static void updateSloppyLegend() {
        TopComponent active = GraphEditorRegistry.getDefault().getActive();
        if (active != null) {
            GraphViewCookie cookie = active.getLookup().lookup(GraphViewCookie.class);
            if (cookie != null) {
                JComponent viewControl = cookie.getGraphView().getViewControl();
                if (viewControl instanceof U) {
                    U view = (U) viewControl;
                    NA bgRenderer = view.getBackgroundRenderer();
                    if (bgRenderer instanceof LegendBackgroundRenderer) {
                        ((LegendBackgroundRenderer)bgRenderer).setNeedsRecalc();
                    }
                }
            }
        }
    }
}
