/*
 * Attaches an integer code to a TransformRunException, readable through getCode; the subclasses in
 * this package pass a fixed ExceptionResponse constant as that code.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import com.dalnono.elnero.transform.runner.api.TransformRunException;

/**
 *
 * Adds the code parameter to a TransformRunException
 */
public class CodedTransformRunException extends TransformRunException
{
    private int _code;

    public CodedTransformRunException(int code)
    {
        _code = code;
    }
    public CodedTransformRunException(String s, int code) 
    {
        super(s);
        _code = code;
    }

    public int getCode() {
        return _code;
    }
    
}
