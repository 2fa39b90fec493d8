/*
 * Simple XML mapping for a graph element that adds an action attribute and an optional
 * needs-layout flag to the graph snippet fields it inherits.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name="graph")
class GraphTransactionStub extends GraphSnippetStub
{
    /**
     * This attribute is required, so reading a graph element without an action fails. needsLayout
     * returns null when the nl attribute was absent.
     */
    @Attribute(name = "action", required = true)
    private String _operation;
    @Attribute(name = "nl", required = false)
    private Boolean _needsLayout;
    
    public GraphTransactionStub()
    {
    }

    public GraphTransactionStub(String operation)
    {
        _operation = operation;
    }
    
    public String getOperation()
    {
        return _operation;
    }

    public void setOperation(String operation)
    {
        this._operation = operation;
    }

    public Boolean needsLayout()
    {
        return _needsLayout;
    }

    public void setNeedsLayout(Boolean needsLayout)
    {
        this._needsLayout = needsLayout;
    }
}
