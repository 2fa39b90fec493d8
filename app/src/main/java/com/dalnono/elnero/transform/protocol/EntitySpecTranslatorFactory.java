/*
 * Maps a protocol version to the shared entity spec translator for V2_0 or V3_0, and throws
 * IllegalArgumentException for any other version.
 */
package com.dalnono.elnero.transform.protocol;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.protocol.api.EntitySpecTranslator;
import com.dalnono.elnero.transform.protocol.v2api.V2EntitySpecTranslator;
import com.dalnono.elnero.transform.protocol.v3.api.V3EntitySpecTranslator;

public class EntitySpecTranslatorFactory {
    /**
     * Returns each version's getDefault() instance rather than a new object; a null version throws
     * NullPointerException at equals.
     */
    public static EntitySpecTranslator get(final ProtocolVersion protocolVersion) {
        if (protocolVersion.equals(ProtocolVersion.V2_0)) {
            return V2EntitySpecTranslator.getDefault();
        }
        if (protocolVersion.equals(ProtocolVersion.V3_0)) {
            return V3EntitySpecTranslator.getDefault();
        }
        throw  new IllegalArgumentException(String.format("Failed to create a TransformSource for unsupported protocol version %s", protocolVersion));
    }
}
