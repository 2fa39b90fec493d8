package com.dalnono.elnero.view.customization.ui.script;

import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.util.Collections;
import java.util.List;

import javax.script.Bindings;
import javax.script.SimpleBindings;

import dalrarel.A.A.Y;

/**
 * Gives a script the entity of the graph node it is evaluated for, as the variable "entity".
 */
public class NodeScriptBindingProvider implements ScriptBindingProvider<Y> {
    /**
     * This name must stay equal to the variable that NodeScriptFunctionProvider's functions read.
     */
    private static final String ENTITY = "entity";
    private static NodeScriptBindingProvider _instance;

    public static synchronized NodeScriptBindingProvider instance() {
        if (_instance == null) {
            _instance = new NodeScriptBindingProvider();
        }
        return _instance;
    }

    @Override
    public List<ScriptAugmentDescriptor> getDescriptors() {
        return Collections.singletonList(new ScriptAugmentDescriptor(ENTITY, "Entity",
                "The entity (or collection) of the node: type, value, properties, notes, bookmark, weight and links"));
    }

    /**
     * A new Bindings is made on every call, so each evaluation sees only its own node. The same
     * node.H() value selects both the wrapper and the graph ID.
     */
    @Override
    public Bindings createBindings(Y node, String selectedView) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(node.H());
        Bindings bindings = new SimpleBindings();
        bindings.put(ENTITY, new ReadonlyEntity(GraphIDProvider.forGraph(node.H()), wrapper.entityID(node), wrapper));
        return bindings;
    }
}
