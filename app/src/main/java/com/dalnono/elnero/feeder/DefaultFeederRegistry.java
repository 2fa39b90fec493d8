/*
 * Fallback registry: each call copies every Feeder found in the global Lookup into a fresh list.
 */
package com.dalnono.elnero.feeder;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;

public class DefaultFeederRegistry extends FeederRegistry {
    @Override
    public List<Feeder> getFeeders() {
        return new ArrayList<Feeder>(Lookup.getDefault().lookupAll(Feeder.class));
    }
}
