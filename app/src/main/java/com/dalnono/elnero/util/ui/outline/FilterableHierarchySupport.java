/*
 * Makes an item match a filter when the item itself, its parent or its child matches. Instances
 * are created only through the nested Builder. The Builder wraps the filterable first, then
 * optionally sets a parent and a child.
 */
package com.dalnono.elnero.util.ui.outline;

import java.util.Optional;

/**
 * FilterableHierarchySupport combines a {@link Filterable} with an optional
 * parent and child {@link Filterable}.
 *
 * A filter matches when it matches the parent, the wrapped filterable itself
 * or the child.
 */
public class FilterableHierarchySupport implements Filterable {

    private final Filterable filterable;
    private Optional<Filterable> parent = Optional.empty();
    private Optional<Filterable> child = Optional.empty();

    private FilterableHierarchySupport(Filterable filterable) {
        this.filterable = filterable;
    }

    /**
     * Checks run in the order parent, self, child and stop at the first true. An absent parent or
     * child counts as no match.
     */
    @Override
    public boolean match(String filter) {
        return isParentMatching(filter)
                || filterable.match(filter)
                || isChildMatching(filter);
    }

    private boolean isParentMatching(String filter) {
        return parent.isPresent()
                && parent.get().match(filter);
    }

    private boolean isChildMatching(String filter) {
        return child.isPresent()
                && child.get().match(filter);
    }

    public static class Builder {

        private final FilterableHierarchySupport support;

        public Builder(Filterable filterable) {
            support = new FilterableHierarchySupport(filterable);
        }

        /**
         * Passing null clears the link, because ofNullable turns it into an empty Optional. build
         * returns the same instance each time, so later setter calls also change objects already
         * built.
         */
        public Builder parent(Filterable parent) {
            support.parent = Optional.ofNullable(parent);
            return this;
        }

        public Builder child(Filterable child) {
            support.child = Optional.ofNullable(child);
            return this;
        }

        public FilterableHierarchySupport build() {
            return support;
        }

    }
}
