/*
 * Adds a GraphML flavor to clipboard contents so graph data can be pasted. When neither text nor
 * GraphML is present, selected nodes are turned into GraphML built from their graph's entities and
 * offered both as GraphML and as its text; the nodes found under the second mask are then
 * destroyed if they allow it. When only text is present, it is parsed into GraphML, and the last
 * text and its result are kept so that an unchanged string is not parsed again. Any other case, or
 * any failure, returns the original Transferable.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.nodes.GraphNodeManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;
import org.openide.util.datatransfer.ExClipboard;
import org.openide.util.datatransfer.ExTransferable;

public class EntityTransfer implements ExClipboard.Convertor {
    /**
     * Cache for the text case, shared by every convert call on this instance and replaced only
     * when the text differs.
     */
    private String _lastString = null;
    private GraphML _lastGraphML = null;

    @Override
    public Transferable convert(Transferable tranferable) {
        final boolean string = tranferable.isDataFlavorSupported(DataFlavor.stringFlavor);        
        final boolean graphML = tranferable.isDataFlavorSupported(ElneroFlavor.graphMLFlavor);
            
        if(!graphML && !string){
            Node[] nodes = NodeTransfer.nodes(tranferable, 7);
            if(nodes!= null && nodes.length > 0){
                try {
                    final GraphML graphML2 = nodesToGraphML(nodes);
                    // A null result, which happens when the first node carries no GraphID, leaves
                    // the contents unchanged.
                    if(graphML2 == null)
                        return tranferable;

                    ExTransferable newTransfer = ExTransferable.create(tranferable);
                    newTransfer.put(new GraphMLTransferable(graphML2));
                    newTransfer.put(new ExTransferable.Single(DataFlavor.stringFlavor) {
                        @Override
                        protected Object getData() throws IOException, UnsupportedFlavorException {
                            return graphML2.getText();
                        }
                    });
                    
                    // Runs only after graphML2 has been built from the mask-7 nodes, and looks up
                    // nodes again with mask 6, so it may find a different set than was copied.
                    nodes = NodeTransfer.nodes(tranferable, 6);
                    if(nodes!=null){
                        for(Node node:nodes){
                            if(node.canDestroy()){
                                node.destroy();
                            }
                        }
                    }

                    return newTransfer;
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }else if(string && !graphML){
            try{
                ExTransferable newTransfer = ExTransferable.create(tranferable);
                String text = (String) tranferable.getTransferData(DataFlavor.stringFlavor);
                // compareObjects treats two nulls as equal, so conversion reruns only for new
                // text, and the same text reuses _lastGraphML.
                if(!Utilities.compareObjects(text, _lastString)){
                    _lastString = text;
                    _lastGraphML = GraphMLConverter.convert(text);
                }
                
                newTransfer.put(new GraphMLTransferable(_lastGraphML));
                return newTransfer;
            } catch (UnsupportedFlavorException ex) {
                Exceptions.printStackTrace(ex);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        return tranferable;
    }

    private GraphML nodesToGraphML(Node[] nodes) throws IOException {
        GraphML graphML = null;
        // The first node's GraphID is used for the whole selection, so every entity ID is resolved
        // against that one graph.
        GraphID graphID = nodes[0].getLookup().lookup(GraphID.class);
        if(graphID != null){
            nodes = GraphNodeManager.getEntityNodes(nodes);
            // Links are limited to those running between the chosen entities, so the copy holds
            // no link to an entity left out.
            graphML = GraphMLConverter.convert(graphID, getEntityIDs(nodes), true);
        }
        return graphML;
    }

    private static List<EntityID> getEntityIDs(Node[] nodes) {
        // Holds one entry per node, in node order; a node without an EntityID adds null.
        List<EntityID> entityIDs = new ArrayList<>(nodes.length);
        for (Node node : nodes) {
            entityIDs.add(node.getLookup().lookup(EntityID.class));
        }
        return entityIDs;
    }
}
