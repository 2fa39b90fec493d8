/*
 * A serialization-specific subtype of CollaborationException whose four constructors each pass
 * their arguments straight to the matching superclass constructor, adding no state or behaviour of
 * their own.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.util.NormalException;

public class CollaborationSerializationException extends CollaborationException
{

    /**
     * Takes no showStackTrace flag, unlike the other three constructors.
     */
    public CollaborationSerializationException(NormalException ex)
    {
        super(ex);
    }

    public CollaborationSerializationException(String message, boolean showStackTrace)
    {
        super(message, showStackTrace);
    }

    public CollaborationSerializationException(String message, Throwable cause, boolean showStackTrace)
    {
        super(message, cause, showStackTrace);
    }

    public CollaborationSerializationException(Throwable cause, boolean showStackTrace)
    {
        super(cause, showStackTrace);
    }

}
