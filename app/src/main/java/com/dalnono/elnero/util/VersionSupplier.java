package com.dalnono.elnero.util;

import java.util.Optional;

import org.openide.util.Lookup;

/**
 * Anchor class to identify module providing applications version value
 */
public abstract class VersionSupplier {
    public static Optional<VersionSupplier> getDefault() {
        VersionSupplier versionSupplier = Lookup.getDefault().lookup(VersionSupplier.class);
        // Returns an empty Optional when no VersionSupplier is registered in the default Lookup.
        return Optional.ofNullable(versionSupplier);
    }

    public abstract Version getVersion();
}
