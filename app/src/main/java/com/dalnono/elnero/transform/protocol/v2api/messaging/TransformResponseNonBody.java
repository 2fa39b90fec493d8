/*
 * Holds only the numeric status code of a reply, plus a named code that callers can compare it
 * against.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

public class TransformResponseNonBody {
    private int statusCode = Integer.MAX_VALUE;
    
    public TransformResponseNonBody(int statusCode){
        this.statusCode = statusCode;
    }
    
    public int getStatusCode(){
        return this.statusCode;
    }
    
    
    public static final int QUOTA_LIMIT_REACHED = 245;
}
