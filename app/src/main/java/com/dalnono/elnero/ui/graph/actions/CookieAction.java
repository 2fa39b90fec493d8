/*
 * A generic base for system actions that work on one cookie type found in the lookup of the
 * activated TopComponent. The action listens to the window registry. On each activation change it
 * moves its lookup listener from the old window's result to the new one, so the enabled state
 * follows both window switches and cookies that appear or vanish in the active window.
 * actionPerformed reads the cookie again when it is called and calls performAction only when one
 * is present.
 */
package com.dalnono.elnero.ui.graph.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public abstract class CookieAction<T> extends SystemAction implements PropertyChangeListener {
    /**
     * A single listener instance, so the same object can be removed from the old lookup result
     * before being added to the new one.
     */
    private final CookieAction<T>.CookieLookupListener _cookieLookupListener = new CookieLookupListener();
    private TopComponent.Registry _topComponents;
    private Class<T> _cookieClass;
    /**
     * The lookup result of the activated window being tracked; null when none is tracked, which
     * includes the time from construction to the first activation event.
     */
    private Lookup.Result<T> _lookupResult;

    public CookieAction(Class<T> cookieClass) {
        this(TopComponent.getRegistry(), cookieClass);
    }
    
    public CookieAction(TopComponent.Registry topComponents, Class<T> cookieClass) {
        _topComponents = topComponents;
        _cookieClass = cookieClass;
        // Registers inside the constructor, so the registry holds a reference to this action from
        // the moment it is created.
        _topComponents.addPropertyChangeListener(this);
        // Sets the first enabled state but adds no lookup listener, so cookie changes in the
        // window that is active at construction are not tracked until another activation event.
        checkEnabled(_topComponents.getActivated());
    }
    
    protected abstract void performAction(T cookie);

    private void checkEnabled(TopComponent active) {
        this.setEnabled(getCookie(active) != null);
    }

    private T getCookie(TopComponent active) {
        if (active != null) {
            return active.getLookup().lookup(_cookieClass);
        }
        return null;
    }

    protected T getCookie() {
        return getCookie(_topComponents.getActivated());
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        if (TopComponent.Registry.PROP_ACTIVATED.equals(evt.getPropertyName())) {
            TopComponent newTC = (TopComponent) evt.getNewValue();
            
            // Detaches from the previous window first, so its cookie changes can no longer toggle
            // this action.
            if (_lookupResult != null) {
                _lookupResult.removeLookupListener(_cookieLookupListener);
                _lookupResult = null;
            }
            if (newTC != null) {
                _lookupResult = newTC.getLookup().lookupResult(_cookieClass);
                _lookupResult.addLookupListener(_cookieLookupListener);
            }
            // Checked here as well as by the listener, so the state matches the new window right
            // away.
            checkEnabled(newTC);
        }
    }

    public void actionPerformed(ActionEvent e) {
        TopComponent active = _topComponents.getActivated();
        T cookie = getCookie(active);
        // The cookie may be gone since the enabled state was last set, so it is checked again
        // here.
        if(cookie != null){
            performAction(cookie);
        }
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    private class CookieLookupListener implements LookupListener {
        public void resultChanged(LookupEvent ev) {
            checkEnabled(_topComponents.getActivated());
        }
    }
}
