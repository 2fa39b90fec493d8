/*
 * Base for the graph, entity and link stubs: an optional n attribute and an optional error child,
 * both null by default. It has no @Root, so each subclass names its own element.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public abstract class OrderedStub  {
    @Attribute(required = false, name = "n")
    @SerializedName("n")
    private Integer _num;
    
    @Element(required = false, name = "error")
    @SerializedName("error")
    private ErrorStub _error;
    
    public Integer getNum(){
        return _num;
    }
    
    public void setNum(Integer n){
        _num = n;
    }
    
    public ErrorStub getError(){
        return _error;
    }
    
    public void setError(ErrorStub err){
        _error = err;
    }
    
    /**
     * True only when both fields are null. Subclasses override this and add their own null checks
     * with &&.
     */
    public boolean isDataEmpty(){
        return _num == null
                && _error == null;
    }
}
