package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraphManager;

import dalrarel.A.A.Y;
import dalrarel.A.H.B.A.I;
import dalrarel.A.H.B.B_2;
import dalrarel.A.H.B.D;

/**
 * Writes each graph node's ElneroEntity under the "ElneroEntity" key declared with D.C and
 * B_2.F.
 */
class EntityOutputHandler extends I
{
    private ElneroEntityIO _writer;
    
    public EntityOutputHandler()
    {
        super("ElneroEntity", D.C, B_2.F);
    }
    
    private ElneroEntityIO writer()
    {
        if(_writer == null)
        {
            _writer = new ElneroEntityIO();
        }
        
        return _writer;
    }

    @Override
    protected void writeValueCore(dalrarel.A.H.B.A.D context, Object data) throws dalrarel.A.H.B.A.B
    {
        // The data is the value returned by getValue, so the cast to ElneroEntity depends on that
        // method.
        writer().write(context.G(), (ElneroEntity) data);
    }

    @Override
    protected Object getValue(dalrarel.A.H.B.A.D context, Object data) throws dalrarel.A.H.B.A.B
    {
        // Maps the graph node to its entity through the graph's wrapper.
        return ElneroGraphManager.getWrapper(context.I()).entity((Y) data);
    }
}
