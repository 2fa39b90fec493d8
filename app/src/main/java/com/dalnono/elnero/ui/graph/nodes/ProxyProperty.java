/*
 * Wraps another Node.Property and forwards every overridden call to it, taking its value type from
 * the delegate at construction. Values, default handling, the editor, names, flags, descriptions
 * and named attributes all live in the delegate, so setters on the proxy change the delegate as
 * seen by anyone else holding it. Equality and hash code also come from the delegate: a proxy
 * hashes like the property it wraps, and proxy.equals(x) returns whatever delegate.equals(x)
 * returns. getDelegate returns the wrapped property itself.
 */
package com.dalnono.elnero.ui.graph.nodes;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import org.openide.nodes.Node;

public class ProxyProperty<T> extends Node.Property<T> {
    private final Node.Property<T> _delegate;
    
    public ProxyProperty(Node.Property<T> delegate){
        // The value type is read once here, so a null delegate makes construction throw.
        super(delegate.getValueType());
        _delegate = delegate;
    }

    public Node.Property<T> getDelegate() {
        return _delegate;
    }

    @Override
    public boolean canRead() {
        return _delegate.canRead();
    }

    @Override
    public T getValue() throws IllegalAccessException, InvocationTargetException {
        return _delegate.getValue();
    }

    @Override
    public boolean canWrite() {
        return _delegate.canWrite();
    }

    @Override
    public void setValue(T val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        _delegate.setValue(val);
    }

    @Override
    public boolean supportsDefaultValue() {
        return _delegate.supportsDefaultValue();
    }

    @Override
    public void restoreDefaultValue() throws IllegalAccessException, InvocationTargetException {
        _delegate.restoreDefaultValue();
    }

    @Override
    public boolean isDefaultValue() {
        return _delegate.isDefaultValue();
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        return _delegate.getPropertyEditor();
    }
 
    @Override
    public boolean equals(Object property) {
        return _delegate.equals(property);
    }

    @Override
    public int hashCode() {
        return _delegate.hashCode();
    }

    @Override
    public String getHtmlDisplayName() {
        return _delegate.getHtmlDisplayName();
    }

    @Override
    public String getName() {
        return _delegate.getName();
    }

    @Override
    public void setName(String name) {
        _delegate.setName(name);
    }
    
    @Override
    public String getDisplayName() {
        return _delegate.getDisplayName();
    }

    @Override
    public void setDisplayName(String displayName) {
        _delegate.setDisplayName(displayName);
    }

    @Override
    public boolean isExpert() {
        return _delegate.isExpert();
    }

    @Override
    public void setExpert(boolean expert) {
        _delegate.setExpert(expert);
    }

    @Override
    public boolean isHidden() {
        return _delegate.isHidden();
    }

    @Override
    public void setHidden(boolean hidden) {
        _delegate.setHidden(hidden);
    }

    @Override
    public boolean isPreferred() {
        return _delegate.isPreferred();
    }

    @Override
    public void setPreferred(boolean preferred) {
        _delegate.setPreferred(preferred);
    }

    @Override
    public String getShortDescription() {
        return _delegate.getShortDescription();
    }

    @Override
    public void setShortDescription(String text) {
        _delegate.setShortDescription(text);
    }

    @Override
    public void setValue(String attributeName, Object value) {
        // Named attributes are stored on the delegate, so getValue(String) on the proxy or on the
        // delegate sees the same entry.
        _delegate.setValue(attributeName, value);
    }

    @Override
    public Object getValue(String attributeName) {
        return _delegate.getValue(attributeName);
    }

    @Override
    public Enumeration<String> attributeNames() {
        return _delegate.attributeNames();
    }
}
