/*
 * Presents a transform definition as a leaf node in a NetBeans explorer tree, with a
 * status-dependent icon and a property sheet assembled from TransformProperties helpers. On
 * construction it copies values from the global transform inputs repository into the definition's
 * properties with matching names. Afterwards it listens to the definition, so edits to those
 * properties flow back into the repository. Deleting removes the definition from the transform
 * registry on the event thread. Pasting moved nodes onto it shifts their transforms from their
 * source set to the set in this node's lookup, and the ReadOnly subclass offers no actions and
 * refuses deletion.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.Status;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.manager.sets.AddToSetAction;
import com.dalnono.elnero.tx.inputs.global.registry.DefaultGlobalTransformInputsRepository;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;
import com.dalnono.elnero.typing.DisplayDescriptor;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.actions.DeleteAction;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.InstanceContent;

public class TransformNode extends StatusItemNode implements PropertyChangeListener
{
    public TransformNode(TransformDefinition transform)
    {
        this(transform, false);
    }
    
    public TransformNode(TransformDefinition transform, boolean checkable)
    {
        this(transform, new InstanceContent(), checkable);
    }
    
    protected TransformNode(TransformDefinition transform, InstanceContent content, boolean checkable)
    {
        super(Children.LEAF, transform, content, checkable);
        // The definition holds only a weak reference to this node, so it does not keep the node
        // alive after the node is discarded.
        transform.addPropertyChangeListener(WeakListeners.propertyChange(this, transform));
        
        GlobalTransformInputsRepository repo = DefaultGlobalTransformInputsRepository.getDefault();
        // Where a property name matches a global input, the global value overrides the
        // definition's own value; properties with no matching input keep theirs.
        for(DisplayDescriptor property : transform.getProperties()){
            GlobalTransformInput input = repo.get(property.getName());
            if(input != null){
                transform.setValue(property, input.getValue());
            }
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        GlobalTransformInputsRepository repo = DefaultGlobalTransformInputsRepository.getDefault();
        // The event's property name doubles as the global input key. For example, an event named
        // "x" with new value 5, when a global input "x" exists, sets the repository's value for x
        // to 5.
        String property = evt.getPropertyName();
        GlobalTransformInput input = repo.get(property);
        if(input != null){
            repo.getData().setValue(input.getDescriptor(), evt.getNewValue());
        }
        // Only these two properties affect the status shown by getIcon, so only they trigger an
        // icon refresh.
        if ("disclaimerAccepted".equals(evt.getPropertyName()) || "enabled".equals(evt.getPropertyName())) {
            fireIconChange();
        }
    }

    @Override
    public Image getIcon(int type) {
        Image main = ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/Transform.png");
        Status status = getStatus();
        // Disabled and RequiresDisclaimerAccept draw a badge over the base icon at offset (6, 6);
        // every other status shows the plain icon.
        switch(status){
            case Disabled:
                Image disbaled = ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/Disabled10.png");
                return ImageUtilities.mergeImages(main, disbaled, 6, 6);
            case RequiresDisclaimerAccept:
                Image disclaim = ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/Popup10.png");
                return ImageUtilities.mergeImages(main, disclaim, 6, 6);
            default:
                return main;
        }
    }
    
    @Override
    protected Sheet createSheet()
    {
        Sheet s = super.createSheet();
        // The inherited properties set is extended with location, default sets, input constraint
        // and output, and put back under the same name.
        Sheet.Set ss = s.get(Sheet.PROPERTIES);
        ss.put(new TransformProperties.Location(this));
        ss.put(new TransformProperties.DefaultSets(this));
        ss.put(new TransformProperties.InputConstraint(this));
        ss.put(new TransformProperties.Output(this));
        s.put(ss);
        // Transform inputs and hub settings come from the definition, so the sheet is only as
        // current as the definition was when it was built.
        TransformProperties.addTransformInputs(s, getDefinition());
        TransformProperties.addHubSettings(s, getDefinition());
        
        return s;
    }
    
    private TransformDefinition getDefinition(){
        // Returns null if the lookup holds no TransformDefinition.
        return getLookup().lookup(TransformDefinition.class);
    }
    
    public void refreshProperties(){
        // Replacing the whole sheet is how callers make the displayed properties catch up with
        // changes to the definition.
        setSheet(createSheet());
    }
    
    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean canCut() {
        return true;
    }

    @Override
    public boolean canDestroy() {
        return true;
    }
      
    @Override
    public void destroy() throws IOException {
        // Registry removal and the destroyed event stay together. Off the event thread they are
        // queued with invokeLater, so destroy can return before the transform is actually removed.
        Runnable runnable = () -> {
            TransformRepositoryRegistry.getDefault().removeTransform(getDefinition().getName());
            fireNodeDestroyed();
        };
        if(SwingUtilities.isEventDispatchThread()){
            runnable.run();
        }
        else{
            SwingUtilities.invokeLater(runnable);
        }
    }
    
    @Override
    public Action[] getActions(boolean popup){
        // The null entry becomes a separator between delete and add-to-set in the popup menu.
        return new Action[]{
            SystemAction.get(DeleteAction.class),
            null,
            SystemAction.get(AddToSetAction.class),
        };
    }
    
    
    @Override
    protected void createPasteTypes(final Transferable t, List<PasteType> s) {
        super.createPasteTypes(t, s);

        // Only nodes transferred as a move get a paste type here; copied nodes rely on whatever
        // the superclass added.
        Node[] n = NodeTransfer.nodes(t, NodeTransfer.MOVE);
        final Node[] nodes = n;
        if (nodes != null) {
            s.add(new PasteType() {
                @Override
                public Transferable paste() throws IOException {
                    pasteNode(nodes);

                    return null;
                }
            });
        }
    }
    
    private void pasteNode(Node[] nodes){
        // For each pasted node, its transform name leaves the set in its lookup and joins the set
        // in this node's lookup. Either step is skipped when that lookup has no set, so a node
        // from outside any set is only added.
        for(Node node : nodes){
            TransformDefinition transform = node.getLookup().lookup(TransformDefinition.class);
            TransformSet toSet = getLookup().lookup(TransformSet.class);
            TransformSet fromSet = node.getLookup().lookup(TransformSet.class);

            if(fromSet != null){
                fromSet.removeTransform(transform.getName());
            }
            if(toSet != null){
                toSet.addTransform(transform.getName());
            }
        }
    }
    
    /**
     * Same display and sheet as TransformNode, but with no context actions and no deletion.
     */
    public static class ReadOnly extends TransformNode{
        public ReadOnly(TransformDefinition transform, InstanceContent content, boolean checkable) {
            super(transform, content, checkable);
        }

        public ReadOnly(TransformDefinition transform, boolean checkable) {
            super(transform, checkable);
        }

        public ReadOnly(TransformDefinition transform) {
            super(transform);
        }
    
        @Override
        public Action[] getActions(boolean popup) {
            return null;
        }

        @Override
        public boolean canDestroy() {
            return false;
        }
    }
}
