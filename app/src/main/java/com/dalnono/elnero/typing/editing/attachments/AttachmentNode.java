package com.dalnono.elnero.typing.editing.attachments;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.editing.AttachmentUtils;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;

import java.io.IOException;

import javax.swing.Action;

import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.DeleteAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/**
 * Leaf node for one attachment of an Attachments property; its lookup holds the attachment, the
 * bag and the property. Destroying it removes the attachment from the property.
 */
public class AttachmentNode extends AbstractNode {
    private final PropertyBag _propertyBag;
    private final PropertyDescriptor _pd;
    private final Attachment _attachment;

    public AttachmentNode(PropertyBag propertyBag, PropertyDescriptor pd, Attachment attachment) {
        // The lookup is where the node's actions find the attachment, bag and property of a
        // selected node.
        super(Children.LEAF, Lookups.fixed(attachment, propertyBag, pd));
        _propertyBag = propertyBag;
        _pd = pd;
        _attachment = attachment;
        setName(attachment.getFileName());
    }

    @Override
    public Action getPreferredAction() {
        return SystemAction.get(AttachmentsOpenAction.class);
    }

    @Override
    public Action[] getActions(boolean context) {
        // The null entry is a separator in the popup menu.
        return new Action[]{
            SystemAction.get(AttachmentsOpenAction.class),
            SystemAction.get(AttachmentsExportAction.class),
            null,
            SystemAction.get(CutAction.class),
            SystemAction.get(CopyAction.class),
            SystemAction.get(DeleteAction.class),
        };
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
        // The changed Attachments are written back through the bag, and only when the attachment
        // was actually found in them.
        Attachments atts = AttachmentUtils.getCopyOrCreateAttachments(_propertyBag, _pd);
        if (atts.remove(_attachment)) {
            _propertyBag.setValue(_pd, atts);
        }
        // Runs even when nothing was removed, so the node goes away either way.
        super.destroy();
    }
}
