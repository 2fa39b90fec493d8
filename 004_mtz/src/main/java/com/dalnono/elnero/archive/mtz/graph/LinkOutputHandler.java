package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.ElneroGraphManager;

import dalrarel.A.A.H;
import dalrarel.A.H.B.A.B;
import dalrarel.A.H.B.A.I;
import dalrarel.A.H.B.B_2;
import dalrarel.A.H.B.D;

/**
 * Writes each edge's ElneroLink data under a ElneroLink key in edge scope.
 */
class LinkOutputHandler extends I {
    private ElneroLinkIO _writer;

    private ElneroLinkIO writer() {
        if(_writer == null) {
            _writer = new ElneroLinkIO();
        }
        return _writer;
    }

    public LinkOutputHandler() {
        super("ElneroLink", D.A, B_2.F);
    }

    protected void writeValueCore(dalrarel.A.H.B.A.D context, Object object) throws B {
        // The value given here is the one returned by getValue, so the cast holds.
        writer().write(context.G(), (ElneroLink) object);
    }

    protected Object getValue(dalrarel.A.H.B.A.D context, Object owner) throws B {
        // Looks up the ElneroLink that the graph wrapper keeps for the yFiles edge.
        return ElneroGraphManager.getWrapper(context.I()).link((H) owner);
    }
}
