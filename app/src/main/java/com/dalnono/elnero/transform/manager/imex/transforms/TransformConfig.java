/*
 * Holds the selection state for importing transforms: every transform descriptor offered, the
 * subset chosen for import, and the transform servers they came from. TransformImporter builds it
 * from an archive or an older configuration and reads it back in applyConfig. Tree nodes created
 * by getConfigNode change the selection through select and unselect, which this class inherits
 * from BasicArrayConfig.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.importexport.BasicArrayConfig;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;

import java.util.List;

import org.openide.nodes.Node;

public class TransformConfig extends BasicArrayConfig<TransformDescriptor> {
    private TransformServerInfo[] _servers;
    
    /**
     * With no separate selection given, every transform starts out selected.
     */
    public TransformConfig(TransformServerInfo[] servers, TransformDescriptor[] transforms) {
        this(servers, transforms, transforms);
    }
    
    public TransformConfig(TransformServerInfo[] servers, TransformDescriptor[] transforms, TransformDescriptor[] selected) {
        setAll(transforms);
        setSelected(selected);
        _servers = servers;
    }
    
    public TransformServerInfo[] getServers() {
        return _servers;
    }

    @Override
    public int getPriority() {
        return 30;
    }
    
    /**
     * True as soon as any transform name listed for the server matches the name of a selected
     * descriptor. A server with no transform names always gives false. The check is a nested
     * linear scan.
     */
    public boolean hasSelectedTransforms(TransformServerInfo server) {
        for(String transformName : server.getTransforms()) {
            for(TransformDescriptor transform : getSelected()) {
                if(transform.getName().equals(transformName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Linear search by exact name that returns the first match, or null when no descriptor has
     * that name.
     */
    public TransformDescriptor getTransform(String name) {
        for(TransformDescriptor transform : getAll()) {
            if(transform.getName().equals(name)) {
                return transform;
            }
        }
        return null;
    }
    
    /**
     * The exist check runs only when asked for, so without it nodes show plain names and never
     * query the registries.
     */
    public Node getConfigNode(boolean showExistInfo) {
        TransformExistInfo existInfo = null;
        if(showExistInfo) {
            existInfo = new TransformExistInfo();
        }
        return new TransformConfigNode(this, existInfo);
    }

    @Override
    protected TransformDescriptor nodeToType(Node node) {
        return node.getLookup().lookup(TransformDescriptor.class);
    }

    @Override
    protected TransformDescriptor[] listToArray(List<TransformDescriptor> list) {
        return list.toArray(new TransformDescriptor[list.size()]);
    }
}
