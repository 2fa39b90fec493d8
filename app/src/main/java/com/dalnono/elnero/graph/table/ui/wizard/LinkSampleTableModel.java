/*
 * Sample-table model for the link mapping step. Headers show each column's link and its mapped
 * property. Clicking a column selects every column of its link, and toggling a column while one
 * link is selected adds it to or removes it from that link. Headers are redrawn after such edits
 * and after tabular graph events about links or column names.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphUtils;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JTable;

import org.openide.util.ImageUtilities;

public class LinkSampleTableModel extends SampleTableModel {    
    @Override
    protected Object getHeaderValue(int column) {
        //set the table header to an html header
        TabularGraphLink link = TabularGraphUtils.getLink(getTabularGraph(), column);
        String columnName = getTabularGraph().getColumnNames()[column];
        Object headerValue = null;
        if(link != null){
            PropertyDescriptor pd = link.getProperty(column);
            Image image = ElneroLinkSpec.getManualSpec().getIcon(IconSize.MEDIUM.getSize());
            String headerText = createHTMLHeader(columnName, pd != null ? pd.getDisplayName() : "");
            headerValue = new SampleHeader(ImageUtilities.image2Icon(image), headerText, link.getIndex());
        }else{
            headerValue = createHTMLHeader(columnName, "Unmapped");
        }
        return headerValue;
    }
    
    @Override
    protected void onColumnSelected(int column) {
        TabularGraphLink link = TabularGraphUtils.getLink(getTabularGraph(), column);
        if(link != null){
            JTable table = getTable();
            if(table instanceof SampleTableModel.CustomizedSelectionTable){
               SampleTableModel.CustomizedSelectionTable cst = (SampleTableModel.CustomizedSelectionTable) table;
               cst.select(link.getColumns());
            }
        }
    }
    
    @Override
    protected void onColumnToggled(int[] previousSelectedColumns, int column, boolean isSelected){
        List<TabularGraphLink> links = TabularGraphUtils.getLinks(getTabularGraph(), previousSelectedColumns);
        //only act when exactly one link is selected
        if(links.size() != 1){
            return;
        }
        
        TabularGraphLink selectedLink = links.get(0);
        //we clicked on a column
        if(isSelected){
            // A column that already belongs to some link is left unchanged; only a free column
            // joins the selected link, with the next unused property.
            TabularGraphLink link = TabularGraphUtils.getLink(getTabularGraph(), column); //targeted link
            if(link == null){
                PropertyDescriptor pd = TabularGraphUtils.getNextUnusedProperty(selectedLink);
                selectedLink.put(column, pd);
            }
        }else{
            // Deselecting removes the column from the selected link whether or not that link held
            // it.
            selectedLink.remove(column);
        }
        
        updateTableHeaders();
    }
    
    @Override
    protected void onTabularGraphChanged(PropertyChangeEvent evt) {
        super.onTabularGraphChanged(evt);
        
        // The superclass still sees every event, but events raised while the model is itself
        // updating the graph are skipped here to avoid redundant header refreshes.
        if(isUpdatingTabularGraph()) {
            return;
        }
        if("linkAdded".equals(evt.getPropertyName()) 
                || "linkRemoved".equals(evt.getPropertyName()) 
                || "linkUpdated".equals(evt.getPropertyName()) 
                || "columnNamesChanged".equals(evt.getPropertyName())){
            updateTableHeaders();
        }
    }
}
