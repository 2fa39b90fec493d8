/*
 * Holds discovered items alongside the exceptions raised while finding them; the one-argument
 * constructor supplies an empty error array instead of null.
 */
package com.dalnono.elnero.transform.discovery;

public class DiscoveryResult<T> {
    private T[] _data;
    private Exception[] _errors;
    
    public DiscoveryResult(T[] data, Exception[] errors){
        _data = data;
        _errors = errors;
    }
    
    public DiscoveryResult(T[] data){
        this(data, new Exception[0]);
    }
    
    public T[] getData(){
        return _data;
    }
    
    public Exception[] getErrors(){
        return _errors;
    }
}
