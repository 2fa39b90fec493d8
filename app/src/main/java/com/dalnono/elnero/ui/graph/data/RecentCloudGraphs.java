/*
 * Abstract service for recently used cloud graphs, kept by string ID with optional display names;
 * getDefault() resolves the implementation from the default lookup and caches it.
 */
package com.dalnono.elnero.ui.graph.data;

import org.openide.util.Lookup;

public abstract class RecentCloudGraphs {

    private static RecentCloudGraphs _instance;

    /**
     * Synchronized so concurrent first calls share one lookup; a null result is not cached, so
     * later calls look up again.
     */
    public synchronized static RecentCloudGraphs getDefault() {
        if (_instance == null) {
            _instance = Lookup.getDefault().lookup(RecentCloudGraphs.class);
            if (_instance == null) {
            }
        }
        return _instance;
    }

    public abstract String[] getCloudGraphIds();

    public abstract String[] getCloudGraphNames();

    public abstract void addCloudGraphId(String cloudGraphId);

    public abstract void addCloudGraph(String cloudGraphId, String cloudGraphName);

    public abstract void removeCloudGraph(String cloudGraphId);

    public abstract void clearCloudGraphIds();

    public abstract void open(String cloudGraphId);
}
