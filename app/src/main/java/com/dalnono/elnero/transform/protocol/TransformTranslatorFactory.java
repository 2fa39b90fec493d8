/*
 * Supplies transform translators for protocol V2_0 or V3_0 through one lazily created factory
 * instance; other versions throw IllegalArgumentException.
 */
package com.dalnono.elnero.transform.protocol;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.protocol.api.TransformTranslator;
import com.dalnono.elnero.transform.protocol.v2api.V2TransformTranslator;
import com.dalnono.elnero.transform.protocol.v3.api.V3TransformTranslator;

import java.util.Set;

public class TransformTranslatorFactory {
    private static TransformTranslatorFactory instance;

    /**
     * Synchronized so that worker threads reaching this at the same time, as the discovery tasks
     * do, all receive the single instance.
     */
    public static synchronized TransformTranslatorFactory getDefault() {
        if (instance == null) {
            instance = new TransformTranslatorFactory();
        }
        return instance;
    }

    /**
     * Builds a new translator on every call over the given sets, so translators are not shared
     * between callers.
     */
    public TransformTranslator get(final ProtocolVersion protocolVersion, final Set<TransformSet> sets) {
        if (protocolVersion.equals(ProtocolVersion.V2_0)) {
            return new V2TransformTranslator(sets);
        } else if (protocolVersion.equals(ProtocolVersion.V3_0)) {
            return new V3TransformTranslator(sets);
        }
        throw new IllegalArgumentException(String.format("Failed to create a TransformSource for unsupported protocol version %s", protocolVersion));
    }
}
