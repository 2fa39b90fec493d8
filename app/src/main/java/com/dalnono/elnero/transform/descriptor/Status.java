/*
 * The readiness states of a transform. toString gives user-facing text, for example "Ready" for
 * Ok. name() is returned only for a constant that has no case of its own.
 */
package com.dalnono.elnero.transform.descriptor;

public enum Status {
    Ok,    
    Disabled,
    RequiresDisclaimerAccept,
    RequiresKey,
    Untested;
    
    @Override
    public String toString() {
        if(equals(Ok))
        {
            return "Ready";
        }
        else if(equals(Disabled))
        {
            return "Disabled";
        }
        else if(equals(RequiresDisclaimerAccept))
        {
            return "Disclaimer not accepted";
        }
        else if(equals(RequiresKey))
        {
            return "Key required";
        }
        else if(equals(Untested))
        {
            return "Untested";
        }
        return name();
    }
}
