package com.dalnono.elnero.importexport;

import org.openide.nodes.PropertySupport;

/**
 * The read-only "Description" column of the configuration item outline. The outline takes the
 * columns from an empty prototype and the values from the same-named property of each ConfigNode.
 */
public class DescriptionProperty extends PropertySupport.ReadOnly<String> {
    private final String _description;

    public DescriptionProperty(String description) {
        // The name must stay "description" so each node's value lands in the prototype's column.
        super("description", String.class, "Description", "Description");
        _description = description;
        // Read-only text, so no custom editor button is offered.
        setValue("suppressCustomEditor", Boolean.TRUE);
    }

    public static DescriptionProperty empty() {
        return new DescriptionProperty("");
    }

    @Override
    public String getValue() {
        return _description;
    }
}
