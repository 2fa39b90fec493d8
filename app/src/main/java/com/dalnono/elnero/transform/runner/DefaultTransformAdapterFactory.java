/*
 * Chooses the adapter that runs a transform. A server whose default repository is "Local" always
 * gets the local V2 adapter. Otherwise a remote V2 or V3 adapter is picked from a protocol version
 * that starts as the transform's and is overridden by the server when one is present.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.protocol.v2api.LocalTransformAdapterV2;
import com.dalnono.elnero.transform.protocol.v2api.RemoteTransformAdapterV2;
import com.dalnono.elnero.transform.protocol.v3.api.RemoteTransformAdapterV3;
import com.dalnono.elnero.transform.runner.api.TransformAdapter;
import com.dalnono.elnero.transform.runner.api.TransformAdapterFactory;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;

import java.util.Objects;
import java.util.Optional;

public class DefaultTransformAdapterFactory extends TransformAdapterFactory {

    public TransformAdapter get(TransformRunContext ctx) {
        boolean isLocalTransform = ctx.getServer()
                .map(TransformServerInfo::getDefaultRepository)
                .filter(repo -> Objects.equals(repo, "Local"))
                .isPresent();

        if (isLocalTransform) {
            return new LocalTransformAdapterV2();
        }
        ProtocolVersion pv = ctx.getTransform().getProtocolVersion();
        Optional<TransformServerInfo> server = ctx.getServer();

        if (server.isPresent()) {
            // A server without a V3 URL is forced to V2_0 even if the transform declares a newer
            // version. With a V3 URL, the server's own version replaces the transform's.
            if (server.get().getV3Url() == null) {
                pv = ProtocolVersion.V2_0;
            } else {
                pv = server.get().getProtocolVersion();
            }
        }

        if (pv.equals(ProtocolVersion.V2_0)) {
            return new RemoteTransformAdapterV2();
        } else if (pv.compareTo(ProtocolVersion.V3_0) >= 0) {
            return new RemoteTransformAdapterV3();
        }
        throw new IllegalArgumentException(String.format("Failed to create a transform adapter, unsupported protocol version: %s", pv));
    }
}
