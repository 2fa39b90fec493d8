/*
 * The root folder node, named "Transforms", for choosing which transforms to import. It has one
 * child TransformServerNode per server in the TransformConfig. The config and the node are put
 * into its lookup. Its starting checked state is true only when the config already has at least
 * one selected transform.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.importexport.ConfigFolderNode;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class TransformConfigNode extends ConfigFolderNode {
    TransformConfigNode(TransformConfig transformConfig, TransformExistInfo existInfo) {
        this(transformConfig, new InstanceContent(), existInfo);
    }

    private TransformConfigNode(TransformConfig transformConfig, InstanceContent content, TransformExistInfo existInfo) {
        super(new ServerChildren(transformConfig, existInfo), new AbstractLookup(content));
        content.add(transformConfig);
        content.add(this);

        this.setName("Transforms");
        // The description counts every offered transform, not just the selected ones. For example,
        // 12 descriptors give "12 Transforms".
        this.setShortDescription(transformConfig.getAll().length + " Transforms");

        // Called after the name is set, so the root starts ticked when any transform is
        // preselected and unticked when the selection is empty.
        this.setSelectedNonRecursive(transformConfig.getSelected().length != 0);
    }

    /**
     * Children keyed by TransformServerInfo, one node for each server key. They share the config
     * and existInfo, so every child reports its selection to the same TransformConfig.
     */
    private static class ServerChildren extends Children.Keys<TransformServerInfo> {
        private TransformConfig _config;
        private TransformExistInfo _existInfo;

        public ServerChildren(TransformConfig config, TransformExistInfo existInfo) {
            _config = config;
            _existInfo = existInfo;
            setKeys(config.getServers());
        }        

        @Override
        protected Node[] createNodes(TransformServerInfo server) {
            return new Node[]{
                new TransformServerNode(_config, server, _existInfo)
            };
        }
    }
}
