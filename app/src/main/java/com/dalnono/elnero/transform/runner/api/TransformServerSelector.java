package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;

import java.util.Set;

import org.openide.util.Lookup;

/**
 * Chooses the server a transform runs on when the caller names none.
 */
public abstract class TransformServerSelector {

    public static TransformServerSelector getDefault() {
        // A registered selector wins. Otherwise each call makes a new FirstServerSelector.
        TransformServerSelector selector = Lookup.getDefault().lookup(TransformServerSelector.class);
        if (selector == null) {
            selector = new FirstServerSelector();
        }
        return selector;
    }

    /**
     * Null when no enabled server holds the transform.
     */
    public abstract TransformServerInfo selectServer(TransformDefinition transform);

    private static class FirstServerSelector extends TransformServerSelector {

        @Override
        public TransformServerInfo selectServer(TransformDefinition transform) {
            Set<TransformServerInfo> servers = TransformServerRegistry.getDefault().findServers(transform.getName(), true);
            // With several servers, the one chosen depends on the iteration order of the returned
            // set.
            return servers.isEmpty() ? null : servers.iterator().next();
        }
    }
}
