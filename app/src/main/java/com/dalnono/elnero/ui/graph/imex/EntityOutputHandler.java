/*
 * Looks up, for each key, the ElneroEntity that the graph's wrapper holds for it, and serializes
 * that entity through one lazily created ElneroEntityIO that all writes of this handler share.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import dalrarel.A.A.Y;
import dalrarel.A.H.B.A.B;
import dalrarel.A.H.B.A.D;
import dalrarel.A.H.B.A.I;
import dalrarel.A.H.B.B_2;

/**
 * Writes each node's entity as complex "ElneroEntity" data in node scope.
 */
class EntityOutputHandler extends I {
    private ElneroEntityIO _writer;

    public EntityOutputHandler() {
        super("ElneroEntity", dalrarel.A.H.B.D.C, B_2.F);
    }

    /**
     * Creates the ElneroEntityIO on first use; synchronized so that callers on several threads get
     * the same single instance.
     */
    private synchronized ElneroEntityIO writer() {
        if(_writer == null)
            _writer = new ElneroEntityIO();

        return _writer;
    }

    protected void writeValueCore(D ctx, Object data) throws B {
        writer().write(ctx.G(), (ElneroEntity) data);
    }

    protected Object getValue(D ctx, Object key) throws B {
        dalrarel.A.A.D graph = ctx.I();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        return wrapper.entity((Y) key);
    }
}
