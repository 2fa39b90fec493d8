/*
 * Shows the wizard step that maps columns of the first sample file to entities and their
 * properties. readSettings loads the graph and the sample file into the panel. For a new mapping
 * it tries automatic pre-mapping once, recorded by a flag on the descriptor. For an existing
 * mapping it refreshes the panel's combo box instead. storeSettings turns the graph's entity spec
 * names and strict-property sets into a matching rule. validate rejects an empty mapping or any
 * entity column without a property, and selects the faulty entity's columns in the panel.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.matching.TypeToPropertiesMapMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.Exceptions;

public class EntityMappingController extends ValidatingController<MappingPanel> implements WizardDescriptor.ValidatingPanel {

    public EntityMappingController() {
        setName("Map Columns to Entities");
    }

    @Override
    protected MappingPanel createComponent() {
        return new EntityMappingPanel();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        try {
            TabularGraph tabularGraph = (TabularGraph)settings.getProperty(Constants.PROP_TABULAR_GRAPH);
            
            boolean newGraph = ("New mapping").equals(tabularGraph.getName());

            // Only the first file is used as the sample, so the list must hold at least one file.
            List files = (List)getDescriptor().getProperty(Constants.PROP_FILES);
            MappingPanel comp = component();
            comp.setTabularGraphAndSampleFile(
                    tabularGraph, 
                    (File) files.get(0));
            
            if(comp instanceof EntityMappingPanel){
                EntityMappingPanel mapingPanel = (EntityMappingPanel) comp;
                if(newGraph){
                     // Unboxing a missing (null) flag throws a NullPointerException, so the flag
                     // must be set before this page is shown.
                     boolean hasBeenAutoDetected = (boolean) settings.getProperty(Constants.PROP_HAS_ENTITIES_BEEN_AUTO_DETECTED);
                    
                    if(!hasBeenAutoDetected){
                        mapingPanel.attemptToPreMapEntities();
                        // The flag is set only after pre-mapping, so coming back to this page does
                        // not run auto detection again.
                        settings.putProperty(Constants.PROP_HAS_ENTITIES_BEEN_AUTO_DETECTED, true);
                    }
                } else{
                    mapingPanel.updateHtoComboBox();
                }
                
            }
        } catch (IOException ex) {
            // A failure to read the sample file is only reported, and the page stays in whatever
            // state the panel reached.
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        TabularGraph tabularGraph = (TabularGraph) getDescriptor().getProperty(Constants.PROP_TABULAR_GRAPH);
        
        // Collecting the names into a set means several entities of the same spec give a single
        // rule entry.
        Set<String> specNames = getAllSpecNames(tabularGraph);
        Map<String, Set<String>> typeStrictProperties = tabularGraph.getTypeStrictProperties();
        MatchingRuleDescriptor entityRule = toMatchingRule(specNames, typeStrictProperties);
        settings.putProperty(Constants.PROP_ENTITY_RULE, entityRule);
    }

    private Set<String> getAllSpecNames(TabularGraph tabularGraph) {
        Set<String> specNames = new HashSet<>();
        List<TabularGraphEntity> entities = tabularGraph.getEntities();
        for (TabularGraphEntity entity : entities) {
            String specName = entity.getEntitySpecName();
            specNames.add(specName);
        }
        return specNames;
    }
    
    private MatchingRuleDescriptor toMatchingRule(
            Set<String> specNames, 
            Map<String, Set<String>> typeStrictProperties){
        TypeToPropertiesMapMatchingRuleDescriptor entityRule = new TypeToPropertiesMapMatchingRuleDescriptor();
        for (String specName : specNames) {
            Set<String> strictProperties = typeStrictProperties.get(specName);
            // A spec with no strict-property set matches on value. For example, "Person" with no
            // entry gives update("Person", null, true), while {"name"} gives update("Person",
            // {"name"}, false).
            boolean matchValue = (strictProperties == null);
            entityRule.update(specName, strictProperties, matchValue);
        }
        return entityRule;
    }

    @Override
    public void validate() throws WizardValidationException {
        TabularGraph tabularGraph = (TabularGraph) getDescriptor().getProperty(Constants.PROP_TABULAR_GRAPH);
        
        List<TabularGraphEntity> entities = tabularGraph.getEntities();
        String error;
        // Both a null list and an empty list count as no mapping.
        if(entities == null || entities.isEmpty()){
            error = "No columns have been mapped.";
        } else{
            error = checkAllPropertiesMapped(tabularGraph);
        }
        if(error != null){
            throw new WizardValidationException(component(), error, error);
        }
    }

    private String checkAllPropertiesMapped(TabularGraph tabularGraph) {
        List<TabularGraphEntity> entities = tabularGraph.getEntities();
        // The count starts at 1 for the first entity, the same number EntitySampleTableModel draws
        // in the column headers.
        int entityNum = 0;
        for(TabularGraphEntity e : entities){
            entityNum++;
            for (int c : e.getColumns()) {
                PropertyDescriptor pd = e.getProperty(c);
                if(pd == null){
                    String columnName = tabularGraph.getColumnNames()[c];
                    // Selects every column of the offending entity so the user can see it. The
                    // scan stops at the first unmapped column found.
                    component().select(e.getColumns());
                    return getUnmappedPropertyError(e, entityNum, columnName);
                }
            }
        }
        return null;
    }

    /**
     * Builds messages such as "Person(2)->Email is not mapped to a property. All columns added to
     * an entity must be mapped.".
     */
    private String getUnmappedPropertyError(TabularGraphEntity e, int entityNum, String columnName) {
        StringBuilder sb = new StringBuilder();
        sb.append(e.getEntitySpecName());
        sb.append("(");
        sb.append(entityNum);
        sb.append(")");
        sb.append("->");
        sb.append(columnName);
        sb.append(" is not mapped to a property. All columns added to an entity must be mapped.");
        
        return sb.toString();
    }
}
