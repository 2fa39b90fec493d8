/*
 * Builds a Machine tree from builder-style Groovy calls. For each call, Groovy's BuilderSupport
 * calls createNode, runs the call's closure, then calls nodeCompleted with the enclosing node.
 * createNode picks the element class from the call name, and nodeCompleted attaches the finished
 * node to its parent. An Automaton is the root, holding the machine, a macro and named functions.
 */
package com.dalnono.elnero.automation.language;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.ActionRegistry;
import com.dalnono.elnero.automation.PropertySupport;

import groovy.util.BuilderSupport;

import java.util.HashMap;
import java.util.Map;

class MachineBuilder extends BuilderSupport {
    /**
     * Set only when a top-level automaton call completes; until then getMachine and getMacro
     * return null.
     */
    private Automaton _automaton;
    private final ActionRegistry _actionRegistry;
    
    public MachineBuilder(ActionRegistry actionRegistry)
    {
        _actionRegistry = actionRegistry;
    }
    
    public Machine getMachine()
    {
        return _automaton == null ? null : _automaton.getMachine();
    }
    
    public Macro getMacro()
    {
        return _automaton == null ? null : _automaton.getMacro();
    }

    /**
     * Linking is done in nodeCompleted instead, once the child's own closure has run.
     */
    @Override
    protected void setParent(Object parent, Object child) {
    }

    @Override
    protected Object createNode(Object name) {
        // Keywords map to element classes. Any other name, such as foo, becomes a Statement
        // wrapping the action the registry returns for foo.
        if(name.equals("automaton"))
            return new Automaton();
        else if(name.equals("machine"))
            return new Machine();
        else if(name.equals("macro"))
            return new Macro();
        else if(name.equals("function"))
            return new Function();
        else if(name.equals("onTimer"))
            return new Timer();
        else if(name.equals("paths"))
            return new SplitStructure();
        else if(name.equals("path"))
            return new SequentialStructure();
        else if(name.equals("start"))
            return new MainFunction();
        else if(name != null)
            return new Statement(getAction(name.toString()));
        else
            System.out.println("Unknown node: " + name);
        
        return null;
    }

    protected Action getAction(String name)
    {
        return _actionRegistry.get(name);
    }
    
    @Override
    protected Object createNode(Object name, Object value) {
        return createNode(name, null, value);
    }

    @Override
    protected Object createNode(Object name, Map map) {
        return createNode(name, map, null);
    }

    /**
     * All overloads end here. The value goes through setValue and each String-keyed property
     * through putProperty, so the Timer and Statement overrides apply. For example, onTimer(30)
     * and onTimer(interval: 30) both set a 30 interval, and a statement's arguments reach its
     * action.
     */
    @Override
    protected Object createNode(Object name, Map props, Object value) {
        Object node = createNode(name);
        if(node instanceof PropertySupport)
        {
            PropertySupport ps = (PropertySupport) node;
            ps.setValue(value);
            copyProperties(props, ps);
        }
        return node;
    }
    
    /**
     * The script wrapper makes automaton the outermost call, so its completion, with a null
     * parent, sets the root. Nested nodes are attached according to their parent's kind.
     */
    @Override
    protected void nodeCompleted(Object parent, Object node) {
        if(parent instanceof Automaton)
            attachToAutomaton((Automaton) parent, node);
        if(parent instanceof Machine)
            attachToMachine((Machine) parent, node);
        else if(parent == null && node instanceof Automaton)
            _automaton = (Automaton) node;
        else if(parent instanceof ControlStructure)
            attachToControlStructure((ControlStructure) parent, node);
    }
    
    private boolean contains(String[] array, Object name) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(name)) {
                return true;
            }
        }
        return false;
    }
    
    private String toString(Object value)
    {
        return value == null ? null : value.toString();
    }
    
    private String getString(Map attributes, String key)
    {
        return attributes == null ? null : toString(attributes.get(key));
    }
    
    private String getNonNull(String first, String second)
    {
        if(first != null)
            return first;
        
        return second;
    }
    
    /**
     * Entries with non-String keys are skipped; a null map copies nothing.
     */
    private void copyProperties(Map props, PropertySupport ps)
    {
        if(props != null)
        {
            for(Object entry : props.entrySet())
            {
                Map.Entry e = (Map.Entry) entry;
                if(e.getKey() instanceof String)
                    ps.putProperty((String) e.getKey(), e.getValue());
            }
        }
    }
    
    /**
     * Marks the start block so attachToMachine can tell it apart from other functions.
     */
    private class MainFunction extends Function {}
    
    /**
     * A Timer also becomes main, so a machine with only onTimer still has one. With both blocks,
     * whichever completes last is main. Other children are not kept.
     */
    private void attachToMachine(Machine parent, Object node)
    {
        if(node instanceof MainFunction)
        {
            parent.setMain((Function) node);
        }
        else if(node instanceof Timer)
        {
            parent.setMain((Function) node);
            parent.setTimer((Timer) node);
        }
    }
    
    /**
     * Macro is tested before Function because Macro extends Function; in the other order a macro
     * would be stored as a function.
     */
    private void attachToAutomaton(Automaton parent, Object node)
    {
        if(node instanceof Macro)
        {
            parent.setMacro((Macro) node);
        }
        else if(node instanceof Machine)
        {
            parent.setMachine((Machine) node);
        }
        else if(node instanceof Function)
        {
            parent.addFunction((Function) node);
        }
    }
    
    private void attachToControlStructure(ControlStructure parent, Object node)
    {
        if(node instanceof CodeElement)
        {
            parent.addChild((CodeElement) node);
        }
    }
    
    private class Automaton {
        private Machine _machine;
        private Macro _macro;
        /**
         * Keyed by function name: a later function with the same name replaces the earlier one,
         * and an unnamed function uses the null key.
         */
        private Map<String, Function> _functions;

        public Machine getMachine() {
            return _machine;
        }
        
        public Macro getMacro() {
            return _macro;
        }

        public void setMachine(Machine machine) {
            _machine = machine;
        }
        
        public void setMacro(Macro macro) {
            _macro = macro;
        }

        public void addFunction(Function function) {
            if (_functions == null)
                _functions = new HashMap<String, Function>();

            _functions.put(function.getName(), function);
        }
    }
}
