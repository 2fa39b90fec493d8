package com.dalnono.elnero.ui.graph.imex;

import org.w3c.dom.Element;

import dalrarel.A.H.B.A_2;
import dalrarel.A.H.B.B.F;
import dalrarel.A.H.B.B.S;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.D;

public abstract class AbstractEntityInputHandlerProvider implements S{
    public abstract void addInputHandler(F event) throws Z;
    
    @Override
    public void onQueryInputHandler(F event) throws Z {
        // Calls addInputHandler only when event.A() returns false and the key definition passes
        // both A_2.A checks, against D.C and then "ElneroEntity".
        Element keyDefinition = event.C();
        if(!event.A()){
            if(A_2.A(keyDefinition, D.C)){
                if(A_2.A(keyDefinition, "ElneroEntity")){
                    addInputHandler(event);
                }
            }
        }
    }
}
