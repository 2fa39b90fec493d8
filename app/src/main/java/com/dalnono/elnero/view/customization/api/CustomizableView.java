/*
 * Declares a view with an ID and a named active viewlet that can be set or reloaded, plus
 * ChangeListener registration.
 */
package com.dalnono.elnero.view.customization.api;

import javax.swing.event.ChangeListener;

public interface CustomizableView
{
    String getCustomizableViewID();
    String getActiveViewlet();
    void setActiveViewlet(String viewlet);
    void reloadActiveViewlet();
    void addViewletListener(ChangeListener listener);
    void removeViewletListener(ChangeListener listener);
}
