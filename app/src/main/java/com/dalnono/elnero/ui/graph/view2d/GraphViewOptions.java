/*
 * Holds the background image for graph views in a lazily created singleton and tells property
 * change listeners when the image changes. The image is chosen from the current license mode on
 * first request. From then on a license change listener reloads it and fires PROP_BACKGROUND, so
 * views listening here can repaint with the new image.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.ChangeEvent;

import org.openide.util.ImageUtilities;

public class GraphViewOptions
{
    public static final String PROP_BACKGROUND = "background";
    private static GraphViewOptions _default;
    private PropertyChangeSupport _pcs;
    private Image _background;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized GraphViewOptions getDefault()
    {
        if(_default == null)
            _default = new GraphViewOptions();
        return _default;
    }
    
    /**
     * The change support is created with the first listener; until then firePropertyChange does
     * nothing.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        if(_pcs == null)
            _pcs = new PropertyChangeSupport(this);
        _pcs.addPropertyChangeListener(pcl);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        if(_pcs != null)
            _pcs.removePropertyChangeListener(pcl);
    }
    
    protected void firePropertyChange(String name, Object old, Object nue)
    {
        if(_pcs != null)
            _pcs.firePropertyChange(name, old, nue);
    }

    /**
     * The first call loads the image and registers the license listener; later calls return the
     * cached image, which the listener keeps current.
     */
    public Image getBackground()
    {
        if(_background == null)
        {
            loadBackground();
            LicenseManager.getDefault().addChangeListener((ChangeEvent ev) -> {
                loadBackground();
            });
        }
        
        
        return _background;
    }
    
    private void loadBackground() 
    {
        LicenseMode licenseMode = LicenseManager.getDefault().getLicenseMode(false);
        String filename;
        // A licensed or XL mode gets Background.jpg. Otherwise, id mode chooses by whether
        // commercial use is allowed, the OS-specific mode gets its own file, and anything else
        // gets the CE file. For example, an id-mode user without commercial rights gets
        // BackgroundCE.jpg.
        if( !licenseMode.hasLicense() && !licenseMode.isXlMode() ) {    
            if(licenseMode.isElneroIdMode()) 
            {   
                if(ElneroIdProductRestrictions.allowCommercial(licenseMode)) {
                    filename = "Background.jpg";
                } else {          
                    filename = "BackgroundCE.jpg";
                }
            }
            else if(licenseMode.isKaliOs())
            {
                // Kali specific background 
                filename = "BackgroundKali.jpg";
            }
            else
            {          
                filename = "BackgroundCE.jpg";
            }
        }
        else
        {
            filename = "Background.jpg";
        }
        
        Image oldBackground = _background;
        // Resolved relative to this package; the true argument asks ImageUtilities for a localized
        // variant.
        _background = ImageUtilities.loadImage("com/dalnono/elnero/ui/graph/view2d/"+filename, true);
        // PropertyChangeSupport sends no event when the old and new images are equal and non-null.
        firePropertyChange(PROP_BACKGROUND, oldBackground, _background);
    }
}
