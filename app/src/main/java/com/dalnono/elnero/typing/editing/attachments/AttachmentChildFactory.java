/*
 * Supplies one child node per attachment stored under a single property of a property bag, ordered
 * by the attachments' natural sort order. The constructor registers a weakly held listener on the
 * bag. Any property change then triggers a refresh, which re-runs createKeys and rebuilds the
 * children as AttachmentNode instances.
 */
package com.dalnono.elnero.typing.editing.attachments;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.WeakListeners;

public class AttachmentChildFactory extends ChildFactory<Attachment> {
    private PropertyBag _propertyBag;
    private PropertyDescriptor _pd;
    /**
     * Kept in a field because the bag holds only a weak wrapper around it; without this strong
     * reference the listener could be garbage collected and refreshes would stop.
     */
    private PropertyChangeListener _listener;
    
    public AttachmentChildFactory(PropertyBag propertyBag, PropertyDescriptor pd) {
        _propertyBag = propertyBag;
        _pd = pd;
        _listener = new AttachmentsListener();
        _propertyBag.addPropertyChangeListener(WeakListeners.propertyChange(_listener, _propertyBag));
    }

    @Override
    protected boolean createKeys(List<Attachment> toPopulate) {
        // A null value means the property holds no attachments, which gives an empty child list;
        // returning true tells the factory the key list is complete.
        Attachments atts = (Attachments) _propertyBag.getValue(_pd);
        if(atts != null) {
            toPopulate.addAll(atts);
            Collections.sort(toPopulate);
        }
        return true;
    }

    @Override
    protected Node createNodeForKey(Attachment key) {
        return new AttachmentNode(_propertyBag, _pd, key);
    }

    private class AttachmentsListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Fires for a change to any property of the bag, not only this descriptor, and
            // refresh(false) schedules the rebuild instead of running it at once.
            refresh(false);
        }
    }
}
