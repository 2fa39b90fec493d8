/*
 * An error element whose required msg attribute carries an exception's message.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "error", strict = false)
public class ErrorStub {
    @Attribute(required = true, name = "msg")
    @SerializedName("msg")
    private String _message;
    
    /**
     * Strips a leading non-space token followed by a colon and whitespace, so
     * "java.io.IOException: disk full" becomes "disk full". If the message is null or nothing
     * remains, the exception's class name is used, so msg is never null.
     */
    public static ErrorStub create(Exception ex){
        String msg = ex.getMessage();
        if(msg != null){
            msg = msg.replaceFirst("^\\s*[^\\s]+:\\s+", "");
        }
        if(msg == null || msg.isEmpty()){
            msg = ex.getClass().getName();
        }
        ErrorStub stub = new ErrorStub();
        stub.setMessage(msg);
        return stub;
    }
    
    public String getMessage(){
        return _message;
    }
    
    public void setMessage(String msg){
        _message = msg;
    }
}
