/*
 * Presents one transform definition as a leaf node in an editor tree. Dragging the node, or
 * invoking its single action, yields script text of the form run("name"), built from the
 * definition found in the node's lookup. The lookup content also receives a hierarchy-support
 * object that ties the wrapped transform to its parent for outline filtering. The property sheet
 * adds the transform's input constraint and its inputs to the inherited properties.
 */
package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.manager.nodes.StatusItemNode;
import com.dalnono.elnero.transform.manager.nodes.TransformProperties;
import com.dalnono.elnero.util.ui.outline.Filterable;
import com.dalnono.elnero.util.ui.outline.FilterableHierarchySupport;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.nodes.Sheet;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.InstanceContent;

class TransformNode extends StatusItemNode {
    /**
     * Shared by getActions and getPreferredAction, so the context menu entry and the default
     * action are the same object.
     */
    private final Action _insertText = new MyInsertTextAction();

    public TransformNode(TransformDefinitionWrapper transform, Filterable parent) {
        this(transform, new InstanceContent(), false, parent);
    }

    /**
     * Subclasses may supply their own lookup content and checkable flag; the public constructor
     * passes a fresh content and false.
     */
    protected TransformNode(TransformDefinitionWrapper transform, InstanceContent content, boolean checkable, Filterable parent) {
        super(
                Children.LEAF, 
                transform.getTransformDefinition(),
                content,
                checkable
        );
        setIconBaseWithExtension("com/dalnono/elnero/transform/manager/resources/Transform.png");
        // Puts a hierarchy-support object, built from the wrapped transform and its parent, into
        // the same content that was handed to the superclass.
        content.add(new FilterableHierarchySupport.Builder(transform).parent(parent).build());
    }
     
    @Override
    public Transferable drag() throws IOException {
        // dragging a transform yields the script text that runs it
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.stringFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                // Any text flavor is accepted here, and getTransferData answers every text flavor
                // with the same string.
                return flavor.isFlavorTextType();
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                if (flavor.isFlavorTextType()) {
                    return resolveInsertedText();
                }
                // Non-text flavors yield null rather than an exception.
                return null;
            }
        };
    }

    @Override
    public Action[] getActions(boolean context) {
        return new Action[]{_insertText};
    }

    @Override
    public Action getPreferredAction() {
        return _insertText;
    }
    
    /**
     * For a definition named Sort this gives run("Sort"); the name is placed verbatim between the
     * quotes.
     */
    private String resolveInsertedText() {
        return String.format("run(\"%s\")", getDefinition().getName());
    }

    /**
     * Lets the inherited insert-text behaviour pick up the same run text that a drag produces.
     */
    private class MyInsertTextAction extends InsertTextAction {

        @Override
        protected String getText() {
            return resolveInsertedText();
        }
    }
    
    @Override
    protected Sheet createSheet() {
        // Extends the inherited property set rather than replacing it, then appends further sets
        // for the transform's inputs.
        Sheet sheet = super.createSheet();
        Sheet.Set set = sheet.get(Sheet.PROPERTIES);
        set.put(new TransformProperties.InputConstraint(this));
        sheet.put(set);
        
        TransformProperties.addTransformInputs(sheet, getDefinition());
        
        return sheet;
    }
    
    /**
     * Returns null when the lookup holds no definition.
     */
    private TransformDefinition getDefinition() {
        return getLookup().lookup(TransformDefinition.class);
    }
    
    @Override
    protected void createPasteTypes(Transferable t, List<PasteType> s) {
        super.createPasteTypes(t, s);
        
        // Resolved before the paste type is built; this is null when the transferable carries no
        // nodes, which pasteNode checks.
        final Node[] nodes = NodeTransfer.nodes(t, NodeTransfer.DND_COPY);
        // Offered in addition to whatever paste types the superclass already added.
        s.add(new PasteType() {
            @Override
            public Transferable paste() throws IOException {
                pasteNode(nodes);
                return null;
            }
        });
    }
    
    private void pasteNode(Node[] nodes) {
        if(nodes != null) {
            for(Node node : nodes) {
                TransformDefinition transform = node.getLookup().lookup(TransformDefinition.class);
                System.out.println("PASTE " + transform);
            }
        }
    }
 
    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean canCut() {
        return true;
    }
}
