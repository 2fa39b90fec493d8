/*
 * Writes links under two header rows, display labels first and then column names, without shifting
 * the columns right. The inherited Reader still finds the names row, because the label row does
 * not contain LINK_START_ID.
 */
package com.dalnono.elnero.graph.table.format;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.table.TableIO;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class GroupLinkTypeFormat extends LinkTableFormatter {
    List<String> displayHeader;

    public GroupLinkTypeFormat(TableIO table) {
        super(table);
    }

    @Override
    protected void createLinkHeader(ElneroLink link) {
        // The headers are made only for the first link, so all links share one pair of header
        // rows.
        if (linkHeader != null) {
            return;
        }
        
        int columnCount = 3 + link.getProperties().size();

        this.properties = new LinkedHashSet(columnCount);
        this.displayHeader = new ArrayList(columnCount);
        // Unlike the base method, this version never computes offset from existing rows.
        this.linkHeader = new ArrayList(columnCount + offset);

        displayHeader.add("Elnero Link");
        displayHeader.add("Source Entity ID");
        displayHeader.add("Target Entity ID");

        this.addRow(displayHeader);

        linkHeader.add(LINK_START_ID);
        linkHeader.add("SourceEntityID");
        linkHeader.add("TargetEntityID");

        this.addRow(linkHeader);
    }

    //TODO Need to do all link properties check and add ?
    @Override
    protected void updateHeader(ElneroLink link) {
        this.createLinkHeader(link);

        if (this.properties.addAll(link.getProperties())) {
            // Walks every collected property and adds only the names not yet in linkHeader. The
            // label row grows alongside it, so the two header rows stay aligned.
            for (PropertyDescriptor property : this.properties) {
                if (linkHeader.contains(property.getName())) {
                    continue;
                }
                
                displayHeader.add(property.getDisplayName());
                linkHeader.add(property.getName());
            }
        }
    }
}
