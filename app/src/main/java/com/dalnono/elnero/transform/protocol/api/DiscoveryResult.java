/*
 * Pairs the applications a discovery run collected with the exceptions recorded along the way. The
 * one-argument form starts with an empty error list, and both collections are kept and returned as
 * given.
 */
package com.dalnono.elnero.transform.protocol.api;

import java.util.Collection;
import java.util.LinkedList;

public class DiscoveryResult {
    private Collection<TransformApplicationDescriptor> _apps;
    private final Collection<Exception> _errors;
    
    public DiscoveryResult(Collection<TransformApplicationDescriptor> apps){
        this(apps, new LinkedList<Exception>());
    }
    
    public DiscoveryResult(Collection<TransformApplicationDescriptor> apps, Collection<Exception> errors){
        _apps = apps;
        _errors = errors;
    }

    public Collection<TransformApplicationDescriptor> getApplications() {
        return _apps;
    }
    
    public Collection<Exception> getErrors(){
        return _errors;
    }
}
