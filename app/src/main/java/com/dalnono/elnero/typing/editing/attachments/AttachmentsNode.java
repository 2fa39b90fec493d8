/*
 * Tree node for one Attachments-typed property of a property bag, named after the property's
 * display name plus the attachment count. Its children come from an AttachmentChildFactory over
 * the same property. Its lookup exposes the node, the bag, the descriptor and an optional action
 * map. A weak listener on the bag recomputes the name on any change. Attachments reach the
 * property through the Attach action, through pasting attachment nodes that were copied or cut,
 * and through pasting a file list, which goes through AttachmentsAddAction.perform.
 */
package com.dalnono.elnero.typing.editing.attachments;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileSize;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;

import org.openide.actions.PasteAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class AttachmentsNode extends AbstractNode{
    private PropertyChangeListener _listener;
    private PropertyBag _propertyBag;
    private PropertyDescriptor _pd;

    public AttachmentsNode(PropertyBag propertyBag, PropertyDescriptor pd, ActionMap am) {
       this(propertyBag, pd, am, new InstanceContent());
    }
    
    /**
     * The content is created before the super call so it can back the lookup given to
     * AbstractNode, and it is filled afterwards in init because this cannot be referenced before
     * super returns.
     */
    public AttachmentsNode(PropertyBag propertyBag, PropertyDescriptor pd, ActionMap am, InstanceContent content) {
        // The true flag makes the child factory compute its keys in the background instead of on
        // the calling thread.
        super(Children.create(new AttachmentChildFactory(propertyBag, pd), true), new AbstractLookup(content));
        
        init(content, propertyBag, pd, am);
    }

    private void init(InstanceContent content, PropertyBag propertyBag, PropertyDescriptor pd, ActionMap am) {
        content.add(this);
        content.add(propertyBag);
        content.add(pd);
        // The action map is optional; AttachmentsChildFactory passes null, and in that case none
        // is registered in the lookup.
        if(am != null){
            content.add(am);
        }
        _propertyBag = propertyBag;
        _pd = pd;
        
        // Must run after the fields are set, because updateName reads both _pd and _propertyBag.
        updateName();

        // Kept in a field so the weak wrapper registered on the bag does not lose its listener to
        // garbage collection.
        _listener = new AttachmentsListener();
        propertyBag.addPropertyChangeListener(WeakListeners.propertyChange(_listener, propertyBag));
    }

    private void updateName() {
        // For example, a property displayed as Files that holds two attachments gives the name
        // "Files (2)".
        setName(_pd.getDisplayName() + " (" + getOrCreateAttachments().size() + ")");
    }

    private Attachments getOrCreateAttachments() {
        return AttachmentUtils.getCopyOrCreateAttachments(_propertyBag, _pd);
    }
    
    public void addFile(File file, FastURL source) throws IOException{
        // Entry point used by AttachmentsAddAction and AttachmentsPropertiesNode to store a file
        // under this node's property; the source URL is passed through unchanged.
        AttachmentUtils.attachFile(_propertyBag, _pd, file, source);
    }
    
    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage("com/dalnono/elnero/util/ui/FolderClosed.png"); //NOI18N
    }

    @Override
    public Image getOpenedIcon(int type) {
        return ImageUtilities.loadImage("com/dalnono/elnero/util/ui/FolderOpen.png"); //NOI18N
    }

    @Override
    public Action[] getActions(boolean popup) {
        // Popup menu order: Attach, a separator (the null entry), then the standard Paste action,
        // which offers the paste types built in createPasteTypes.
        return new Action[]{
            SystemAction.get(AttachmentsAddAction.class),
            null,
            SystemAction.get(PasteAction.class),
        };
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        
        set.put(new SizeProperty());
        
        sheet.put(set);
        return sheet;
    }
    
    private class AttachmentsListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateName();
        }
        
    }
    
    public class SizeProperty extends PropertySupport.ReadOnly{
        public static final String NAME = "Size";
        public static final String DISPLAYNAME = "Size";

        public SizeProperty() {
            super(NAME, long.class, DISPLAYNAME, "Size of all files");
        }

        @Override
        public Object getValue() throws IllegalAccessException, InvocationTargetException {
            // Computed on every read, so the property sheet reflects the attachments present at
            // that moment.
            Attachments atts = getOrCreateAttachments();
            return new FileSize(AttachmentUtils.getSize(atts));
        }
        
    }
    
    /**
     * Offers up to three paste types for one transferable: copied nodes, cut nodes and a file
     * list. Each is added only when the transferable carries that kind of data, so one paste can
     * offer several choices.
     */
    public void addPasteTypes(Transferable transferable, List<PasteType> pasteTypes) {
        final Node[] copyNodes = NodeTransfer.nodes(transferable, NodeTransfer.DND_COPY);
        if (copyNodes != null && copyNodes.length > 0) {
            pasteTypes.add(new AttachmentPasteType(copyNodes, NodeTransfer.DND_COPY));
        }

        final Node[] cutNodes = NodeTransfer.nodes(transferable, NodeTransfer.MOVE);
        if (cutNodes != null && cutNodes.length > 0) {
            pasteTypes.add(new AttachmentPasteType(cutNodes, NodeTransfer.MOVE));
        }
        
        if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            pasteTypes.add(new FilePasteType(transferable));
        }
    }
    
    @Override
    protected void createPasteTypes(Transferable transferable, List<PasteType> pasteTypes) {
        super.createPasteTypes(transferable, pasteTypes);
        
        // The inherited paste types are kept and this node's own types are appended after them.
        addPasteTypes(transferable, pasteTypes);
    }
    
    private class AttachmentPasteType extends PasteType {
        private final Node[] _nodes;
        private int _action;

        public AttachmentPasteType(Node[] nodes, int action) {
            _nodes = nodes;
            _action = action;
        }
        
        @Override
        public Transferable paste() throws IOException {
            // Starts from the current attachments, appends each pasted one, then writes the whole
            // collection back with a single setValue.
            Attachments atts = getOrCreateAttachments();
            for (Node node : _nodes) {
                // Moving an attachment onto the node it already belongs to is skipped entirely,
                // which avoids adding a duplicate and destroying its source node.
                boolean movingToSameNode = _action == NodeTransfer.MOVE && 
                                           AttachmentsNode.this.equals(node.getParentNode());
                if(!movingToSameNode){
                    Attachment att = node.getLookup().lookup(Attachment.class);
                    if(att != null){
                        atts.add(att);
                    }
                    if(_action == NodeTransfer.MOVE){
                        // For a cut, the source node is destroyed after its attachment has been
                        // collected into atts, even when it carried no Attachment.
                        node.destroy();
                    }
                }
            }
            _propertyBag.setValue(_pd, atts);
            // Returning null leaves the clipboard contents unchanged after the paste.
            return null;
        }
        
    }
    
    private class FilePasteType extends PasteType {
        private final Transferable _t;

        public FilePasteType(Transferable t) {
            _t = t;
        }

        @Override
        public Transferable paste() throws IOException {
            try {
                // AWT defines the data of javaFileListFlavor as a list of File objects, which is
                // what perform expects.
                final List fileList = (List) _t.getTransferData(DataFlavor.javaFileListFlavor);
                
                final AttachmentsAddAction action = SystemAction.get(AttachmentsAddAction.class);
                action.perform(AttachmentsNode.this, fileList);
            } catch (UnsupportedFlavorException ex) {
                // If the flavor turns out to be unavailable, the exception is logged and nothing
                // is attached.
                Exceptions.printStackTrace(ex);
            }
            
            return null;
        }
    }
}
