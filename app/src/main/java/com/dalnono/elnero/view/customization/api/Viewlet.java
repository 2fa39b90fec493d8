/*
 * Declares a named, cloneable, comparable view element with an icon, a read-only flag, toolbar and
 * menu placement flags, and a list of bindings.
 */
package com.dalnono.elnero.view.customization.api;

import java.util.List;

public interface Viewlet extends Cloneable, Comparable<Viewlet> {
    
    /**
     * The name has no setter here, unlike the icon and the flags.
     */
    public String getName();
    public String getIcon();
    public boolean isReadOnly();
    public boolean isInToolbar();
    public boolean isInMenu();
    
    public void setIcon(String icon);
    public void setReadOnly(boolean readOnly);
    public void setInToolbar(boolean inToolbar);
    public void setInMenu(boolean inMenu);
    
    public List<Binding> getBindings();
    
    public boolean hasSimilarBindings(Viewlet anotherViewlet);
    
    public Object clone() throws CloneNotSupportedException;
    
}
