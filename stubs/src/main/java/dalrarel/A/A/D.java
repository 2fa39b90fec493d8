// Stand-in for the graph library: the graph (nodes, edges, data provider registry, graph events).
package dalrarel.A.A;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class D implements B {
    final List<Y> nodes = new ArrayList<>();
    final List<H> edges = new ArrayList<>();
    private final List<__> listeners = new CopyOnWriteArrayList<>();
    private final Map<Object, K> dataProviders = new LinkedHashMap<>();

    public D() { }

    // ---- nodes and edges

    /** Creates a node. */
    public Y Ë() {
        Y n = new Y(this);
        insert(n);
        fire(0, n);
        return n;
    }
    public Y w() { return Ë(); }
    public Y createNode() { return Ë(); }

    /** Creates an edge from source to target. */
    public H A(Y source, Y target) {
        H e = new H(this, source, target);
        insert(e);
        fire(1, e);
        return e;
    }
    public H createEdge(Y source, Y target) { return A(source, target); }

    /** Removes a node and its edges. */
    public void B(Y node) {
        if (node.graph != this) return;
        fire(2, node);
        for (H e : new ArrayList<>(node.in)) H(e);
        for (H e : new ArrayList<>(node.out)) H(e);
        nodes.remove(node);
        node.graph = null;
        reindexNodes();
        fire(3, node);
    }
    public void removeNode(Y node) { B(node); }

    /** Removes an edge. */
    public void H(H edge) {
        if (edge.graph != this) return;
        fire(4, edge);
        unlink(edge);
        fire(5, edge);
    }
    public void removeEdge(H edge) { H(edge); }
    public void E(H edge) { H(edge); }

    /** Gives an edge new end nodes. */
    public void B(H edge, Y source, Y target) {
        fire(8, edge);
        edge.source.out.remove(edge);
        edge.target.in.remove(edge);
        edge.source = source;
        edge.target = target;
        source.out.add(edge);
        target.in.add(edge);
        fire(9, edge);
    }
    public void changeEdge(H edge, Y source, Y target) { B(edge, source, target); }

    /** Removes everything. */
    public void È() {
        for (Y n : new ArrayList<>(nodes)) B(n);
    }
    public void clear() { È(); }

    private void insert(Y n) {
        n.graph = this;
        n.index = nodes.size();
        nodes.add(n);
    }

    private void insert(H e) {
        e.graph = this;
        e.index = edges.size();
        edges.add(e);
        e.source.out.add(e);
        e.target.in.add(e);
    }

    private void unlink(H e) {
        e.source.out.remove(e);
        e.target.in.remove(e);
        edges.remove(e);
        e.graph = null;
        for (int i = 0; i < edges.size(); i++) edges.get(i).index = i;
    }

    private void reindexNodes() {
        for (int i = 0; i < nodes.size(); i++) nodes.get(i).index = i;
    }

    // ---- queries

    /** Cursor over all nodes. */
    public E ¤() { return new E(nodes); }
    public E Ñ() { return ¤(); }
    public E nodes() { return ¤(); }

    /** Cursor over all edges. */
    public Z É() { return new Z(edges); }
    public Z u() { return É(); }
    public Z edges() { return É(); }

    /** All edges as a list. */
    public A ª() { return new A(É()); }
    public A Ó() { return ª(); }

    /** Node count. */
    public int v() { return nodes.size(); }
    public int Ê() { return v(); }
    public int nodeCount() { return v(); }
    public int á() { return v(); }

    /** Edge count. */
    public int y() { return edges.size(); }
    public int edgeCount() { return y(); }
    public int Ú() { return y(); }

    public boolean Ä() { return nodes.isEmpty(); }
    public boolean isEmpty() { return Ä(); }

    // ---- maps and data providers

    public I º() { return new HashDataMap(); }
    public I Õ() { return º(); }
    public I createNodeMap() { return º(); }

    public J æ() { return new HashDataMap(); }
    public J Ï() { return æ(); }
    public J createEdgeMap() { return æ(); }

    /** Disposes a node map. */
    public void A(I map) { }

    /** Disposes an edge map. */
    public void A(J map) { }

    /** Registers a data provider under a key. */
    public void A(Object key, K provider) { dataProviders.put(key, provider); }
    public void addDataProvider(Object key, K provider) { A(key, provider); }

    /** The data provider registered under a key, or null. */
    public K G(Object key) { return dataProviders.get(key); }
    public K B(String key) { return G(key); }
    public K getDataProvider(Object key) { return G(key); }

    public void removeDataProvider(Object key) { dataProviders.remove(key); }

    /** Keys of the registered data providers. */
    public Object[] Å() { return dataProviders.keySet().toArray(); }
    public Object[] getDataProviderKeys() { return Å(); }

    // ---- events

    public void A(__ listener) { listeners.add(listener); }
    public void addGraphListener(__ listener) { A(listener); }

    public void B(__ listener) { listeners.remove(listener); }
    public void removeGraphListener(__ listener) { B(listener); }

    /** Opens an event bracket. */
    public void ã() { fire(12, null); }
    public void firePreEvent() { ã(); }

    /** Closes an event bracket. */
    public void Ð() { fire(13, null); }
    public void firePostEvent() { Ð(); }

    protected void fire(int type, Object data) {
        if (listeners.isEmpty()) return;
        C event = new C(this, (byte) type, data);
        for (__ l : listeners) l.onGraphEvent(event);
    }
}
