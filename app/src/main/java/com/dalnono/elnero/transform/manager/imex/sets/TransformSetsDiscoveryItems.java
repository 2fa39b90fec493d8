/*
 * A result of transform-set discovery: the discovered TransformSet list, tagged with the provider
 * that produced it, the discovery context and a trimmed flag. Providers create it in fetch or read
 * and receive it back in apply and getNewAndMerged.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryItems;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.transform.descriptor.TransformSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransformSetsDiscoveryItems extends DiscoveryItems {
    private final List<TransformSet> _sets;
    /**
     * Set when the item list was built as trimmed. Both providers shown here pass false.
     */
    private final boolean _trimmed;

    public TransformSetsDiscoveryItems(DiscoveryProvider provider, List<TransformSet> sets, DiscoveryContext context, boolean trimmed) {
        super(provider, context);
        this._sets = sets;
        this._trimmed = trimmed;
    }

    public String getDescription() {
        return "Transform Sets";
    }

    /**
     * Callers get a read-only view, so they cannot change the list through this getter.
     */
    public List<TransformSet> getTransformSets() {
        return Collections.unmodifiableList(_sets);
    }

    public boolean isTrimmed() {
        return _trimmed;
    }

    @Override
    public int size() {
        return _sets.size();
    }

    @Override
    public Set<String> getItemNames() {
        Set<String> names = new HashSet<String>();
        if (null != _sets) {
            for (TransformSet set : _sets) {
                names.add(set.getName());
            }
        }
        return names;
    }
}
