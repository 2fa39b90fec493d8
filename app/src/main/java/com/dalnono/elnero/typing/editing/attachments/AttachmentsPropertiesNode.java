/*
 * Root node over all Attachments-typed properties of a property bag; its children are
 * AttachmentsNode instances from AttachmentsChildFactory, and its lookup exposes the node and the
 * bag. It accepts a pasted or dropped file list and attaches each regular file to its last child
 * node. The file's own URI serves as the source URL.
 */
package com.dalnono.elnero.typing.editing.attachments;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.util.FastURL;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class AttachmentsPropertiesNode extends AbstractNode{
    public AttachmentsPropertiesNode(PropertyBag propertyBag) {
       this(propertyBag, new InstanceContent());
    }
    
    /**
     * The caller or the first constructor supplies the content, so the lookup handed to super and
     * the entries added in init share one InstanceContent.
     */
    public AttachmentsPropertiesNode(PropertyBag propertyBag, InstanceContent content) {
        super(Children.create(new AttachmentsChildFactory(propertyBag), true), new AbstractLookup(content));
        
        init(content, propertyBag);
    }

    private void init(InstanceContent content, PropertyBag propertyBag) {
        content.add(this);
        content.add(propertyBag);
    }
    
    
    @Override
    protected void createPasteTypes(Transferable transferable, List<PasteType> pasteTypes) {
        super.createPasteTypes(transferable, pasteTypes);
        
        // getNodes(true) waits for the background child factory to finish. With no Attachments
        // property there are no children and no file paste type is offered.
        final Node[] thisNodes = getChildren().getNodes(true);
        if (thisNodes.length > 0 && transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            pasteTypes.add(new PasteType() {
                @Override
                public Transferable paste() throws IOException {
                    try {
                        List fileList = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                        for (File file : (List<File>) fileList) {
                            if(!file.isDirectory()){
                                // Always targets the last child in sorted order: with properties
                                // sorted as A, B, C, every file goes to C. Directories are
                                // skipped.
                                AttachmentsNode attsNode = (AttachmentsNode) thisNodes[thisNodes.length - 1];
                                attsNode.addFile(file, new FastURL(file.toURI().toURL().toString()));
                            }
                        }
                    } catch (UnsupportedFlavorException ex) {
                        // If the file list flavor is missing at paste time, the exception is
                        // logged and no file is attached.
                        Exceptions.printStackTrace(ex);
                    }
                    return null;
                }
            });
        }
    }
    
}
