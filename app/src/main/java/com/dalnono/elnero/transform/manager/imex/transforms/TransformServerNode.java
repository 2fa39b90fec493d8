/*
 * Builds a tree node for one transform server, whose children are nodes for that server's
 * transforms, looked up by name in the config. The node's lookup holds both the server and the
 * node itself. Selection comes from the config: the server node is marked from
 * hasSelectedTransforms, and each child is marked from its own isSelected result.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class TransformServerNode extends ConfigNode {
    public TransformServerNode(TransformConfig transformConfig, TransformServerInfo server, TransformExistInfo existInfo) {
        this(server,
            new TransformChildren(transformConfig, server.getTransforms(), existInfo),
            new InstanceContent());
        
        boolean partial = transformConfig.hasSelectedTransforms(server);
        // This call is non-recursive so that marking the server does not overwrite the children,
        // whose selection createNodes sets one transform at a time.
        setSelectedNonRecursive(partial);
    }
    
    /**
     * The InstanceContent is created in the public constructor's this(...) call, because the same
     * object must back the lookup passed to super and then be filled here.
     */
    private TransformServerNode(TransformServerInfo server, Children children, InstanceContent content) {
        super(children, new AbstractLookup(content));
        
        content.add(server);
        content.add(this);
        
        setDisplayName(server.getDisplayName());
        setShortDescription(server.getDescription());
    }
    
    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TAS.png");
    }
    
    private static class TransformChildren extends Children.Keys<TransformDescriptor> {
        private TransformConfig _config;
        private TransformExistInfo _existInfo;
        
        public TransformChildren(TransformConfig config, Collection<String> transformNames, TransformExistInfo existInfo){
            _config = config;
            _existInfo = existInfo;
            
            TransformDescriptor[] all;
            List<TransformDescriptor> transforms = new ArrayList<TransformDescriptor>(transformNames.size());
            all = config.getAll();
            // Keeps the order of the server's transform names, and skips any name with no matching
            // descriptor in config.getAll(). Example: names [a, b] with only a known gives one
            // child.
            for (String name : transformNames) {
                for (TransformDescriptor transform : all) {
                    if(transform.getName().equals(name)){
                        transforms.add(transform);
                        break;
                    }
                }
            }
            
            setKeys(transforms);
        }
        
        @Override
        protected Node[] createNodes(TransformDescriptor transform) {
            TransformNode tn = new TransformNode(_config, transform, _existInfo);
            boolean selected = _config.isSelected(transform);
            tn.setSelectedNonRecursive(selected);
            return new Node[]{tn};
        }
    }
}
