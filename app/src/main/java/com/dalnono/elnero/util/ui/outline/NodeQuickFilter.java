package com.dalnono.elnero.util.ui.outline;

import java.util.Optional;

import org.openide.nodes.Node;

/**
 * The default quick filter for nodes.
 * <p>
 * Uses the {@link Filterable} in the node's lookup if present, otherwise the
 * filtering is done against the display name and the short description of
 * the node
 */
public class NodeQuickFilter implements TextQuickFilter {

    private String text;

    @Override
    public boolean accept(Object obj) {
        if (obj instanceof Node) {
            Node node = (Node) obj;
            // A Filterable in the node's lookup fully replaces the default text match.
            Optional<Filterable> filter = Optional.ofNullable(node.getLookup().lookup(Filterable.class));
            // Case-insensitive substring match on display name and short description.
            Filterable defaultFilter = createTextChildrenFilter(node.getDisplayName(), node.getShortDescription());
            return filter
                    .orElse(defaultFilter)
                    .match(text);
        }
        // Anything that is not a Node is always filtered out.
        return false;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        // Lower-cased so the default matcher can compare against lower-cased fields; a null text
        // throws NullPointerException.
        this.text = text.toLowerCase();
    }

    private static Filterable createTextChildrenFilter(String... fields) {
        return filter -> {
            for (String field : fields) {
                if (field.toLowerCase().contains(filter)) {
                    return true;
                }
            }
            return false;
        };
    }

}
