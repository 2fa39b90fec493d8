/*
 * Writes links as table rows beside whatever the wrapped table already holds, and reads them back
 * as Data records. The first write measures the wrapped table's first row and shifts all link
 * columns right by that width, kept in offset. Each link row holds offset empty cells, the link
 * ID, the source and target entity IDs, and then the property values. A Reader finds the header by
 * LINK_START_ID, resets offset to that column and returns one Data per link row. The writer and
 * every reader of one formatter share offset.
 */
package com.dalnono.elnero.graph.table.format;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.TableIO;
import com.dalnono.elnero.graph.table.TableIODecorator;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class LinkTableFormatter extends TableIODecorator {

    public static String LINK_START_ID = "LinkID";

    /**
     * One link together with the IDs of its source and target entities; each one is written and
     * read as a single row.
     */
    public static class Data {

        private final ElneroLink link;
        private final EntityID sourceID;
        private final EntityID targetID;

        public Data(EntityID sourceID, ElneroLink link, EntityID targetID) {
            this.sourceID = sourceID;
            this.targetID = targetID;
            this.link = link;
        }

        public ElneroLink getLink() {
            return link;
        }

        public EntityID getSourceID() {
            return sourceID;
        }

        public EntityID getTargetID() {
            return targetID;
        }
    }

    protected class Reader implements Iterator<Data> {

        protected Iterator<List<String>> rowIterator;
        protected List<String> propertyNames;

        protected Reader() {
            rowIterator = rowIterator();
            propertyNames = readHeader();
        }

        protected List<String> readHeader() {
            while (rowIterator.hasNext()) {
                List<String> header = rowIterator.next();
                // The column of LINK_START_ID becomes the formatter's offset, so reading works
                // whatever offset the table was written with. Rows before the header are consumed
                // and skipped.
                offset = header.indexOf(LINK_START_ID);
                if (offset >= 0) {
                    return header;
                }
            }

            // If no header is found, offset falls back to 0 and propertyNames stays null.
            offset = 0;
            return null;
        }

        @Override
        public boolean hasNext() {
            // This only forwards the row iterator, so next may still return null when no link row
            // remains.
            return rowIterator.hasNext();
        }

        @Override
        public LinkTableFormatter.Data next() {
            return LinkTableFormatter.this.readLink(this);
        }
    };
    protected int offset = 0;
    protected List<String> linkHeader;
    protected LinkedHashSet<PropertyDescriptor> properties;

    public LinkTableFormatter(TableIO table) {
        super(table);
    }

    public void addLink(EntityID sourceID, ElneroLink link, EntityID targetID) {
        // This runs first because it sets offset and properties, which decide the layout of the
        // row.
        this.updateHeader(link);

        List<String> row = new ArrayList<>();
        for (int idx = 0; idx < offset; idx++) {
            row.add("");
        }

        row.add(link.getID().toString());
        row.add(sourceID.toString());
        row.add(targetID.toString());

        for (PropertyDescriptor prop : properties) {

            Object value = link.getValue(prop);
            String val = value == null ? "" : Converter.convertTo(value, prop.getType());
            row.add(val);
        }

        this.addRow(row);
    }

    public void addLinks(List<EntityID> sourceIDs, List<ElneroLink> links, List<EntityID> targetIDs) {
        Iterator<EntityID> sources = sourceIDs.iterator();
        Iterator<EntityID> targets = targetIDs.iterator();
        Iterator<ElneroLink> linkIterator = links.iterator();

        // The three lists are walked in step and stop at the shortest: 3 sources, 2 links and 3
        // targets add 2 links.
        while (sources.hasNext() && targets.hasNext() && linkIterator.hasNext()) {
            this.addLink(sources.next(), linkIterator.next(), targets.next());
        }
    }

    public Iterator<Data> linkIterator() {
        return new Reader();
    }

    protected LinkFactory linkFactory() {
        // The factory is looked up again on each call.
        return LinkFactory.getDefault();
    }

    protected void createLinkHeader(ElneroLink link) {
        if (linkHeader != null) {
            return;
        }

        // Example: if the wrapped table's first row has 4 cells, offset is 4 and the header is
        // four empty cells followed by LINK_START_ID, SourceEntityID and TargetEntityID. An empty
        // table leaves offset at 0.
        if (this.decorated.getRowCount() > 0) {
            offset = this.decorated.rowIterator().next().size();
        }

        int columnCount = 3 + link.getProperties().size();

        this.properties = new LinkedHashSet(columnCount);
        this.linkHeader = new ArrayList(columnCount + offset);

        //Move offset to right so it does not interfere with the entity table
        for (int idx = 0; idx < offset; idx++) {
            linkHeader.add("");
        }

        linkHeader.add(LINK_START_ID);
        linkHeader.add("SourceEntityID");
        linkHeader.add("TargetEntityID");

        this.addRow(linkHeader);
    }

    protected void updateHeader(ElneroLink link) {
        this.createLinkHeader(link);

        // Only names not yet in the header are added, in the set's insertion order, which is also
        // the order addLink writes values in. Rows written before a property appeared stay
        // shorter.
        if (this.properties.addAll(link.getProperties())) {
            for (PropertyDescriptor property : this.properties) {
                if (linkHeader.contains(property.getName())) {
                    continue;
                }

                linkHeader.add(property.getName());
            }
        }
    }

    protected Data readLink(LinkTableFormatter.Reader linkReader) {
        // An empty list means no link row was found, which is reported as null.
        List<String> row = this.gotoLinkDataRow(linkReader);
        if (row.isEmpty()) {
            return null;
        }

        // With offset 4, the link ID is in cell 4, the source ID in cell 5 and the target ID in
        // cell 6.
        LinkID linkID = LinkID.parse(row.get(offset));
        EntityID sourceID = EntityID.parse(row.get(offset + 1));
        EntityID targetID = EntityID.parse(row.get(offset + 2));

        final ElneroLink link = linkFactory().createInstance(ElneroLinkSpec.getManualSpec(), linkID, true);
        Data data = new Data(sourceID, link, targetID);

        this.setLinkPropertyData(link, linkReader.propertyNames, row);
        return data;
    }

    private List<String> gotoLinkDataRow(LinkTableFormatter.Reader linkReader) {
        List<String> row;

        while (linkReader.rowIterator.hasNext()) {
            row = linkReader.rowIterator.next();

            // An empty row ends the current read with an empty list, and the next call continues
            // after that row.
            if (row.isEmpty()) {
                return Collections.EMPTY_LIST;
            }

            //Without an offset every row is link data
            if (offset <= 0) {
                return row;
            }

            //With an offset, link rows start with an empty cell; other rows are skipped
            String col = row.get(0);
            if (col != null && col.isEmpty())  {
                return row;
            }
        }

        return Collections.EMPTY_LIST;
    }

    protected void setLinkPropertyData(ElneroLink link, List<String> propertyNames, List<String> values) {
        PropertyDescriptorCollection properties = link.getProperties();

        // Property values start after the three ID columns, and the loop stops at the shorter of
        // the header and the row. Unknown names become new String-typed properties on the link.
        for (int idx = offset + 3; idx < propertyNames.size() && idx < values.size(); idx++) {
            String value = values.get(idx);
            if (value != null && !value.isEmpty()) {
                String name = propertyNames.get(idx);
                if (name != null && !name.isEmpty()) {
                    PropertyDescriptor property = properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
                    if (property == null) {
                        property = new PropertyDescriptor(String.class, name);
                        properties.add(property);
                    }

                    Object data = Converter.convertFrom(value, property.getType());
                    link.setValue(property, data);
                }
            }
        }
    }
}
