/*
 * List of selectable entity specs with a category name and a mutable selected flag. The flag is
 * separate from the specs' own flags.
 */
package com.dalnono.elnero.entity.manager.imex;

import java.util.ArrayList;
import java.util.Collection;

public class SelectableCategory extends ArrayList<SelectableEntitySpec> {
    private String _name;
    private boolean _selected;
    
    public SelectableCategory(Collection<SelectableEntitySpec> entities, String name, boolean selected) {
        // The ArrayList constructor copies the given elements, so later changes to the source
        // collection are not seen here.
        super(entities);
        _name = name;
        _selected = selected;
    }
    
    public String getName(){
        return _name;
    }
    
    public boolean isSelected() {
        return _selected;
    }
    
    public void setSelected(boolean selected){
        _selected = selected;
    }
}
