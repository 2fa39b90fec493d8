package com.dalnono.elnero.view.customization.api;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;

/**
 * This interface defines an object whose values can be customized. customizable
 * objects are often accessed in a view specific context.
 *
 */
public interface Customizable<T>
{
    String getName();
    String getDisplayName();
    String getDescription();
    boolean isViewSupported(String viewID);
    Class getValueType();


    void setDefault(T t);
    Object getValue(T t);
    void setValue(T t, Object value);
    
    
    /**
     * Uses the display name as the string form, so list and combo box renderers show it without a
     * custom renderer.
     */
    static abstract class AbstractCustomizable<T> implements Customizable<T> {
        @Override
        public String toString() {
            return getDisplayName();
        }
    }
    
    
    /**
     * Node and edge customizables differ only in the yFiles graph element type their values are
     * read from and written to.
     */
    static abstract class Nodes extends AbstractCustomizable<Y> { }
    static abstract class Edges extends AbstractCustomizable<H> { } 
}
