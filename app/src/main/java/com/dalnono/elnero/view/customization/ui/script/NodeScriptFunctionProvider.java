package com.dalnono.elnero.view.customization.ui.script;

import java.util.Arrays;
import java.util.List;

/**
 * Functions on the node's entity that are put in front of every node script.
 */
public class NodeScriptFunctionProvider implements ScriptFunctionProvider<Object> {
    /**
     * These functions read the "entity" variable that NodeScriptBindingProvider binds. The text
     * has two lines and ends in a newline, so the script starts on its own line and its line
     * numbers in errors are shifted down by 2.
     */
    private static final String FUNCTIONS =
            "function isType(type) { var types = entity.getTypes();"
            + " for (var i = 0; i < types.length; i++) { if (types[i] == type) return true; } return false; }\n"
            + "function hasProperty(name) { return entity.getPropertyValue(name) != null; }\n";
    private static NodeScriptFunctionProvider _instance;

    public static synchronized NodeScriptFunctionProvider instance() {
        if (_instance == null) {
            _instance = new NodeScriptFunctionProvider();
        }
        return _instance;
    }

    @Override
    public List<ScriptAugmentDescriptor> getDescriptors() {
        // The names include their parameters because the editor inserts the name as written.
        return Arrays.asList(
                new ScriptAugmentDescriptor("isType(type)", "boolean", "True when the entity is of the type or inherits from it"),
                new ScriptAugmentDescriptor("hasProperty(name)", "boolean", "True when the entity has a value for the property"));
    }

    /**
     * Prepends the functions and leaves the source itself unchanged.
     */
    @Override
    public String addFunctions(String source) {
        return FUNCTIONS + source;
    }
}
