/*
 * XML mapping for the error reply that can arrive in place of form data: the ElneroErrorMessage
 * root holds inline Exception children, each with a text body and an optional numeric code.
 * getMessages flattens them into one readable string, and the Exception constructor builds a
 * single entry from a local exception.
 */
package com.dalnono.elnero.typing.editing.inputform;

import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Root for the error reply. Each Exception child becomes one ElneroException.
 */
@Root(name = "ElneroErrorMessage", strict = false)
class FormError
{
    @ElementList(inline=true, type=ElneroException.class, required=false)
    private ArrayList<ElneroException> _exceptions;

    public FormError()
    {
    }

    public FormError(Exception ex)
    {
        this();
        getExceptions().add(new ElneroException(ex));
    }
    
    /**
     * Created lazily, so a fresh instance or a parsed reply with no Exception children yields an
     * empty list rather than null.
     */
    public ArrayList<ElneroException> getExceptions()
    {
        if(_exceptions == null)
        {
            _exceptions = new ArrayList<ElneroException>();
        }
        return _exceptions;
    }
    
    /**
     * Writes one line per entry and appends the code only when it is non-zero: the message
     * "Denied" with code 5 gives "Denied (5)" followed by the line separator.
     */
    public String getMessages()
    {
        StringBuffer builder = new StringBuffer();
        for (ElneroException elneroException : getExceptions())
        {
            builder.append(elneroException.getMessage());
            if(elneroException.getCode() != 0)
                builder.append(String.format(" (%d)", elneroException.getCode()));
            builder.append(StringUtilities.newLine());
        }
        
        return builder.toString();
    }

    @Root(name = "Exception", strict = false)
    static class ElneroException
    {
        private String _message;
        private int _code;

        public ElneroException()
        {
            _code = 0;
        }

        public ElneroException(String message)
        {
            _message = message;
        }
        
        public ElneroException(Exception ex)
        {
            this(toString(ex));
        }
        
        /**
         * Builds the exception's toString line, then one line per stack frame, each indented by
         * thirteen spaces and ended with "\n".
         */
        private static String toString(Exception ex)
        {
            StringBuffer builder = new StringBuffer();
            builder.append(ex.toString());
            builder.append("\n");
            for (StackTraceElement stackTraceElement : ex.getStackTrace())
            {
                builder.append("             ");
                builder.append(stackTraceElement);
                builder.append("\n");
            }
            
            return builder.toString();
        }

        /**
         * The getter and setter carry matching Text annotations, as getCode and setCode do for the
         * code attribute, so Simple reads and writes the element body and the attribute through
         * these methods.
         */
        @Text
        public String getMessage()
        {
            return _message;
        }

        @Text
        public void setMessage(String message)
        {
            _message = message;
        }
        
        @Attribute(name = "code", required = false)
        public int getCode()
        {
            return _code;
        }
        
        @Attribute(name = "code", required = false)
        public void setCode(int code)
        {
            _code = code;
        }
    }
}
