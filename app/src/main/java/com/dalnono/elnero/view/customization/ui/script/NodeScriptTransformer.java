/*
 * Prepares a script for one graph node: it adds NodeScriptFunctionProvider's functions to the
 * text, then builds bindings from the node and that extended text. transform must run before the
 * getters, which return null until it has.
 */
package com.dalnono.elnero.view.customization.ui.script;

import javax.script.Bindings;

import dalrarel.A.A.Y;

/**
 * Transforms a script and bindings associated with a graph node.
 */
public class NodeScriptTransformer implements ScriptTransformer<Y>
{
    private String _script;
    private Bindings _bindings;

    @Override
    public String getScript()
    {
        return _script;
    }

    @Override
    public Bindings getBindings()
    {
        return _bindings;
    }

    @Override
    public void transform(String script, Y node)
    {
        _script = NodeScriptFunctionProvider.instance().addFunctions(script);
        // Uses the extended script, so bindings are created for what will actually run.
        _bindings = NodeScriptBindingProvider.instance().createBindings(node, _script);
    }
}
