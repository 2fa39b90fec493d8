/*
 * Removes the images of the selected graph entity nodes from the shared image cache so they are
 * loaded again. The action is enabled only while at least one entity node is selected. When run,
 * it resolves each entity's image key through the inheritance helper and the graph's entity
 * registry, and it removes only keys that are FastURLs already in the cache.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.imgfactory.ImageCache;
import com.dalnono.elnero.util.FastURL;

import java.util.HashSet;
import java.util.Set;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class ClearCacheAction extends NodeAction {
    @Override
    protected void performAction(Node[] activatedNodes) {
        ImageCache cache = ImageCache.getDefault();
        for (FastURL imageUrl : getImagesToRefresh(cache)) {
            cache.remove(imageUrl);
        }
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        // The check uses getActivatedNodes() filtered to entity nodes, not the argument.
        activatedNodes = GraphNodeManager.getEntityNodes(getActivatedNodes());
        return activatedNodes != null && activatedNodes.length > 0;
    }

    @Override
    public String getName() {
        return "Clear/Refresh Images";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Runs on the calling thread instead of in the background.
        return false;
    }
    
    private Set<FastURL> getImagesToRefresh(ImageCache cache){
        Set<FastURL> images = new HashSet<>();
        Node[] entityNodes = GraphNodeManager.getEntityNodes(getActivatedNodes());
        EntityRegistry reg = null;
        for (Node entityNode : entityNodes) {
            // The registry comes from the first node whose lookup holds a GraphID and is then
            // reused for every later node.
            if(reg == null){
                reg = getRegistry(entityNode);
            }
            ElneroEntity entity = entityNode.getLookup().lookup(ElneroEntity.class);
            // A missing image key becomes null and fails the instanceof check below.
            Object img = InheritanceHelper.getImageKey(reg, entity).orElse(null);
            if(img instanceof FastURL){
                // Only URLs already cached are collected, and the set keeps one copy when several
                // entities share an image.
                if(cache.contains(img)){
                    images.add((FastURL) img);
                }
            }
        }
        return images;
    }

    /**
     * Returns null when the node has no graph in its lookup.
     */
    private EntityRegistry getRegistry(Node entityNode) {
        EntityRegistry reg = null;
        GraphID graphID = entityNode.getLookup().lookup(GraphID.class);
        if(graphID != null){
            reg = EntityRegistry.forGraphID(graphID);
        }
        return reg;
    }
}
