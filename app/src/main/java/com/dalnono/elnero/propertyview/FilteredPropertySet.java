/*
 * Wraps a NetBeans property set so that properties whose names begin with a given prefix are
 * hidden, and forwards every other call to the wrapped set. The wrapper holds no state beyond the
 * prefix and the wrapped set, so the setters change the wrapped set directly, and the name,
 * display texts and flags are read back through it. hasAttachmentProperty scans the wrapped set's
 * full list, including properties the filter hides.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.typing.editing.propertygrid.DisplayDescriptorProperty;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.ui.graph.nodes.ProxyProperty;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.openide.nodes.Node;

class FilteredPropertySet extends Node.PropertySet {
    private final String _exclusionFilter;
    private final Node.PropertySet _original;
    
    public FilteredPropertySet(Node.PropertySet orig, String exclusionFilter){
        _original = orig;
        _exclusionFilter = exclusionFilter;
    }

    @Override
    public Node.Property<?>[] getProperties() {
        // The list is rebuilt from the wrapped set on each call, so properties added to it later
        // are filtered without re-wrapping. A null prefix would make startsWith throw.
        List<Node.Property> newProps = new ArrayList<Node.Property>();
        
        // Skip properties whose name starts with the exclusion prefix
        for (final Node.Property p : getOriginal().getProperties()) {
            boolean add = !p.getName().startsWith(_exclusionFilter);
            if (add)
                newProps.add(p);
        }
        return newProps.toArray(new Node.Property[newProps.size()]);
    }

    /**
     * Returns true only for a ProxyProperty whose delegate is a DisplayDescriptorProperty with a
     * display type identical to the Attachments class. A subclass of Attachments does not match,
     * because the test uses == rather than isAssignableFrom.
     */
    public boolean hasAttachmentProperty() {
        for (final Node.Property p : getOriginal().getProperties()) {
            if (p instanceof ProxyProperty) {
                ProxyProperty pp = (ProxyProperty) p;
                Node.Property delegate = pp.getDelegate();
                if (delegate instanceof DisplayDescriptorProperty) {
                    DisplayDescriptorProperty ddp = (DisplayDescriptorProperty) delegate;
                    if (Attachments.class == ddp.getDisplayDescriptor().getType()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    public Enumeration<String> attributeNames() {
        return getOriginal().attributeNames();
    }

    @Override
    public String getDisplayName() {
        return getOriginal().getDisplayName();
    }

    @Override
    public String getHtmlDisplayName() {
        return getOriginal().getHtmlDisplayName();
    }

    @Override
    public String getName() {
        return getOriginal().getName();
    }

    /**
     * Exposes the unfiltered set, which callers can use to reach properties the prefix hides.
     */
    public Node.PropertySet getOriginal() {
        return _original;
    }

    @Override
    public String getShortDescription() {
        return getOriginal().getShortDescription();
    }

    @Override
    public Object getValue(String attributeName) {
        return getOriginal().getValue(attributeName);
    }

    @Override
    public boolean isExpert() {
        return getOriginal().isExpert();
    }

    @Override
    public boolean isHidden() {
        return getOriginal().isHidden();
    }

    @Override
    public boolean isPreferred() {
        return getOriginal().isPreferred();
    }
    
    @Override
    public void setDisplayName(String displayName) {
        getOriginal().setDisplayName(displayName);
    }

    @Override
    public void setExpert(boolean expert) {
        getOriginal().setExpert(expert);
    }

    @Override
    public void setHidden(boolean hidden) {
        getOriginal().setHidden(hidden);
    }

    @Override
    public void setName(String name) {
        getOriginal().setName(name);
    }

    @Override
    public void setPreferred(boolean preferred) {
        getOriginal().setPreferred(preferred);
    }

    @Override
    public void setShortDescription(String text) {
        getOriginal().setShortDescription(text);
    }

    @Override
    public void setValue(String attributeName, Object value) {
        getOriginal().setValue(attributeName, value);
    }

    @Override
    public String toString() {
        return getOriginal().toString();
    }

    /**
     * Equality and hash code both come from the wrapped set, which keeps them consistent with each
     * other. The wrapper is equal to whatever its wrapped set is equal to.
     */
    @Override
    public boolean equals(Object propertySet) {
        return getOriginal().equals(propertySet);
    }

    @Override
    public int hashCode() {
        return getOriginal().hashCode();
    }
}
