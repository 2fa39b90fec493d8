/*
 * Builds and caches NetBeans Node objects for the elements of a graph, with the manager kept on
 * the graph under a fixed key. getNode() lazily creates a root GraphNode whose children come from
 * a GraphChildFactory, and the other lookups read per-element Nodes from that factory's two maps.
 * The factory lists keys from two registries and creates and caches an EntityNode or LinkNode per
 * key. While attached, it listens to the graph so that certain events trigger a batched refresh of
 * the children.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.DataProviders;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

import dalrarel.A.A.C;
import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.G;
import dalrarel.A.A.H;
import dalrarel.A.A.I;
import dalrarel.A.A.J;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.A.__;

/**
 * Creates and keeps track of the EntityNodes and LinkNodes.
 */
public class GraphNodeManager {
    /**
     * Key passed to both G and A in getInstance.
     */
    private static final String NODE_MANAGER_PROVIDER_KEY = "elnero.GraphNodeManager";

    private GraphNode _root;
    private GraphChildFactory _children;
    private final D _graph;

    /**
     * Private, so instances come only from getInstance.
     */
    private GraphNodeManager(D graph) {
        _graph = graph;
    }

    /**
     * Synchronized on the class so two threads cannot both see null and each create a manager for
     * the same graph; the cast on return relies on the provider holding a GraphNodeManager.
     */
    public synchronized static GraphNodeManager getInstance(D graph){
        DataProviders.Singleton prov = (DataProviders.Singleton) graph.G(NODE_MANAGER_PROVIDER_KEY);
        if(prov == null){
            prov = new DataProviders.Singleton(new GraphNodeManager(graph));
            graph.A(NODE_MANAGER_PROVIDER_KEY, prov);
        }
        return (GraphNodeManager) prov.get();
    }

    /**
     * Precondition: getNode() must already have run, because _children is created only there; this
     * reads the factory's map and never creates a Node.
     */
    public Node getNode(Y node) {
        return _children.get(node);
    }

    public Node getNode(H edge) {
        return _children.get(edge);
    }

    /**
     * The root and its factory are built on the first call and reused afterwards; passing false to
     * Children.create makes the keys be computed synchronously rather than on a background thread.
     */
    public Node getNode() {
        if (_root == null) {
            _children = new GraphChildFactory(_graph);
            _root = new GraphNode(_graph, Children.create(_children, false));
        }
        return _root;

    }

    public int getNodeNodeCount() {
        return _children._nodes;
    }

    /**
     * Starts with toFirst and walks until ok fails, so the result follows the cursor's order no
     * matter where the cursor was left; each element is mapped through getNode(Y).
     */
    public Collection<Node> getNodes(final E nodes) {
        List<Node> collection = new LinkedList<Node>();
        nodes.toFirst();
        while (nodes.ok()) {
            Y node = nodes.node();
            collection.add(getNode(node));
            nodes.next();
        }
        return collection;
    }

    public Collection<Node> getNodes(final Z edges) {
        List<Node> collection = new LinkedList<Node>();
        edges.toFirst();
        while (edges.ok()) {
            collection.add(getNode(edges.edge()));
            edges.next();
        }
        return collection;
    }
    
    /**
     * Null input gives null; otherwise the result keeps, in input order, the nodes whose lookup
     * holds a Y, and an input with none gives an empty array.
     */
    public static Node[] getEntityNodes(Node[] nodes) {
        if (nodes == null) {
            return null;
        } else {
            List<Node> list = new ArrayList<Node>();
            for (Node n : nodes) {
                Y entity = n.getLookup().lookup(Y.class);
                if (entity != null) {
                    list.add(n);
                }
            }
            return list.toArray(new Node[0]);
        }
    }
    /**
     * Same filtering as getEntityNodes, but it keeps nodes whose lookup holds an H.
     */
    public static Node[] getLinkNodes(Node[] nodes) {
        if (nodes == null) {
            return null;
        } else {
            List<Node> list = new ArrayList<Node>();
            for (Node n : nodes) {
                H entity = n.getLookup().lookup(H.class);
                if (entity != null) {
                    list.add(n);
                }
            }
            return list.toArray(new Node[0]);
        }
    }

