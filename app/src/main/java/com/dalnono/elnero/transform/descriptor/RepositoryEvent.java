/*
 * An event whose source is the object that fired it and whose payload is the affected item, typed
 * by T.
 */
package com.dalnono.elnero.transform.descriptor;

import java.util.EventObject;

public class RepositoryEvent<T> extends EventObject {
    private T _data;
    
    public RepositoryEvent(Object source, T data)
    {
        super(source);
        _data = data;
    }
    
    public T getData()
    {
        return _data;
    }
}
