/*
 * A wizard step where the columns assigned to links are mapped to link properties. readSettings
 * gives the panel the tabular graph and the first entry of the "files" list as sample data, then
 * refreshes the panel's combo box. validate stops the wizard from advancing while any column
 * placed in a link has no property, and it selects the offending link's columns. storeSettings
 * copies nothing back.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.io.File;
import java.io.IOException;
import java.util.List;


import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.Exceptions;

public class LinkMappingController extends ValidatingController<MappingPanel> 
    implements WizardDescriptor.ValidatingPanel {

    
    public LinkMappingController(){
        setName("Map Columns to Links");
    }
    
    @Override
    protected MappingPanel createComponent() {
        return new LinkMappingPanel();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        TabularGraph tabularGraph = (TabularGraph)settings.getProperty("graphTable");
        // Only the first file is used as the sample; an empty list would throw when it is read.
        List files = (List)getDescriptor().getProperty("files");
        try {
            MappingPanel comp = component();
            comp.setTabularGraphAndSampleFile(tabularGraph, (File)files.get(0));
            // createComponent always returns a LinkMappingPanel, so this branch runs whenever the
            // component came from there.
            if(comp instanceof LinkMappingPanel) {
                LinkMappingPanel mapingPanel = (LinkMappingPanel) comp;
                mapingPanel.updateHtoComboBox();
            }
        } catch (IOException ex) {
            // A failure to read the sample file is only printed; the step stays open with whatever
            // the panel already shows.
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
    }

    @Override
    public void validate() throws WizardValidationException {
        String error = null;
        
        TabularGraph tabularGraph = (TabularGraph)this.getDescriptor().getProperty("graphTable"); 
        error = checkAllPropertiesMapped(tabularGraph);

        if (error != null) {
            throw new WizardValidationException(this.component(), error, error);
        }
    }
    
    /**
     * Walks links in list order and each link's columns in order, and stops at the first column
     * without a property. Before returning the message, it selects all of that link's columns in
     * the panel so the user can see the problem. Returns null when every column is mapped or there
     * are no links.
     */
    private String checkAllPropertiesMapped(TabularGraph tabularGraph) {
        List<TabularGraphLink> links = tabularGraph.getLinks();
        int linkNum = 0;
        for(TabularGraphLink link : links){
            linkNum++;

            //Check to make sure all columns are mapped
            for(int column : link.getColumns()){
                PropertyDescriptor pd = link.getProperty(column);
                if(pd == null){
                    String columnName = tabularGraph.getColumnNames()[column];
                    component().select(link.getColumns());
                    return getUnmappedPropertyError(link, linkNum, columnName);
                }
            }
        }
        
        return null;
    }
    
    /**
     * For link index 2, listed first, with an unmapped column "Amount", the message starts
     * "2(1)->Amount is not mapped to a property."
     */
    private String getUnmappedPropertyError(TabularGraphLink link, int linkNum, String columnName){
        StringBuilder sb = new StringBuilder();
        sb.append(link.getIndex());
        sb.append("(");
        sb.append(linkNum);
        sb.append(")->");
        sb.append(columnName);
        sb.append(" is not mapped to a property. All columns added to a link must be mapped.");
        return sb.toString();
    }
    
}