    /**
     * NetBeans calls addNotify when these children are first needed and removeNotify when they are
     * dropped, so the converters, maps and listener exist only between those calls.
     */
    private static class GraphChildFactory extends ChildFactory.Detachable {
        private final D _graph;
        private NodeToEntityConverter _nodeConverter;
        private EdgeToLinkConverter _edgeConverter;
        private I _nodeMap;
        private J _edgeMap;
        private UpdateHandler _updater;
        private int _nodes = 0;

        public GraphChildFactory(D graph) {
            _graph = graph;
        }

        @Override
        protected void addNotify() {
            super.addNotify();
            // _nodeConverter serves as the attached flag: it is set here and nulled in
            // removeNotify, so a repeated addNotify does not register a second updater.
            if (_nodeConverter == null) {
                _nodeConverter = new NodeToEntityConverter(ElneroGraphManager.getWrapper(_graph));
                _edgeConverter = new EdgeToLinkConverter(ElneroGraphManager.getWrapper(_graph));
                _nodeMap = _graph.Õ();
                _edgeMap = _graph.æ();
                _updater = new UpdateHandler();

                _graph.A(_updater);
            }
        }

        @Override
        protected void removeNotify() {
            super.removeNotify();
            // Clearing the converters makes the next addNotify fetch fresh maps and register a new
            // updater.
            if (_nodeConverter != null) {
                _graph.A(_edgeMap);
                _graph.A(_nodeMap);
                _nodeConverter = null;
                _edgeConverter = null;
                _graph.B(_updater);
            }
        }

        /**
         * Keys from Ñ() come first, then those from É(); returning true tells ChildFactory the key
         * list is complete.
         */
        protected boolean createKeys(List list) {
            populateList(list, _graph.Ñ());
            populateList(list, _graph.É());
            return true;
        }

        private void populateList(java.util.List list, G registry) {
            // Reads from the registry's current position, with no rewind.
            for (; registry.ok(); registry.next()) {
                list.add(registry.current());
            }
        }

        public Node get(Y node) {
            assert node != null;
            return (Node) _nodeMap.get(node);
        }

        public Node get(H edge) {
            assert edge != null;
            return (Node) _edgeMap.get(edge);
        }

        /**
         * A Node already cached for the key is reused, so refreshes keep the same instances that
         * getNode returns. Otherwise the key is converted to its ID, a node is built whose cache
         * holds only that one ID, and the node is stored in the map.
         */
        protected Node createNodeForKey(Object key) {
            Node n;
            if (key instanceof Y) {
                n = (Node) _nodeMap.get(key);
                if (n == null) {
                    EntityID id = _nodeConverter.convert((Y) key).getID();
                    n = new EntityNode(GraphIDProvider.forGraph(_graph), id, new BulkQueryEntityCache(GraphIDProvider.forGraph(_graph), Collections.singleton(id)));
                    _nodeMap.set(key, n);
                }
            } else if (key instanceof H) {
                n = (Node) _edgeMap.get(key);
                if (n == null) {
                    LinkID id = _edgeConverter.convert((H) key).getID();
                    n = new LinkNode(GraphIDProvider.forGraph(_graph), id, new BulkQueryLinkCache(GraphIDProvider.forGraph(_graph), Collections.singleton(id)));
                    _edgeMap.set(key, n);
                }
            } else {
                throw new IllegalArgumentException("key must be edge or node and not " + key);
            }

            return n;
        }

        private class UpdateHandler implements __ {
            private int _block;
            private boolean _structureChanged = false;

            /**
             * Example: events 12, 0 and 13 in turn raise _block to 1, then set the flag without
             * refreshing, then bring _block back to 0 and trigger a single refresh.
             */
            public void onGraphEvent(C event) {
                int e = event.C();
                switch (e) {
                    case 0:
                    case 1:
                    case 3:
                    case 5:
                    case 10:
                    case 11:
                        _structureChanged = true;
                        break;
                    case 12:
                        _block++;
                        break;
                    case 13:
                        _block--;
                        break;
                }

                // refresh only once all nested update blocks have ended
                if (_block == 0 && _structureChanged) {
                    // The flag is cleared before the non-immediate refresh, so a change arriving
                    // afterwards starts a new cycle.
                    _structureChanged = false;
                    refresh(false);
                }
            }
        }
    }
}
