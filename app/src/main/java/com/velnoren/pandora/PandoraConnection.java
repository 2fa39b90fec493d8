/*
 * A closeable connection whose close throws only PandoraException, for try-with-resources.
 */
package com.velnoren.pandora;

public interface PandoraConnection extends AutoCloseable {

    @Override
    void close() throws PandoraException;

}
