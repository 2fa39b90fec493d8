package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import y.base.Edge;
import y.io.graphml.KeyScope;
import y.io.graphml.KeyType;
import y.io.graphml.output.AbstractOutputHandler;
import y.io.graphml.output.GraphMLWriteContext;
import y.io.graphml.output.GraphMLWriteException;

/**
 * Writes each edge's link as complex "ElneroLink" data in edge scope.
 */
class LinkOutputHandler extends AbstractOutputHandler {
    private ElneroLinkIO _writer;

    /**
     * Lazily creates one writer per handler; synchronized so concurrent calls never build two.
     */
    private synchronized ElneroLinkIO writer() {
        if(_writer == null)
            _writer = new ElneroLinkIO();

        return _writer;
    }

    public LinkOutputHandler() {
        super("ElneroLink", KeyScope.EDGE, KeyType.COMPLEX);
    }

    protected void writeValueCore(GraphMLWriteContext ctx, Object data) throws GraphMLWriteException {
        writer().write(ctx.getWriter(), (ElneroLink) data);
    }

    /**
     * The key is an edge of the graph being written; its link is looked up through the graph's
     * wrapper.
     */
    protected Object getValue(GraphMLWriteContext ctx, Object key) throws GraphMLWriteException {
        return ElneroGraphManager.getWrapper(ctx.getGraph()).link((Edge) key);
    }
}
