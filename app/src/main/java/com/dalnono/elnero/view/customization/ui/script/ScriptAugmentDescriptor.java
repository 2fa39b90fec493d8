package com.dalnono.elnero.view.customization.ui.script;

/**
 * A function or variable that scripts can use, as listed (and inserted by name) in the binding
 * editor.
 */
public class ScriptAugmentDescriptor {
    private final String _name;
    private final String _type;
    private final String _description;

    /**
     * Holds fixed values. The type is display text such as "boolean" or "Entity", not a Java type.
     */
    public ScriptAugmentDescriptor(String name, String type, String description) {
        _name = name;
        _type = type;
        _description = description;
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public String getDescription() {
        return _description;
    }
}
