/*
 * Adds read-only find properties to node property sheets: a snippet for matched parts and a match
 * count for graphs. Both go into the "findinfo" set and share one property name; each node type
 * uses only one of them.
 */
package com.dalnono.elnero.find.files.nodes;

import com.dalnono.elnero.find.files.FindInFilesResult;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;
import com.dalnono.elnero.ui.graph.nodes.NodePropertySupport;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class PropertyUtils {
    private PropertyUtils(){}

    public static void addPartFindProperties(Sheet sheet, Node node, String snippet) {
        Sheet.Set set = getFindInfoSet(sheet);
        set.put(new PartSnippet(node, snippet));
    }


    public static void addGraphFindProperties(Sheet sheet, Node node) {
        Sheet.Set set = getFindInfoSet(sheet);
        set.put(new TotalMatches(node));
    }

    private static Sheet.Set getFindInfoSet(Sheet sheet) {
        // Both helpers resolve the set through this one call, so entity, link and graph sheets all
        // file their find info under the same set name.
        return PropertySheetFactory.getSet(sheet, "findinfo", "Find info", "Properties related to the find results");
    }


    public static abstract class MatchInfo extends NodePropertySupport.ReadOnly<String> {
        public MatchInfo(Node node, String displayName, String description) {
            // Both subclasses use this fixed property name.
            super(node, "elnero.fixed.find.match", String.class, displayName, description);
        }
    }

    public static class PartSnippet extends MatchInfo {
        private String _snippet;

        public PartSnippet(Node node, String snippet) {
            super(node, "Snippet", "Find snippet.");
            _snippet = snippet;
        }
        
        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            return _snippet;
        }
    }

    public static class TotalMatches extends MatchInfo {
        public TotalMatches(Node node) {
            super(node, "Matches", "Find match count.");
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Needs a FindInFilesResult in the node's lookup, as FoundGraphNode provides. The
            // count is read on every call, so it follows the list's current size.
            FindInFilesResult result = node().getLookup().lookup(FindInFilesResult.class);
            int matches = result.getMatchedParts().size();
            // For example, three matched parts give "3 matches" and a single part gives "1
            // matches".
            return matches + " matches";
        }
    }
}
