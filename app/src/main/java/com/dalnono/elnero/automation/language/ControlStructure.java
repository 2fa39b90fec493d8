/*
 * Code element with an ordered list of child elements that is created on the first add. children()
 * returns an empty list until then.
 */
package com.dalnono.elnero.automation.language;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

abstract class ControlStructure extends AbstractCodeElement
{
    private LinkedList<CodeElement> _children;
    
    public void addChild(CodeElement element)
    {
        if(_children == null)
            _children = new LinkedList<CodeElement>();
            
        _children.add(element);
    }
    
    protected Collection<CodeElement> children()
    {
        return _children == null ? Collections.<CodeElement>emptyList() : _children;
    }
}
