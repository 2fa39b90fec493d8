/*
 * Shows a list of entity specs for one graph and lets a caller read or set the selected spec. The
 * constructor builds the list and layout, installs a renderer that adds each spec's small type
 * icon, and then fills the list with the graph's visible specs that are toolbox items, sorted by
 * display name. The stored graph ID serves both the spec lookup and the icon lookup.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class ChangeTypePanel extends JPanel{
    /**
     * Graph whose registry supplies the listed specs and whose image factory supplies their icons;
     * set once in the constructor.
     */
    private GraphID _graphID;
    private JList _specList;
    
    public ChangeTypePanel(GraphID graphID){
        _graphID = graphID;
        initComponents();
        _specList.setCellRenderer(new SpecListCellRenderer());
        // Replaces the model set in initComponents, so after construction the list holds only the
        // sorted specs.
        _specList.setListData(getSortedSpecs().toArray());
    }

    public ElneroEntitySpec getEntitySpec(){
        // Null when nothing is selected.
        return (ElneroEntitySpec) _specList.getSelectedValue();
    }

    public void setEntitySpec(ElneroEntitySpec spec){
        // Starts at 0, so a null spec, or one that is not in the list, selects the first entry.
        int index = 0;      
        if(spec != null){
            ListModel model = _specList.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                // Rows are compared with spec.equals, and the first matching row wins.
                if(spec.equals(model.getElementAt(i))){
                    index = i;                
                    break;
                }
            }
                
        }
        
        _specList.setSelectedIndex(index);
    }
    
        
    private List<ElneroEntitySpec> getSortedSpecs(){
        // Copies the registry's visible specs, so the removals below change only this list.
        List<ElneroEntitySpec> specs = new ArrayList<ElneroEntitySpec>(EntityRegistry.forGraphID(_graphID).getAllVisible());
        for (Iterator<ElneroEntitySpec> it = specs.iterator(); it.hasNext();) {
            ElneroEntitySpec spec = it.next();
            if(!spec.isToolboxItem()){
                it.remove();
            }
            
        }
        // String.compareTo is case-sensitive: with the names "alpha" and "Zeta", "Zeta" sorts
        // first because capital letters come before lowercase ones.
        Collections.sort(specs, new Comparator<ElneroEntitySpec>() {
            @Override
            public int compare(ElneroEntitySpec o1, ElneroEntitySpec o2) {
                return o1.getDisplayName().compareTo(o2.getDisplayName());
            }            
        });
        return specs;
    }

    private void initComponents() {

        JScrollPane jScrollPane1 = new JScrollPane();

        _specList = new JList();
        _specList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(_specList);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 261, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    private class SpecListCellRenderer extends DefaultListCellRenderer{
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call resets the text and icon on this same renderer for every cell, so a
            // spec with no icon shows none rather than the icon of a previously drawn cell.
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ElneroEntitySpec spec = (ElneroEntitySpec) value;
            if(spec != null){
                // Icons are looked up by the spec's type name in the panel's graph.
                EntityImageFactory eif = EntityImageFactory.forGraph(_graphID);
                Icon icon = eif.getSmallTypeIcon(spec.getTypeName());
                if(icon != null){
                    this.setIcon(icon);
                }
            }
            return c;
        }
        
        

    }
}
