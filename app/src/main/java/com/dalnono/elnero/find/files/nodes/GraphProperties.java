package com.dalnono.elnero.find.files.nodes;

import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.graph.metadata.GraphMetadata;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;
import com.dalnono.elnero.ui.graph.nodes.NodePropertySupport;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

/**
 * Adds the read-only rows of a found graph file to its node's sheet: author, dates from the
 * graph's metadata and the folder it is in. The names match the columns of the results view.
 */
class GraphProperties {
    /**
     * Static helpers only; no instances.
     */
    private GraphProperties() {
    }

    static void add(Sheet sheet, Node node) {
        Sheet.Set set = PropertySheetFactory.getSet(sheet, "graphfile", "Graph file", "Properties of the graph file");
        set.put(new Author(node));
        set.put(new Created(node));
        set.put(new Modified(node));
        set.put(new Location(node));
    }

    /**
     * Every getter needs a FindInFilesResult in the node's lookup, and metadata on it. Without
     * them the getters fail with NullPointerException.
     */
    private static FindInFilesResult result(Node node) {
        return node.getLookup().lookup(FindInFilesResult.class);
    }

    private static GraphMetadata metadata(Node node) {
        return result(node).getGraphMetaData();
    }

    static class Author extends NodePropertySupport.ReadOnly<String> {
        Author(Node node) {
            super(node, "elnero.fixed.graph.author", String.class, "Author", "The author of the graph.");
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Read from the metadata each time the sheet asks, not cached.
            return metadata(node()).getAuthor();
        }
    }

    static class Created extends NodePropertySupport.ReadOnly<Date> {
        Created(Node node) {
            super(node, "elnero.fixed.graph.created", Date.class, "Date Created", "When the graph was created.");
        }

        @Override
        public Date getValue() throws IllegalAccessException, InvocationTargetException {
            return metadata(node()).getCreated();
        }
    }

    static class Modified extends NodePropertySupport.ReadOnly<Date> {
        Modified(Node node) {
            super(node, "elnero.fixed.graph.modified", Date.class, "Date Modified", "When the graph was last saved.");
        }

        @Override
        public Date getValue() throws IllegalAccessException, InvocationTargetException {
            return metadata(node()).getModified();
        }
    }

    static class Location extends NodePropertySupport.ReadOnly<String> {
        Location(Node node) {
            super(node, "elnero.fixed.graph.location", String.class, "Location", "The folder of the graph file.");
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Comes from the search result, not from the graph's metadata.
            return result(node()).getFolderPath();
        }
    }
}
