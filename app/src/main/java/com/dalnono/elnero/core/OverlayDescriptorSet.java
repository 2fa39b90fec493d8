/*
 * A HashSet of overlays that keeps at most one descriptor per position, because each add first
 * drops any existing descriptor at the same position.
 */
package com.dalnono.elnero.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.function.BiPredicate;

public class OverlayDescriptorSet extends HashSet<OverlayDescriptor> {

    private static final BiPredicate<OverlayDescriptor, OverlayDescriptor> EQUIVALENT = (final OverlayDescriptor first, final OverlayDescriptor second) -> Objects.equals(first.getPosition(), second.getPosition());

    public OverlayDescriptorSet() {
    }

    public OverlayDescriptorSet(final Collection< ? extends OverlayDescriptor> collection) {
        addAll(collection);
    }

    @Override
    public boolean add(final OverlayDescriptor overlay) {
        // Removal comes before insertion, so the newest overlay wins. For example, adding a text
        // overlay at N and then an image overlay at N leaves only the image.
        removeIf(old -> EQUIVALENT.test(old, overlay));
        return super.add(overlay);
    }

    @Override
    public boolean addAll(final Collection<? extends OverlayDescriptor> overlays) {
        // Routes each item through add so the one-per-position rule also holds for bulk inserts.
        // The method returns true even when the set did not change.
        overlays.forEach(this::add);
        return true;
    }
}
