/*
 * Provides a shared service that sets a machine's favorite flag, saves the machine to the
 * repository and notifies listeners. getDefault prefers an implementation registered in the global
 * Lookup, creates a plain instance otherwise, and caches the result.
 */
package com.dalnono.elnero.automation.favs;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class MachineFavorites {
    public final static String PROP_FAVORITES_CHANGED = "machines.favorites";
    public static MachineFavorites _default;

    private final PropertyChangeSupport _changeSupport;
    
    public static synchronized MachineFavorites getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(MachineFavorites.class);
            if(_default == null){
                _default = new MachineFavorites();
            }
        }
        return _default;
    }
    
    public MachineFavorites(){
        _changeSupport = new PropertyChangeSupport(this);
    }
    
    public void setFavorite(MachineDescriptor machine, boolean favorite){
        // Nothing is saved or fired when the flag already matches, so listeners only hear about
        // real changes.
        if(machine.isFavorite() != favorite){
            machine.setFavorite(favorite);
            try {
                MachineRepository.getDefault().update(machine);
            } catch (IOException ex) {
                // A failed save is only logged; the flag on the descriptor stays changed and
                // listeners are still notified.
                Exceptions.printStackTrace(ex);
            }
            // Both values are null, which PropertyChangeSupport still delivers, so listeners must
            // re-read favorites rather than use the event values.
            _changeSupport.firePropertyChange(PROP_FAVORITES_CHANGED, null, null);
        }
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener){
        _changeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener){
        _changeSupport.removePropertyChangeListener(listener);
    }
}
