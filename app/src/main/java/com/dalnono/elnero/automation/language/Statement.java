/*
 * Wraps one action as a code element. Value and property calls go to the action when it is a
 * PropertyBag, so builder arguments configure the action itself. Compiling yields a single node
 * that is both input and output.
 */
package com.dalnono.elnero.automation.language;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.Compilation;
import com.dalnono.elnero.automation.Compilation.AbstractNode;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.PropertyBag;

class Statement extends AbstractCodeElement
{
    private Action _action;
    
    public Statement(Action action)
    {
        _action = action;
    }
    
    /**
     * Nothing is stored on the Statement itself, even when the action is not a PropertyBag.
     */
    @Override
    public void putProperty(String key, Object value) {
        if(_action instanceof PropertyBag)
            ((PropertyBag) _action).putProperty(key, value);
    }
    
    @Override
    public void setValue(Object value) {
        if(_action instanceof PropertyBag)
            ((PropertyBag) _action).setValue(value);
    }
    
    @Override
    public Object getValue() {
        if(_action instanceof PropertyBag)
            return ((PropertyBag) _action).getValue();
        return null;
    }
    
    @Override
    public Object getProperty(String key, Object def) {
        if(_action instanceof PropertyBag)
            return ((PropertyBag) _action).getProperty(key, def);
        return null;
    }

    @Override
    public Compilation compile()
    {
        // One node serves as both input and output, so in a sequence the previous node links to it
        // and it links to the next node.
        Compilation c = new Compilation();
        StatementNode statementNode = new StatementNode(_action);
        c.setInput(statementNode);
        c.setOutput(statementNode);
        c.addChild(statementNode);
        return c;
    }
    
    private class StatementNode extends AbstractNode
    {
        private Action _action;

        public StatementNode(Action action)
        {
            _action = action;
        }
        
        @Override
        public Action getAction()
        {
            return _action;
        }

        @Override
        public MachineInput getInputDescriptor()
        {
            // Without an action, this falls back to AbstractNode's descriptor.
            return _action == null ? super.getInputDescriptor() : _action.getInputDescriptor();
        }
    }
}
