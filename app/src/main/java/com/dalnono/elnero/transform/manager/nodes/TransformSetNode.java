/*
 * Presents a transform set as a tree node whose children are the transform definitions the set
 * names, with the set itself held in the node's lookup. The child factory listens to the set
 * through a weak listener and rebuilds its keys when the set's "transforms" property changes. It
 * keeps only names that the server registry reports as existing and that the repository can
 * resolve, and sorts them by display name. Each child node carries its parent set in its own
 * lookup. Pasting or dropping such a child onto another set node therefore moves the transform
 * name from the old set to the new one.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.manager.sets.AddToSetAction;
import com.dalnono.elnero.transform.manager.sets.DeleteTransformSetAction;
import com.dalnono.elnero.transform.manager.sets.EditTransformSetAction;
import com.dalnono.elnero.transform.manager.sets.RemoveFromSetAction;

import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class TransformSetNode extends AbstractNode
{
    private static final boolean TEST_TRANSFORM_SET = false;
    private SetChildFactory _factory;

    public TransformSetNode(TransformSet set)
    {
        // The private constructor receives the factory and content as arguments, so both exist
        // before the super call and can still be used after it.
        this(set, new SetChildFactory(set), new InstanceContent());
    }
    
    private TransformSetNode(TransformSet set, SetChildFactory factory, InstanceContent content)
    {
        // Passing false to Children.create makes the factory compute its keys synchronously rather
        // than on a background thread.
        super(Children.create(factory, false), new AbstractLookup(content));
        // The set is placed in the lookup instead of a field; pasteNode and DescriptionProperty
        // both read it back from there.
        content.add(set);
        
        _factory = factory;
        setDisplayName(set.getName());
        setShortDescription(set.getDescription());
        setIconBaseWithExtension("com/dalnono/elnero/transform/manager/sets/TransformSet.png");
    }
    
    @Override
    public Action getPreferredAction()
    {
        // Opening the node, for example by double-clicking, runs the edit action for the set.
        return SystemAction.get(EditTransformSetAction.class);
    }
    
    @Override
    public Action[] getActions(boolean popup)
    {
        return new Action[]{
                    SystemAction.get(EditTransformSetAction.class),
                    SystemAction.get(DeleteTransformSetAction.class),
                };
    }
    
    @Override
    protected Sheet createSheet() 
    {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        set.put(new DescriptionProperty());
        sheet.put(set);
        return sheet;
    }
    
    @Override
    protected void createPasteTypes(final Transferable transferable, List<PasteType> list)
    {
        super.createPasteTypes(transferable, list);

        // The combined mask accepts nodes that are dragged for copy or move and nodes cut to the
        // clipboard; any other transferable yields null, so no extra paste type is offered.
        final Node[] nodes = NodeTransfer.nodes(transferable, NodeTransfer.DND_COPY_OR_MOVE+NodeTransfer.CLIPBOARD_CUT);
        if(nodes != null)
        {
            list.add(new PasteType() 
            {
                @Override
                public Transferable paste() throws IOException 
                {
                    pasteNode(nodes);
                    // Returning null leaves the clipboard content unchanged after the paste.
                    return null;
                }
            });
        }
    }
    
      
    /**
     * Moves each pasted transform into this set by name. Nodes without a TransformDefinition are
     * skipped. If the dropped node came from another set node, its lookup holds that source set,
     * so dragging child "X" from set A to this set B calls A.removeTransform("X") and then
     * B.addTransform("X"). A node whose lookup has no set is only added.
     */
    private void pasteNode(Node[] nodes)
    {
        for(Node node : nodes)
        {
            TransformDefinition transform = node.getLookup().lookup(TransformDefinition.class);
            if(transform == null)
            {
                continue;
            }
            TransformSet toSet = getLookup().lookup(TransformSet.class);
            TransformSet fromSet = node.getLookup().lookup(TransformSet.class);
            if(fromSet != null)
            {
                fromSet.removeTransform(transform.getName());
            }
            if(toSet != null)
            {
                toSet.addTransform(transform.getName());
            }
        }
    }
    
    /**
     * Uses resolved TransformDefinition objects as keys and listens to the set it was built for,
     * so the child list follows later edits to the set.
     */
    private static class SetChildFactory extends ChildFactory<TransformDefinition> implements PropertyChangeListener
    {
        private TransformSet _set;

        public SetChildFactory(TransformSet set)
        {
            _set = set;
            // The weak wrapper lets the factory be garbage-collected while the set is still alive;
            // the listener drops out once the factory is gone.
            set.addPropertyChangeListener(WeakListeners.propertyChange(this, set));
        }
        
        @Override
        protected boolean createKeys(final List<TransformDefinition> toFill)
        {
            TransformRepositoryRegistry repositories = TransformRepositoryRegistry.getDefault();
            TransformServerRegistry servers = TransformServerRegistry.getDefault();
            
            for(String key : _set.getAllTransforms())
            {
                if(servers.exists(key, true))
                {
                    TransformDefinition def = repositories.findTransform(key);
                    if(def != null)
                    {
                        toFill.add(def);
                    }
                }
            }
            
            Collections.sort(toFill, new Comparator<TransformDefinition>(){
                @Override
                public int compare(TransformDefinition o1, TransformDefinition o2)
                {
                    return o1.getDisplayName().compareTo(o2.getDisplayName());
                }
            });
            
            
            return true;
        }

        @Override
        protected Node createNodeForKey(TransformDefinition key)
        {
            // Each child gets its own lookup containing the parent set, and pasteNode reads it
            // back as the source set when the child is moved elsewhere.
            InstanceContent content = new InstanceContent();
            content.add(_set);
            return new SetTransformNode(key, content);
        }
        
        @Override 
        protected Node createWaitNode()
        {
            // A leaf placeholder labelled "Loading..." that is shown while keys are being
            // computed.
            AbstractNode wait = new AbstractNode(Children.LEAF);
            wait.setDisplayName("Loading...");
            return wait;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only changes to the "transforms" property rebuild the children; refresh(false)
            // requests the rebuild without forcing it to happen immediately.
            if("transforms".equals(evt.getPropertyName()))
            {
                refresh(false);
            }
        }
    }
    
    /**
     * Child node that replaces the inherited actions with the add-to-set and remove-from-set
     * actions.
     */
    private static class SetTransformNode extends TransformNode
    {
        public SetTransformNode(TransformDefinition transform, InstanceContent content)
        {
            super(transform, content, false);
        }
        
        @Override
        public Action[] getActions(boolean context)
        {
            return new Action[]{
                        SystemAction.get(AddToSetAction.class),
                        SystemAction.get(RemoveFromSetAction.class),
                    };
        }
    }
    
    /**
     * Exposes the set's description in the property sheet, read from the node's lookup at each
     * call.
     */
    private class DescriptionProperty extends PropertySupport.ReadWrite<String>
    {
        public DescriptionProperty()
        {
            super("description", String.class, "Description", "Description");
            // This hint tells the property sheet not to offer the custom-editor button for this
            // string property.
            setValue("suppressCustomEditor", Boolean.TRUE);
        }
        
        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException
        {
            return getLookup().lookup(TransformSet.class).getDescription();
        }
        
        @Override
        public void setValue(String t) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
        }
    }
}
