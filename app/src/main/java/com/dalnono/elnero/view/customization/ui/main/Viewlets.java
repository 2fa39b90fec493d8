/*
 * Static helpers over viewlet collections: find one by name, copy a collection, and pick the
 * viewlet a view names as active.
 */
package com.dalnono.elnero.view.customization.ui.main;

import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.Viewlet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

/**
 * Utility class for looking up and cloning viewlets.
 */
public class Viewlets
{
    public static Viewlet get(Collection<Viewlet> viewlets, String name)
    {
        // Linear scan returning the first exact name match, or null if there is none, including
        // when name is null.
        for(Viewlet viewlet : viewlets)
        {
            if(viewlet.getName().equals(name))
                return viewlet;
        }
        return null;
    }

    public static Set<Viewlet> clone(Collection<Viewlet> viewlets)
    {
        // Collecting into a HashSet means copies whose equals is true, as same-named ViewletImpl
        // instances are, end up as one element.
        Set<Viewlet> clones = new HashSet<Viewlet>();
        try
        {            
            for(Viewlet viewlet : viewlets)
            {
                Viewlet clone = (Viewlet) viewlet.clone();
                clones.add(clone);
            }
        }
        catch(CloneNotSupportedException ex)
        {
            // The exception ends the loop, so the set returned holds only the copies made before
            // the failure.
            Exceptions.printStackTrace(ex);
        }
        return clones;
    }

    public static Viewlet getActive(CustomizableView view, Collection<Viewlet> viewlets)
    {
        return get(viewlets, view.getActiveViewlet());
    }
}
