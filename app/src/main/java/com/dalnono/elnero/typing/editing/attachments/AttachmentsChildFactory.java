/*
 * Builds one child node per property of a property bag whose type is Attachments, sorted, each
 * shown as an AttachmentsNode with no action map. A weakly registered listener refreshes the key
 * list whenever the bag fires a property change. Adding or removing such properties therefore
 * updates the children.
 */
package com.dalnono.elnero.typing.editing.attachments;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.Attachments;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.WeakListeners;

public class AttachmentsChildFactory extends ChildFactory<PropertyDescriptor> {
    private PropertyBag _propertyBag;
    /**
     * Strong reference that keeps the weakly wrapped listener alive for as long as this factory
     * exists.
     */
    private PropertyChangeListener _listener;
    
    public AttachmentsChildFactory(PropertyBag properties) {
        _propertyBag = properties;
        _listener = new PropertyListener();
        _propertyBag.addPropertyChangeListener(WeakListeners.propertyChange(_listener, _propertyBag));
    }

    @Override
    protected boolean createKeys(List<PropertyDescriptor> toPopulate) {
        for (PropertyDescriptor pd : _propertyBag.getProperties()) {
            // Compares the exact class, so a property typed as a subclass of Attachments is not
            // listed.
            if(Attachments.class.equals(pd.getType())){
                toPopulate.add(pd);
            }
        }
        Collections.sort(toPopulate);
        return true;
    }

    @Override
    protected Node createNodeForKey(PropertyDescriptor pd) {
        return new AttachmentsNode(_propertyBag, pd, null);
    }

    private class PropertyListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            refresh(false);
        }
    }
}
