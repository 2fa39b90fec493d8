/*
 * Searches the entities of one graph and makes the matches its new node selection. find clears the
 * selection, keeps only map entries whose entity type is allowed, and tests the search text
 * against the entity value. If asked, it also tests property values and display information, all
 * case-insensitively. The matched nodes are then selected and the count is shown in the status
 * bar. invertSelection flips which nodes are selected, and createComponent builds a FindBar that
 * drives both operations.
 */
package com.dalnono.elnero.ui.find;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.PropertyDescriptor;
import com.dalnono.elnero.graph.ElneroGraph2D;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.openide.awt.StatusDisplayer;

import dalrarel.A.A.E;
import dalrarel.A.A.X;

/**
 * Support class for searching and selecting particular entities in a ElneroGraph2D. One can
 * search for entities based on their value; the matches replace the current selection.
 * 
 */
public class FindSupport{
    private ElneroGraph2D _graph;
    
    protected FindSupport(ElneroGraph2D graph){
        _graph = graph;
    }
    
    public static FindSupport create(ElneroGraph2D graph){
        return new FindSupport(graph);
    }
    
    /**
     * Selected and unselected nodes are sorted into two groups before any selection is changed, so
     * one pass sees the original state. Nodes gathered in "deselect" (the unselected ones) are
     * then selected and those in "select" are deselected, the reverse of what the names suggest.
     */
    public void invertSelection(){
        X deselect = new X();
        X select = new X();
        for(E nodes = _graph.nodes(); nodes.ok(); nodes.next()){
            if(!_graph.isSelected(nodes.B()))
                deselect.add(nodes.B());
            else
                select.add(nodes.B());
        }
        
        _graph.setSelected(deselect.Á(), true);
        _graph.setSelected(select.Á(), false);
        
        _graph.updateViews();
    }
    
    /**
     * Searches only entity values, with fields and display information switched off.
     */
    public void find(String value, String[] typeIDs){
         find(value, typeIDs, false, false);
    }
    
    /**
     * The value must be non-null because it is lowercased right away. An empty value is contained
     * in any string, so it matches every allowed entity whose value is non-null. A null or empty
     * typeIDs array means no type filter.
     */
    public void find(String value, String[] typeIDs, boolean includeFields, boolean includeInfo) {
        StatusDisplayer.getDefault().setStatusText("Searching for entities...");
        X selectedEntities = new X();
        
        // The selection is cleared first because setSelected below only adds the matches, so
        // without this step earlier selections would stay mixed with the results.
        _graph.selectAllNodesAndBends(false);
        
        // The search text is lowercased once here and each candidate is lowercased inside the
        // match methods. For example, "ACME" becomes "acme" and matches a value of "Acme Corp".
        String valueToLower = value.toLowerCase();
        // Keys are treated as entities and used for matching, while values are the graph objects
        // that end up selected.
        Map nodeMap = _graph.getEntityNodeMap();
        
        Set<String> entityTypes = null;
        boolean anyType = false;
        // When anyType is set, entityTypes stays null; the short-circuit test in the loop never
        // reads it in that case.
        if(typeIDs == null || typeIDs.length == 0){
            anyType = true;
        }else
            entityTypes = toSet(typeIDs);
        
        
        for(Map.Entry entry : (Set<Map.Entry>) nodeMap.entrySet()){
            
            //type filter
            if(!anyType && !entityTypes.contains(((ElneroEntity) entry.getKey()).getType()))
                continue;
            
            //match values and hidden data
            if(matches((ElneroEntity) entry.getKey(), valueToLower, 
                    includeFields, includeInfo))
                selectedEntities.add(entry.getValue());
        }
        
        String status;
        // Produces a status line such as "Found 3 entities", or a no-results message when nothing
        // matched.
        if(selectedEntities.size() > 0)
            status = "Found " + selectedEntities.size() + " entities";
        else
            status = "No results were found";
        
        StatusDisplayer.getDefault().setStatusText(status);
        _graph.setSelected(selectedEntities.Á(), true);
        _graph.updateViews();
    }
    
    /**
     * The checks run from cheapest to most expensive and stop at the first hit. The entity value
     * is tried first, then property values only if inclFields is set, then display information
     * only if inclInfo is set.
     */
    private boolean matches(ElneroEntity entity, 
            String valueToLower, boolean inclFields, boolean inclInfo){
        if(entity.getValue() != null && entity.getValue().toLowerCase().contains(valueToLower)){
            return true;
        }
        
        if(inclFields && findInProperties(entity, valueToLower)){
            return true;
        }
        
        if(inclInfo && findInDisplayInfo(entity, valueToLower)){
            return true;
        }
        
        return false;
    }
    
    /**
     * Compares the lowercased toString() of each property value. A null property set or a null
     * value is skipped instead of matching.
     */
    private boolean findInProperties(ElneroEntity entity, String value){
        Set<PropertyDescriptor> props = entity.getProperties();
        if(props != null){
            for(PropertyDescriptor prop : props){
                Object val = prop.getValue(entity);
                if(val != null && val.toString().toLowerCase().contains(value))
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * Walks the display information entries and reports true on the first one whose lowercased
     * value contains the search text; a null collection means no match.
     */
    private boolean findInDisplayInfo(ElneroEntity entity, String value){
        DisplayInformationCollection displayInfoCollection = entity.getDisplayInformation();
        
        if(displayInfoCollection != null){
            Iterator<DisplayInformation> it = displayInfoCollection.iterator();
            while(it.hasNext()){
                DisplayInformation info = it.next();
                if(info.getValue().toLowerCase().contains(value))
                    return true;
            }
        }
        
        return false;
    }

    /**
     * Duplicate IDs collapse into one set entry, which gives find a constant-time type check.
     */
    private Set<String> toSet(String[] typeIDs) {
        Set<String> entityTypes = new HashSet<String>();
        for(String id : typeIDs)
            entityTypes.add(id);
        
        return entityTypes;
    }
    

    /**
     * Each call returns a new bar bound to this same support object and its graph.
     */
    public JComponent createComponent() {
        return new FindBar(this);
    }
}
