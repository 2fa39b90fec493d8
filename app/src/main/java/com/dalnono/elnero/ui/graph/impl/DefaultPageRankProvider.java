package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.graph.PageRankProvider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

import dalrarel.A.A.C;
import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.I;
import dalrarel.A.A.Y;
import dalrarel.A.A.__;

public class DefaultPageRankProvider extends PageRankProvider {
    private static final String PAGE_RANK_PROVIDER_KEY = "elnero.PageRank";
    private static final double DAMPENING = 0.85;
    /**
     * Weak keys let listener-support entries drop once a graph is no longer strongly reachable
     * elsewhere.
     */
    private Map<D, ChangeSupport> _changeSupport = new WeakHashMap();
    private Set<D> _updatingGraphs = new HashSet();
    private Set<D> _modifiedGraphs = new HashSet();

    public DefaultPageRankProvider() {
    }

    public double get(Y node) {
        D graph = node.H();
        I pageRankMap = this.getPageRankMap(graph);
        this.lazyUpdate(graph, pageRankMap);
        return pageRankMap.getDouble(node);
    }

    protected synchronized I getPageRankMap(D graph) {
        // When graph.B returns null for the key, a new map is made by graph.º() and handed to
        // graph.A under the same key. It is then seeded and computed, and only after that is an
        // EdgeGraphListener attached.
        I pageRanks = (I)graph.B("elnero.PageRank");
        if (pageRanks == null) {
            pageRanks = graph.º();
            graph.A("elnero.PageRank", pageRanks);
            this.initPageRanks(graph, pageRanks);
            this.updatePageRanks(graph, pageRanks);
            graph.A(new EdgeGraphListener(graph));
        }

        return pageRanks;
    }

    private void initPageRanks(D graph, I pageRanks) {
        for(E nodes = graph.¤(); nodes.ok(); nodes.next()) {
            Y node = nodes.B();
            // Every node starts at 1.0 / graph.Ê(), the same value for all; the first iteration
            // overwrites each seed.
            pageRanks.setDouble(node, 1.0 / (double)graph.Ê());
        }

    }

    private void lazyUpdate(D graph, I pageRankMap) {
        if (this._modifiedGraphs.contains(graph)) {
            this.updatePageRanks(graph, pageRankMap);
            this._modifiedGraphs.remove(graph);
        }

    }

    protected void updatePageRanks(D graph) {
        this.updatePageRanks(graph, this.getPageRankMap(graph));
    }

    protected void updatePageRanks(D graph, I pageRanks) {
        this.updatePageRanks(graph, pageRanks, 50);
    }

    protected void updatePageRanks(D graph, I pageRanks, int maxIterations) {
        // A reentrant call for a graph that is already updating returns at once without touching
        // the map.
        if (!this._updatingGraphs.contains(graph)) {
            this._updatingGraphs.add(graph);
            // aux is 1 − 0.85 as evaluated in double arithmetic, the constant part of each node's
            // new score.
            double aux = 0.15000000000000002;

            boolean change = true;
            // Stops after maxIterations rounds, or once no node moved by more than 0.001 in a
            // round.
            while(maxIterations-- > 0 && change) {
                change = false;
                // New scores go into a copy, so every node in one round reads only the previous
                // round's values.
                I tempPageRanks = this.clonePageRanks(graph, pageRanks);

                for(E nodes = graph.¤(); nodes.ok(); nodes.next()) {
                    Y node = nodes.B();
                    E predecessors = node.F();
                    double rank = 0.0;

                    while(predecessors.ok()) {
                        Y predecessor = predecessors.B();
                        int numLink = predecessor.C();
                        rank += pageRanks.getDouble(predecessor) / (double)numLink;
                        predecessors.next();
                    }

                    // Example: if A is B's only predecessor and both are seeded at 0.5, then A,
                    // with no predecessors, gets 0.15. B, whose predecessor A has numLink 1, gets
                    // 0.15 + 0.85 × 0.5 = 0.575.
                    rank = aux + 0.85 * rank;
                    tempPageRanks.setDouble(node, rank);
                    if (Math.abs(rank - pageRanks.getDouble(node)) > 0.001) {
                        change = true;
                    }
                }

                this.copyPageRanks(graph, tempPageRanks, pageRanks);
                graph.A(tempPageRanks);
            }

            // Clearing the modified mark here means later gets read cached scores until the
            // listener marks the graph again.
            this._modifiedGraphs.remove(graph);
            this._updatingGraphs.remove(graph);
        }
    }

    private I clonePageRanks(D graph, I pageRanks) {
        I cloned = graph.º();
        this.copyPageRanks(graph, pageRanks, cloned);
        return cloned;
    }

    private void copyPageRanks(D graph, I src, I dest) {
        E nodes = graph.¤();

        while(nodes.ok()) {
            Y node = nodes.B();
            dest.setDouble(node, src.getDouble(node));
            nodes.next();
        }

    }

    public void addChangeListener(D graph, ChangeListener listener) {
        this.getChangeSupport(graph).addChangeListener(listener);
    }

    public void removeChangeListener(D graph, ChangeListener listener) {
        this.getChangeSupport(graph).removeChangeListener(listener);
    }

    private synchronized ChangeSupport getChangeSupport(D graph) {
        ChangeSupport support = this._changeSupport.get(graph);
        if (support == null) {
            support = new ChangeSupport(this);
            this._changeSupport.put(graph, support);
        }

        return support;
    }

    private class EdgeGraphListener implements __ {
        private D _graph;
        private int _block = 0;
        private boolean _changed = false;

        public EdgeGraphListener(D graph) {
            this._graph = graph;
        }

        public void onGraphEvent(C ge) {
            // Codes 1 and 5 mark a pending change; 12 raises and 13 lowers a nesting counter,
            // which never drops below zero.
            switch(ge.C()) {
            case 1:
            case 5:
                this._changed = true;
                break;
            case 12:
                ++this._block;
                break;
            case 13:
                --this._block;
                this._block = Math.max(this._block, 0);
            }

            // Changes are published only when the counter is zero: the events 12, 1, 1, 13 yield
            // one notification, after the 13.
            if (this._block == 0 && this._changed) {
                DefaultPageRankProvider.this._modifiedGraphs.add(this._graph);
                this._changed = false;
                DefaultPageRankProvider.this.getChangeSupport(this._graph).fireChange();
            }

        }
    }
}
