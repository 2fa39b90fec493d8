/*
 * Builds the entity palette controller once, rooted at the Elnero/Entities configuration folder,
 * which is created on demand. The folder's node is wrapped in NodeProxy, whose ProxyChildren wrap
 * every descendant the same way. The palette is then assembled with EntityPaletteActions,
 * EntityPaletteFilter and a drag-and-drop handler. The controller is kept in a shared static
 * field, so later calls return the same instance.
 */
package com.dalnono.elnero.entity.manager.palette;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;

import org.netbeans.spi.palette.DragAndDropHandler;
import org.netbeans.spi.palette.PaletteController;
import org.netbeans.spi.palette.PaletteFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.Lookup;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.datatransfer.PasteType;

public class PaletteSupport {
    /**
     * Set lazily by createPalette; while it is null, each call tries to build the palette again.
     */
    public static PaletteController _controller;

    public static PaletteController createPalette() {
        if (_controller == null) {
            try {
                DataObject dob = DataObject.find(getEntitiesRoot());
                _controller = PaletteFactory.createPalette(new NodeProxy(dob.getNodeDelegate()), new EntityPaletteActions(), new EntityPaletteFilter(), new MyDragDropHandler());
                // The root node is taken from the controller's lookup and given the display name
                // Entities.
                Node root = _controller.getRoot().lookup(Node.class);
                root.setDisplayName("Entities");
                Node[] nodes = root.getChildren().getNodes();
                // Only categories that exist at build time are marked expanded; categories added
                // later are not touched here.
                for (Node node : nodes) {
                    node.setValue("isExpanded", true);
                }
            } catch (IOException ex) {
                // Errors in finding or creating the folder are only printed, and the method then
                // returns the still-null field.
                ex.printStackTrace();
            }
        }
        return _controller;
    }

    /**
     * Ensures the Elnero/Entities folder exists under the config root and creates whichever level
     * is missing.
     */
    private static FileObject getEntitiesRoot() throws IOException {
        FileObject data = FileUtil.getConfigRoot().getFileObject("Elnero");
        if (data == null) {
            data = FileUtil.getConfigRoot().createFolder("Elnero");
        }
        FileObject entities = data.getFileObject("Entities");
        if (entities == null) {
            entities = data.createFolder("Entities");
        }
        return entities;
    }

    static class ProxyChildren extends FilterNode.Children {

        public ProxyChildren(Node or) {
            super(or);
        }

        @Override
        protected Node copyNode(Node node) {
            return new NodeProxy(node);
        }
    }

    static class NodeProxy extends FilterNode {

        public NodeProxy(Node original) {
            // Passing ProxyChildren instead of the default filter children keeps every level
            // proxied.
            super(original, new ProxyChildren(original));
        }

        @Override
        public PasteType[] getPasteTypes(Transferable t) {
            System.out.println("##### do paste");
            // Paste types come unchanged from the original node.
            return super.getPasteTypes(t);
        }
    }

    private static class MyDragDropHandler extends DragAndDropHandler {
        @Override
        public void customize(ExTransferable et, Lookup items) {
            // Reads the flavors and the dragged node but adds nothing to the transferable, so it
            // stays as the palette built it.
            DataFlavor[] flavors = et.getTransferDataFlavors();
            Node node = items.lookup(Node.class);
            System.out.println("XXXXXXXXXXXXX customize");
        }

        @Override
        public boolean canDrop(Lookup targetCategory, DataFlavor[] flavors, int dropAction) {
            // Accepts every flavor and action, so any drag over a category is offered as
            // droppable.
            return true;
        }

        @Override
        public boolean doDrop(Lookup targetCategory, Transferable transferable, int dropAction, int dropIndex) {
            System.out.println("##### doDrop");
            // The mask 3 is NodeTransfer's combined copy-or-move value, so a node is extracted for
            // either kind of drag.
            Node node = NodeTransfer.node(transferable, 3);

            System.out.println("##### doDrop" + node);
            // When a node is found, notifyLater queues an information message, so the drop is not
            // blocked.
            if (node != null) {
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Hello...", NotifyDescriptor.INFORMATION_MESSAGE);
                DialogDisplayer.getDefault().notifyLater(msg);
            }
            // The drop result always comes from the default handler, whether or not a message was
            // shown.
            return super.doDrop(targetCategory, transferable, dropAction, dropIndex);
        }
    }
}
