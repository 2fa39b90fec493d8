/*
 * Shows a framed preview of a registry icon beside a Browse button and reports the user's picks to
 * action listeners. Pressing the button passes the clip size and current icon to IconSelector. A
 * non-null result is stored through setIcon, which loads its image at the clip size, and then an
 * "imageSelected" event is fired. setIconResource and setClipSize also go through setIcon, so the
 * preview is always rebuilt from _icon and _clipSize, with a placeholder whenever no image is
 * available.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.openide.util.ImageUtilities;

public class ImageBrowserPanel extends JPanel {
    private final JLabel _imageLabel;
    private final JButton _browseButton;
    private EventListenerList _listeners;
    /**
     * Sets both the size images load at and which placeholder is used; it is already MASSIVE when
     * the constructor's setImage(null) runs.
     */
    private IconSize _clipSize = IconSize.MASSIVE;
    private RegistryIcon _icon;
    
    public ImageBrowserPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        _imageLabel = new JLabel();
        _imageLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.lightGray, 1),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        _browseButton = new JButton("Browse...");
        add(_imageLabel);
        add(Box.createHorizontalStrut(10));
        add(_browseButton);
        _browseButton.addActionListener((ActionEvent e) -> {
            RegistryIcon icon = IconSelector.getDefault().getIcon(getClipSize(), _icon);
            // A null result leaves the current icon unchanged and fires no event.
            if (icon != null) {
                setIcon(icon);
                fireImageSelected();
            }
        });
        setImage(null);
    }

    public void setIconResource(VirtualIcon icon) {
        // A VirtualIcon with no registry match becomes null, which clears the icon and shows the
        // placeholder.
        RegistryIcon regIcon = IconRegistry.getDefault().findRegistryIcon(icon).orElse(null);
        setIcon(regIcon);
    }
    
    public RegistryIcon getIconResource() {
        return _icon;
    }
    
    private void setIcon(RegistryIcon icon) {
        _icon = icon;
        // A null icon and an empty load result both give a null image, which sends setImage down
        // the placeholder path.
        Image img = _icon == null ? null : IconRegistry.getDefault().loadImage(_icon, getClipSize()).orElse(null);
        setImage(img);
    }

    private void setImage(Image image) {
        if (image == null) {
            // A null clip size counts as 0, so it takes the 48px branch, where resize returns the
            // placeholder unscaled.
            int size = _clipSize == null ? 0 : _clipSize.getSize();
            if (size == 16 || size == 24) {
                image = ImageUtilities.loadImage("com/dalnono/elnero/util/ui/EmptyImage" + _clipSize.getSize() + ".png");
            }
            else {
                // other sizes: scale the 48px placeholder to the clip size
                image = resize(ImageUtilities.loadImage("com/dalnono/elnero/util/ui/EmptyImage48.png"));
            }
        }

        BufferedImage bi = ImageUtils.createBufferedImage(image);
        // Whatever the clip size, the displayed image is finally clipped to the MASSIVE size.
        bi = ImageUtils.smartClip(bi, IconSize.MASSIVE.getSize());
        _imageLabel.setIcon(new ImageIcon(bi));
    }
    
    private Image resize(Image image) {
        if(image == null) {
            return null;
        }
        else if(_clipSize == null) {
            return image;
        }
        else {
            BufferedImage bi = ImageUtils.createBufferedImage(image);
            return ImageUtils.smartClip(bi, _clipSize.getSize());
        }
    }
    
    private void fireImageSelected() {
        // Listeners receive event id 0 with the command "imageSelected".
        fireActionPerformed(new ActionEvent(this, 0, "imageSelected"));
    }
    
    /**
     * The list is created on the first add or remove, so fireActionPerformed does nothing before
     * then.
     */
    private EventListenerList listeners() {
        if (_listeners == null) {
            _listeners = new EventListenerList();
        }
        return _listeners;
    }

    public void addActionListener(ActionListener listener) {
        listeners().add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listeners().remove(ActionListener.class, listener);
    }

    protected void fireActionPerformed(ActionEvent e) {
        if (_listeners != null) {
            for (ActionListener l : _listeners.getListeners(ActionListener.class)) {
                l.actionPerformed(e);
            }
        }
    }

    public IconSize getClipSize() {
        return _clipSize;
    }

    public void setClipSize(IconSize clipSize) {
        // Compares by reference. Passing the same size skips the reload, while a new size re-runs
        // setIcon so the current icon reloads at that size.
        if(clipSize != _clipSize) {
            _clipSize = clipSize;
            setIcon(_icon);
        }
    }
}
