package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import y.base.Graph;
import y.base.Node;
import y.io.graphml.KeyScope;
import y.io.graphml.KeyType;
import y.io.graphml.output.AbstractOutputHandler;
import y.io.graphml.output.GraphMLWriteContext;
import y.io.graphml.output.GraphMLWriteException;

/**
 * Writes each node's entity as complex "ElneroEntity" data in node scope.
 */
class EntityOutputHandler extends AbstractOutputHandler {
    private ElneroEntityIO _writer;

    public EntityOutputHandler() {
        super("ElneroEntity", KeyScope.NODE, KeyType.COMPLEX);
    }

    /**
     * Lazily creates one writer per handler; synchronized so concurrent writes never build two.
     */
    private synchronized ElneroEntityIO writer() {
        if(_writer == null)
            _writer = new ElneroEntityIO();

        return _writer;
    }

    protected void writeValueCore(GraphMLWriteContext ctx, Object data) throws GraphMLWriteException {
        writer().write(ctx.getWriter(), (ElneroEntity) data);
    }

    /**
     * The key is a node of the graph being written; its entity comes from that graph's wrapper.
     */
    protected Object getValue(GraphMLWriteContext ctx, Object key) throws GraphMLWriteException {
        Graph graph = ctx.getGraph();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        return wrapper.entity((Node) key);
    }
}
