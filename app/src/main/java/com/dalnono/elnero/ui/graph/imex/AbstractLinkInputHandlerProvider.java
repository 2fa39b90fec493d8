/*
 * Adds a link input handler only when event.A() returns false and the key definition from
 * event.C() passes both A_2.A checks, first against D.A and then against "ElneroLink"; subclasses
 * supply addInputHandler.
 */
package com.dalnono.elnero.ui.graph.imex;

import org.w3c.dom.Element;

import dalrarel.A.H.B.A_2;
import dalrarel.A.H.B.B.F;
import dalrarel.A.H.B.B.S;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.D;

public abstract class AbstractLinkInputHandlerProvider implements S {

    public abstract void addInputHandler(F event) throws Z;

    @Override
    public void onQueryInputHandler(F event) throws Z {
        Element keyDefinition = event.C();
        if (!event.A()) {
            if (A_2.A(keyDefinition, D.A)) {
                if (A_2.A(keyDefinition, "ElneroLink")) {
                    addInputHandler(event);
                }
            }
        }
    }
    
}
