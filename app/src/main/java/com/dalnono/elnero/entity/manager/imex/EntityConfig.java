/*
 * Selection model for import and export: a list of categories, each holding entity specs with
 * their own selected flags. It is built either from category names and specs, as on export, or
 * from a ready category list. The lists of selected categories and entities are read from it, and
 * it provides the root node that shows and edits those flags.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.importexport.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.nodes.Node;

class EntityConfig implements Config {
    private ArrayList<SelectableCategory> _categories;
    
    /**
     * Groups specs by exact match of their default category with each name. Specs whose category
     * is not among the names are left out, and every category and spec starts selected.
     */
    public EntityConfig(String[] categoryNames, Collection<ElneroEntitySpec> entitySpecs){
        ArrayList<SelectableCategory> categories = new ArrayList<SelectableCategory>(categoryNames.length);
        for (String categoryName : categoryNames) {
            ArrayList<SelectableEntitySpec> categorySpecs = new ArrayList<SelectableEntitySpec>();
            for (ElneroEntitySpec spec : entitySpecs) {
                if(categoryName.equals(spec.getDefaultCategory())){
                    categorySpecs.add(new SelectableEntitySpec(spec, true));
                }
            }
            categories.add(new SelectableCategory(categorySpecs, categoryName, true));
        }
        
        _categories = categories;
    }
    
    public EntityConfig(ArrayList<SelectableCategory> categories) {
        _categories = categories;
    }
    
    public ArrayList<SelectableCategory> getSelectables(){
        return _categories;
    }
    
    /**
     * Returns every spec, selected or not, and is used here for counts.
     */
    public List<SelectableEntitySpec> getSelectableEntities(){
        ArrayList<SelectableEntitySpec> specs = new ArrayList<SelectableEntitySpec>();
        for (SelectableCategory selectableCategory : _categories) {
            specs.addAll(selectableCategory);
        }
        
        return specs;
    }
    
    public List<String> getSelectedCategories(){
        ArrayList<String> categories = new ArrayList<String>();
        for (SelectableCategory category : _categories) {
            if(category.isSelected()) {
                categories.add(category.getName());
            }
        }
        
        return categories;
    }
    
    /**
     * A spec is returned only when both it and its category are selected, so a selected spec
     * inside an unselected category is skipped.
     */
    public List<ElneroEntitySpec> getSelectedEntities(){
        ArrayList<ElneroEntitySpec> specs = new ArrayList<ElneroEntitySpec>();
        for (SelectableCategory category : _categories) {
            if(category.isSelected()) {
                for (SelectableEntitySpec spec : category) {
                    if(spec.isSelected()) {
                        specs.add(spec.getEntitySpec());
                    }
                }
            }
        }
        
        return specs;
    }

    @Override
    public int getPriority() {
        // Fixed priority value reported to the import/export framework.
        return 20;
    }

    @Override
    public Node getConfigNode(boolean checkExistence) {
        // With checkExistence false, the nodes get null and skip marking specs that are already
        // registered.
        EntityExistInfo existInfo = checkExistence ? new EntityExistInfo() : null;
        return new EntityConfigNode(this, existInfo);
    }
}
