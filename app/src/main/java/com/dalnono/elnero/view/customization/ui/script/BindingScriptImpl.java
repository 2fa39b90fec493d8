/*
 * Holds a script's text and the name of the javax.script engine that runs it. Engines are found
 * through ScriptEngineManager and cached by name in a static map shared by every instance, so an
 * unknown name is rejected at construction. evaluate rewrites the script and builds bindings
 * through NodeScriptTransformer when the input is a Y node. Any other input runs the stored text
 * with empty bindings.
 */
package com.dalnono.elnero.view.customization.ui.script;

import com.dalnono.elnero.view.customization.api.BindingScript;

import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import dalrarel.A.A.Y;

/**
 * Implementation of the BindingScript interface.
 */
public class BindingScriptImpl implements BindingScript
{
    /**
     * Only put is ever called on this map, so an engine, once cached, stays for every later
     * instance with that name.
     */
    private static Map<String, ScriptEngine> _cachedScriptEngines = new HashMap<String, ScriptEngine>();  //key = name, value = engine    

    private String _engine;
    private String _script;

    public BindingScriptImpl(String engine, String script) throws IllegalArgumentException
    {
        ScriptEngine scriptEngine = _cachedScriptEngines.get(engine);
        if(scriptEngine == null)
        {
            ScriptEngineManager manager = new ScriptEngineManager();
            // getEngineByName returns null for an unknown name; throwing before any field is set
            // means every instance names an engine present in the cache.
            scriptEngine = manager.getEngineByName(engine);

            if(scriptEngine == null)
                throw new IllegalArgumentException("The following script engine does not exist: " + engine);

            _cachedScriptEngines.put(engine, scriptEngine);
        }

        _engine = engine;
        _script = script;
    }

    public BindingScriptImpl(String engine) throws IllegalArgumentException
    {
        // A new script starts with empty text.
        this(engine, "");
    }

    public Object clone() throws CloneNotSupportedException
    {
        // Both fields are immutable Strings, so the field-by-field copy shares nothing that can
        // change.
        return super.clone();
    }

    @Override
    public String getScriptEngineName()
    {
        return _engine;
    }

    @Override
    public Object evaluate(Object input) throws ScriptException
    {
        String script = _script;
        Bindings bindings = new SimpleBindings();
        // For non-Y input, including null, the input itself is not passed to the script.
        if(input instanceof Y)
        {
            Y node = (Y) input;
            NodeScriptTransformer transform = new NodeScriptTransformer();
            transform.transform(script, node);
            script = transform.getScript();
            bindings = transform.getBindings();
        }
        
        // Looked up again by name; the constructor guarantees an entry. A ScriptException from
        // eval reaches the caller.
        return _cachedScriptEngines.get(_engine).eval(script, bindings);
    }

    @Override
    public String getText()
    {
        return _script;
    }

    @Override
    public void setText(String script)
    {
        _script = script;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        }
        if(getClass() != obj.getClass())
        {
            return false;
        }
        final BindingScriptImpl other = (BindingScriptImpl) obj;
        // Equality needs both the script text and the engine name to match, and hashCode combines
        // the same two fields.
        if((this._script == null) ? (other._script != null) : !this._script.equals(other._script))
        {
            return false;
        }
        return (this._engine == null) ? (other._engine == null) : this._engine.equals(other._engine);
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 97 * hash + (this._script != null ? this._script.hashCode() : 0);
        hash = 97 * hash + (this._engine != null ? this._engine.hashCode() : 0);
        return hash;
    }
}
