/*
 * Reports errors from the BOSH proxy layer as a CollaborationException; each constructor passes
 * its message, cause and recoverable flag, or a NormalException, straight to the matching
 * superclass constructor.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.util.NormalException;

public class BoshProxyException extends CollaborationException {
    public BoshProxyException(NormalException ex) {
        super(ex);
    }

    public BoshProxyException(String msg, boolean recoverable) {
        super(msg, recoverable);
    }

    public BoshProxyException(String msg, Throwable cause, boolean recoverable) {
        super(msg, cause, recoverable);
    }

    public BoshProxyException(Throwable cause, boolean recoverable) {
        super(cause, recoverable);
    }
}
