/*
 * Holds one row of the connectivity grid: a source entity, its header, and one LinkCheckBox for
 * each other entity in the target list. Index 0 addresses the header. Indices 1 up to the number
 * of targets address the boxes in target-list order, with the source skipped.
 */
package com.dalnono.elnero.graph.table.ui.table;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.ui.wizard.SampleHeader;

import java.util.List;

/**
 * DataItem for the table model. This class stores a list of <code>LinkCheckBox</code>
 * objects for a source entity.
 *
  */
public final class ConnectivityDataItem {
    private final TabularGraphEntity source;
    private final SampleHeader title;
    private final LinkCheckBox[] links;
    
    /**
     * Requires source to appear exactly once in targets, because the array is sized one smaller
     * than the list; with entities A, B, C and source B, links holds A then C.
     */
    public ConnectivityDataItem(TabularGraph tg, TabularGraphEntity source, List<TabularGraphEntity> targets, SampleHeader title) {
        this.source = source;
        this.title = title;
        links = new LinkCheckBox[targets.size() - 1];
        
        int linkIndex = 0;
        for (TabularGraphEntity target : targets) {
            if (target.equals(source))
                continue;
            
            links[linkIndex] = new LinkCheckBox(source, target);
            linkIndex++;
        }
    }
    
    public TabularGraphEntity getSource() {
        return source;
    }

    public Object getTableData(int index) {
        if (index == 0)
            return title;
        
        return links[index - 1].isSelected();
    }
    
    public LinkCheckBox getLinkBox(int index) {
        return links[index - 1];
    }
    
    public int getCount() {
        return links.length + 1;
    }    
}
