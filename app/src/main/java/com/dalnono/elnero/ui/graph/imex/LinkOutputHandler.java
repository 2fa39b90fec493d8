/*
 * Looks up, for each key, the ElneroLink that the graph's wrapper holds for it, and serializes
 * that link through one lazily created ElneroLinkIO shared by this handler's writes.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import dalrarel.A.A.H;
import dalrarel.A.H.B.A.B;
import dalrarel.A.H.B.A.D;
import dalrarel.A.H.B.A.I;
import dalrarel.A.H.B.B_2;

/**
 * Writes each edge's link as complex "ElneroLink" data in edge scope.
 */
class LinkOutputHandler extends I {
    private ElneroLinkIO _writer;

    /**
     * Synchronized so that the writer is created only once, even when it is first called from
     * several threads.
     */
    private synchronized ElneroLinkIO writer() {
        if(_writer == null)
            _writer = new ElneroLinkIO();

        return _writer;
    }

    public LinkOutputHandler() {
        super("ElneroLink", dalrarel.A.H.B.D.A, B_2.F);
    }

    protected void writeValueCore(D ctx, Object data) throws B {
        writer().write(ctx.G(), (ElneroLink) data);
    }

    protected Object getValue(D ctx, Object key) throws B {
        return ElneroGraphManager.getWrapper(ctx.I()).link((H) key);
    }
}
