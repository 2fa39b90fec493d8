/*
 * Imports transform sets from a V3 HTTP endpoint for discovery. fetch asks the proxy for the set
 * definitions, converts each one into a TransformSet, logs both the repository's current sets and
 * the sets it read, and wraps the result in a TransformSetsDiscoveryItems. apply and
 * getNewAndMerged hand the work to a shared TransformSetDiscoveryProvider, so merging follows the
 * same rules as the archive-based provider.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.elnero.tx3.java.api.discovery.TransformSetDefinition;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.json.discovery.JsonDiscoveryContext;
import com.dalnono.elnero.json.discovery.JsonDiscoveryProvider;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.protocol.v3.api.proxy.V3HttpProxy;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TransformSetJsonDiscoveryProvider extends JsonDiscoveryProvider<TransformSetsDiscoveryItems> implements DiscoveryProvider<TransformSetsDiscoveryItems> {

    /**
     * Holds the merge and apply logic and the printSets logging, so this class only has to turn
     * JSON into TransformSet objects.
     */
    TransformSetDiscoveryProvider delegate = new TransformSetDiscoveryProvider();

    private static final String DALNONO_PREFIX = "dalnono.v2.";

    @Override
    public TransformSetsDiscoveryItems fetch(JsonDiscoveryContext dc) {
        // The proxy is built fresh on each call from the URL in the context, so every fetch reads
        // the endpoint's current list.
        V3HttpProxy proxy = new V3HttpProxy(dc.getV3Url());
        List<TransformSetDefinition> transformSets = proxy.listTransformSets(true);
        List<TransformSet> sets = transformSets.stream().map(s -> {
            TransformSet set = new TransformSet(s.getName());
            // Names already prefixed are kept as is, so "dalnono.v2.X" never becomes
            // "dalnono.v2.dalnono.v2.X"; a bare "X" becomes "dalnono.v2.X".
            List<String> transformsInSet = Arrays.stream(s.getTransforms()).map((t) -> {
                return t.startsWith(DALNONO_PREFIX) ? t : DALNONO_PREFIX + t;
            }).collect(Collectors.toList());
            set.addAllTransforms(transformsInSet);
            // Sets read from the endpoint are marked as not custom, so they are treated as
            // built-in rather than user-defined.
            set.setCustom(false);
            // A missing description becomes an empty string, so later code never gets null from
            // getDescription on these sets.
            if(s.getDescription() != null) {
                set.setDescription(s.getDescription());
            } else {
                set.setDescription("");
            }
            return set;
        }).collect(Collectors.toList());

        // Logs the repository's sets before anything is merged, next to the sets just read, so the
        // two lists can be compared.
        delegate.printSets(dc,"sets before",TransformSetRepository.getDefault().allSets());
        delegate.printSets(dc,"sets read",sets);
        // The false argument marks the item list as not trimmed.
        return new TransformSetsDiscoveryItems(this,sets,dc,false);
    }

    @Override
    public void apply(TransformSetsDiscoveryItems sets) {
        delegate.apply(sets);
    }

    @Override
    public TransformSetsDiscoveryItems getNewAndMerged(TransformSetsDiscoveryItems items) {
        return delegate.getNewAndMerged(items);
    }
}
