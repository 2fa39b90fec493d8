/*
 * Holds the categories that are offered for import or export and exposes the ones whose selected
 * flag is set. getConfigNode builds the IconConfigNode tree over this same list, so checking or
 * unchecking nodes updates the categories that the importer and the exporter then read.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.imgfactory.icons.IconExistInfo;
import com.dalnono.elnero.importexport.Config;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;

class IconConfig implements Config {

    private List<SelectableCategory> _categories;

    public IconConfig(List<SelectableCategory> icons) {
        _categories = icons;
    }

    public List<SelectableCategory> getSelectableCategories() {
        return _categories;
    }

    public List<SelectableCategory> getSelectedCategories(){
        // A new list is built on each call, so the result reflects the selection flags at that
        // moment.
        List<SelectableCategory> result = new ArrayList<>();
        
        for (SelectableCategory category : _categories) {
            if(category.isSelected()){
                result.add(category);
            }
        }
        
        return result;
    }

    @Override
    public Node getConfigNode(boolean showExistInfo) {
        // Without exist info, null is passed all the way down to every IconNode.
        IconExistInfo existInfo = showExistInfo ? new IconExistInfo() : null;
        return new IconConfigNode(this, existInfo);
    }

    @Override
    public int getPriority() {
        return 100;
    }

}
