/*
 * Supplies a JToolBar for a CustomizableView from whichever factory is registered in the NetBeans
 * global Lookup, or from a built-in fallback.
 */
package com.dalnono.elnero.view.customization.api;

import javax.swing.JToolBar;

import org.openide.util.Lookup;

 public abstract class ViewletToolbarFactory {

    protected ViewletToolbarFactory() {
    }
    
    /**
     * The lookup runs again on every call; nothing is cached in this class.
     */
    public static ViewletToolbarFactory getDefault() {
        ViewletToolbarFactory ret = Lookup.getDefault().lookup(ViewletToolbarFactory.class);
        // With no registered factory, the fallback is used, so create may return null and callers
        // must handle that.
        if (ret == null) {
            ret = new TrivialViewletToolbarFactory();
        }
        return ret;
    }

    public abstract JToolBar create(CustomizableView view);    

    private static class TrivialViewletToolbarFactory extends ViewletToolbarFactory {
        @Override
        public JToolBar create(CustomizableView view) {
            return null;
        }        
    }
}
