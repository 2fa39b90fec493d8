/*
 * A node for one transform server. Its children are the server's transforms, looked up by name in
 * the server's default repository and shown as read-only TransformNodes sorted by display name.
 * The icon is the server image, with a small disabled or key badge chosen from the status that
 * StatusItemNode reads from the item. The property sheet adds a hub items entry to the inherited
 * description and status entries. Destroying the node removes the server from
 * TransformServerRegistry by URL. The private child factory listens weakly to the repository and
 * rebuilds the children on any repository event.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.Status;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.awt.Image;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.InstanceContent;

public class TasNode extends StatusItemNode {

    public TasNode(TransformServerInfo tas) {
        // The public constructor makes a fresh InstanceContent, and StatusItemNode fills it with
        // the server info and the node.
        this(tas, new InstanceContent());
    }
    
    private TasNode(TransformServerInfo tas, InstanceContent content){
        // With false, the children are computed synchronously rather than in the background, so no
        // wait node appears for them; true makes the server's checkbox visible.
        super(Children.create(new TasTransformChildFactory(tas), false), tas, content, true);
    }
   
    @Override
    public Image getIcon(int type) {
        // The badge is drawn at offset 6,6 over the server image; any status other than Disabled
        // or RequiresKey, such as Ok, gets the plain image.
        Image main = ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/TAS.png");
        Status status = getStatus();
        switch(status){
            case Disabled:
                Image disbaled = ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/Disabled10.png");
                return ImageUtilities.mergeImages(main, disbaled, 6, 6);
            case RequiresKey:
                Image key = ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/Key10.png");
                return ImageUtilities.mergeImages(main, key, 6, 6);
            default:
                return main;
        }
    }
    
    @Override
    public Image getOpenedIcon(int type) {
        // The same icon is used whether the node is expanded or collapsed.
        return getIcon(type);
    }
    
    @Override
    public boolean canDestroy() {
        return false;
    }
    
    @Override
    public void destroy() throws IOException {
        // The server is removed by the URL of the TransformServerInfo in this node's lookup, and
        // only then does the inherited destroy run.
        TransformServerRegistry.getDefault().remove(getLookup().lookup(TransformServerInfo.class).getUrl());
        super.destroy();
    }

    @Override
    public Action[] getActions(boolean context) {
        // An empty array gives the node no context-menu actions.
        return new SystemAction[]{};
    }
        
    @Override
    protected Sheet createSheet() {
        Sheet sheet = super.createSheet();
        // Adds to the properties set built by StatusItemNode.createSheet, which already holds
        // description and status.
        Sheet.Set set = sheet.get(Sheet.PROPERTIES);
        set.put(new TransformProperties.HubItems(this));
        return sheet;
    }
        
    /**
     * Turns the transform names a server reports into definitions from the server's default
     * repository, and refreshes immediately on any event from that repository.
     */
    private static class TasTransformChildFactory extends ChildFactory<TransformDefinition> implements RepositoryListener{
        private TransformServerInfo _tas;
        
        public TasTransformChildFactory(TransformServerInfo tas){
            _tas = tas;
            // The listener is added only if the server's default repository is registered;
            // createKeys handles its absence.
            TransformRepository repo = TransformRepositoryRegistry.getDefault().getRepository(_tas.getDefaultRepository());
            if(repo != null){
                repo.addRepositoryListener(WeakListeners.create(RepositoryListener.class, this, repo));
            }
        }
        
        @Override
        protected boolean createKeys(List<TransformDefinition> fill) {
            TransformRepositoryRegistry registry = TransformRepositoryRegistry.getDefault();
            // Names the repository does not know are skipped, and without the repository the list
            // stays empty.
            TransformRepository remote = registry.getRepository(_tas.getDefaultRepository());
            if(remote != null){
                for(String name : _tas.getTransforms()){
                    TransformDefinition transform = remote.get(name);
                    if(transform != null){
                        fill.add(transform);
                    }
                }
            }
        
            // Children are sorted case-sensitively by display name, not in the order the server
            // lists them.
            Collections.sort(fill, new Comparator<TransformDefinition>() {
                public int compare(TransformDefinition o1, TransformDefinition o2) {
                    return o1.getDisplayName().compareTo(o2.getDisplayName());
                }
            });
            return true;
        }
        
        @Override
        protected Node createNodeForKey(TransformDefinition key) {
            // Every child is a read-only TransformNode.
            return new TransformNode.ReadOnly(key, false);
        }
        
        @Override
        protected Node createWaitNode() {
            AbstractNode wait = new AbstractNode(Children.LEAF);
            wait.setDisplayName("Getting transforms...");
            return wait;
        }

        public void onItemAdded(RepositoryEvent evt) {
            // Any event rebuilds all children, even when the changed definition is not one this
            // server lists.
            refresh(true);
        }

        public void onItemChanged(RepositoryEvent evt) {
            refresh(true);
        }

        public void onItemRemoved(RepositoryEvent evt) {
            refresh(true);
        }
    }    
}
