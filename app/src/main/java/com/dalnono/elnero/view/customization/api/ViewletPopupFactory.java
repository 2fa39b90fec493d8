/*
 * Supplies a popup Action for a CustomizableView from whichever factory is registered in the
 * NetBeans global Lookup, or from a built-in fallback.
 */
package com.dalnono.elnero.view.customization.api;

import javax.swing.Action;

import org.openide.util.Lookup;

 public abstract class ViewletPopupFactory {
    
    protected ViewletPopupFactory() {
    }
    
    /**
     * The lookup runs again on every call; nothing is cached in this class.
     */
    public static ViewletPopupFactory getDefault() {
        ViewletPopupFactory ret = Lookup.getDefault().lookup(ViewletPopupFactory.class);
        // With no registered factory, the fallback is used, so create may return null and callers
        // must handle that.
        if (ret == null) {
            ret = new TrivialViewletPopupFactory();
        }
        return ret;
    }

    public abstract Action create(CustomizableView view);
    
    private static class TrivialViewletPopupFactory extends ViewletPopupFactory {
        @Override
        public Action create(CustomizableView view) {
            return null;
        }        
    }   
 }
