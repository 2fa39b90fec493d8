/*
 * A centred checkbox that is built with, and keeps, a link between two entities, so a table cell
 * can expose both the box and the link it stands for.
 */
package com.dalnono.elnero.graph.table.ui.table;

import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraphLink;

import javax.swing.JCheckBox;

public final class LinkCheckBox extends JCheckBox {
    private final DefaultTabularGraphLink link;
    
    public LinkCheckBox(TabularGraphEntity e1, TabularGraphEntity e2){
        this.link = new DefaultTabularGraphLink(e1, e2);
        this.setHorizontalAlignment(CENTER);
    }
    
    public DefaultTabularGraphLink getLink(){
        return this.link;
    }
}
