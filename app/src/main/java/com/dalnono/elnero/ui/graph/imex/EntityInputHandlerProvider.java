/*
 * Adds an entity input handler for each event that the base class accepts. addInputHandler passes
 * to event.A the handler that getInputHandler builds. That handler gets a data acceptor wrapping
 * event.B().C() and is then initialized from event.B() and the key definition event.C(). The
 * handler claims nodes named ElneroEntity and has the ElneroEntityIO reader read each one with the
 * EntityFactory; both are held from construction.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.graph.wrapper.DataAcceptors;

import org.w3c.dom.Node;

import dalrarel.A.H.B.B.F;
import dalrarel.A.H.B.B.R;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.d;

public class EntityInputHandlerProvider 
           extends AbstractEntityInputHandlerProvider {
    
    private EntityFactory _factory;
    private ElneroEntityIO _reader;
    
    public EntityInputHandlerProvider(EntityFactory factory,
            ElneroEntityIO reader){
        _factory = factory;
        _reader = reader;
    }
    
    public EntityFactory getFactory(){
        return _factory;
    }
    
    public ElneroEntityIO getReader(){
        return _reader;
    }

    @Override
    public void addInputHandler(F event) throws Z {
        event.A(getInputHandler(event));
    }
    
    protected d getInputHandler(F event) throws Z {
        R h = new EntityInputHandler();
        h.setDataAcceptor(getDataAcceptor(event));
        h.initializeFromKeyDefinition(event.B(), event.C());
        return h;
    }
    
    /**
     * Protected so that a subclass can route read entities elsewhere; by default they go to a
     * DataAcceptors.Entity built from event.B().C().
     */
    protected dalrarel.A.A.F getDataAcceptor(F event){
        return new DataAcceptors.Entity(event.B().C());
    }
    
    private class EntityInputHandler extends AbstractElneroInputHandler{
       
        @Override
        public String getNodeLocalName() {
            return "ElneroEntity";
        }
        
        @Override
        public Object read(Node node) throws Z {
             // Goes through the outer getters, so any override of getReader or getFactory changes
             // what every read uses.
             return EntityInputHandlerProvider.this.getReader().read(node, EntityInputHandlerProvider.this.getFactory());
        }
    }
}
