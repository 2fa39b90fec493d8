/*
 * Maps an exception message whose Exceptions list holds one Exception element per error, each with
 * text and an optional integer code attribute. The Exception constructor wraps one Java exception
 * as an entry whose text is its toString followed by the stack trace; its code stays 0.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "ElneroTransformExceptionMessage", strict = false)
public class ExceptionResponse {
    
    /**
     * Code constants; three of them are passed by the api exception classes to
     * CodedTransformRunException.
     */
    public static int INVALID_KEY  = 500;
    public static int TKS_NOT_FOUND = 501;
    public static int KEY_LIMIT_REACHED = 502;
    public static int KEY_REQUIRED = 600;

    @ElementList(name = "Exceptions", type = ElneroException.class, required = false)
    private ArrayList<ElneroException> _exceptions;

    public ExceptionResponse() {
    }

    public ExceptionResponse(Exception e) {
        this();
        getExceptions().add(new ElneroException(e));
    }

    /**
     * Created empty on first call, so the Exception constructor can append to it.
     */
    public ArrayList<ElneroException> getExceptions() {
        if (_exceptions == null) {
            _exceptions = new ArrayList<ElneroException>();
        }
        return _exceptions;
    }

    @Root(name = "Exception", strict = false)
    public static class ElneroException {

        private String _message;
        private int _code = 0;

        public ElneroException() {
        }

        public ElneroException(String message) {
            _message = message;
        }

        public ElneroException(Exception e) {
            this(toString(e));
        }

        /**
         * Builds the exception's toString on the first line, then one line per stack frame, each
         * indented by a run of spaces and ending in a newline.
         */
        private static String toString(Exception e) {
            StringBuffer result = new StringBuffer();
            result.append(e.toString());
            result.append("\n");
            for (StackTraceElement traceElem : e.getStackTrace()) {
                result.append("             ");
                result.append(traceElem);
                result.append("\n");
            }
            return result.toString();
        }

        @Text
        public String getMessage() {
            return _message;
        }

        @Text
        public void setMessage(String message) {
            _message = message;
        }
        
        @Attribute(name = "code",required = false)
        public int getCode() {
            return _code;
        }

        @Attribute(name = "code",required = false)
        public void setCode(int code) {
            _code = code;
        }
    }
}
