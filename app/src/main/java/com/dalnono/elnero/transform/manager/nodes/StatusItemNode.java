/*
 * A base node for status items. The constructor puts the item and the node itself into the node's
 * lookup, and the HTML name, checkbox state and status are read from that item on every call.
 * Checking or unchecking writes the enabled flag to the item, then fires a "status" property
 * change, then calls the onEnabledChange hook, but only when the value differs. The property sheet
 * holds a description entry and a status entry.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.Status;
import com.dalnono.elnero.transform.descriptor.StatusItem;

import org.openide.explorer.view.CheckableNode;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.Utilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public abstract class StatusItemNode extends AbstractNode implements CheckableNode {
    private boolean _checkable;
    
    protected StatusItemNode(Children children, StatusItem item, InstanceContent content, boolean checkable) {
        super(children, new AbstractLookup(content));
        // The getters and subclasses such as TasNode find the item through getLookup, so it is
        // added before the node is used.
        content.add(item);
        content.add(this);
        
        setDisplayName(item.getDisplayName());
        setShortDescription(item.getDescription());
        _checkable = checkable;
    }

    @Override
    public String getHtmlDisplayName() {
        return getLookup().lookup(StatusItem.class).getHtmlDisplayName();
    }

    @Override
    public boolean isCheckable() {
        return _checkable;
    }

    @Override
    public boolean isCheckEnabled() {
        return true;
    }

    @Override
    public Boolean isSelected() {
        return getLookup().lookup(StatusItem.class).isEnabled();
    }

    @Override
    public void setSelected(Boolean value) {
        Boolean oldValue = isSelected();
        // compareObjects is null-safe, so setting TRUE over TRUE, or null over null, changes
        // nothing and fires nothing.
        if(!Utilities.compareObjects(oldValue, value)){
            // The item is updated before the event fires, so listeners that call isSelected see
            // the new value.
            getLookup().lookup(StatusItem.class).setEnabled(value);
            firePropertyChange("status", oldValue, value);
            // The subclass hook runs last, after the item and the listeners have been updated.
            onEnabledChange(value);
        }
    }
    
    public void setCheckable(boolean checkable){
        _checkable = checkable;
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        set.put(new TransformProperties.Description(this));
        set.put(new TransformProperties.Status(this));
        sheet.put(set);
        return sheet;
    }
    
    protected void onEnabledChange(boolean enabled){
    }
    
    public Status getStatus(){
        return getLookup().lookup(StatusItem.class).getStatus();
    }
}
