/*
 * Edits a Color through a SimpleColorPanel. The adapter listens to the panel's property changes
 * through a weak listener and turns selectedColor changes into action events.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.controls.SimpleColorPanel;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.WeakListeners;

class ColorChooserAdapter extends AbstractControlAdapter<SimpleColorPanel, Color> implements PropertyChangeListener
{
    public ColorChooserAdapter() {
    }

    @Override
    public SimpleColorPanel create() {
        SimpleColorPanel panel = new SimpleColorPanel();
        // WeakListeners registers the adapter weakly, so the panel's listener list does not keep
        // the adapter alive.
        panel.addPropertyChangeListener(WeakListeners.propertyChange(this, panel));
        return panel;
    }
        
    @Override
    protected void set(SimpleColorPanel component, Color value)
    {
        component.setSelectedColor(value);
    }

    @Override
    protected Color get(SimpleColorPanel component) {
        return component.getSelectedColor();
    }
    
    @Override
    protected boolean empty(SimpleColorPanel component)
    {
        return component.getSelectedColor() == null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only selectedColor changes are forwarded. The one-argument call goes to
        // fireActionPerformed(ActionEvent), so action listeners receive a null event.
        if("selectedColor".equals(evt.getPropertyName()))
            fireActionPerformed(null);
    }
}
