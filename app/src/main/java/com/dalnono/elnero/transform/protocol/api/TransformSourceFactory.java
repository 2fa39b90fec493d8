package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;

import java.util.List;

/**
 * Chooses a transform source by server address or by protocol version.
 */
public interface TransformSourceFactory {

    /**
     * Get a transform source instance for the given server url.
     *
     * @param source The server url.
     * @param errors The errors of occurred exceptions to be returned if there
     * is any.
     * @return The transform source.
     */
    TransformSource get(String source, List<Exception> errors);

    /**
     * Get the transform source for the given protocol version.
     *
     * @param version The protocol version.
     * @return The transform source.
     */
    TransformSource get(ProtocolVersion version);
}
