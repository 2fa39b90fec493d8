/*
 * Feeds a list of attachments to an image strip, reporting their sizes, which one is highlighted
 * and when the strip should redraw. Images are fetched through ImageFactory with a shared
 * callback. When an image arrives, the callback fires imagesChanged so the strip asks for sizes
 * again. Sizes fall back to 100 until getImage has been called at least once.
 */
package com.dalnono.elnero.ui.graph.edit;

import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ui.image.ImageStripModel;

import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.ImageIcon;

public class SummaryImageStripModel implements ImageStripModel {
    private List<Attachment> _atts;
    private PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Index into _atts of the highlighted attachment, or -1 for none.
     */
    private int _selected = -1;
    private MyImageCallback _callback;
    /**
     * Set by the first getImage call; until then getWidth and getHeight skip image loading and
     * report 100.
     */
    private boolean _cached = false;
    
    public void setAttachments(List<Attachment> atts) {
        _atts = atts;
        _callback = new MyImageCallback();
        // Passing null for both old and new values still fires, because PropertyChangeSupport
        // suppresses an event only when equal values are non-null.
        _changeSupport.firePropertyChange("imagesChanged", null, null);
    }
    
    public void setSelected(Attachment att) {
        // indexOf gives -1 for an attachment not in the list, which highlights nothing.
        if(att != null)
            _selected = _atts.indexOf(att);
        else
            _selected = -1;
        
        _changeSupport.firePropertyChange("selectedChanged", null, null);
    }

    @Override
    public int getImageCount() {
        if(_atts != null) {
            return _atts.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public int getWidth(int index) {
        if(_cached) {
            Attachment att = _atts.get(index);
            // When no icon is available, the fallback of 100 is returned; once the factory reports
            // the image ready, imagesChanged prompts the strip to ask again.
            ImageIcon imageIcon = _callback.toIcon(ImageFactory.getDefault().getImage(att, _callback));
            if(imageIcon != null) {
                return imageIcon.getIconWidth();
            }
        }
        
        return 100;
    }

    @Override
    public int getHeight(int index) {
        if(_cached) {
            Attachment att = _atts.get(index);
            ImageIcon imageIcon = _callback.toIcon(ImageFactory.getDefault().getImage(att, _callback));
            if(imageIcon != null) {
                return imageIcon.getIconHeight();
            }
        }
        
        return 100;
    }

    @Override
    public Object getImage(int index) {
        _cached = true;
        // Returns the Attachment itself rather than a loaded image.
        return _atts.get(index);
    }

    @Override
    public boolean isHighlight(int index) {
        return _selected == index;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private class MyImageCallback implements ImageCallback {

        @Override
        public void imageReady(Image image) {
            _changeSupport.firePropertyChange("imagesChanged", null, null);
        }

        /**
         * A failure fires no event, so a failed attachment keeps whatever size the strip last got
         * for it.
         */
        @Override
        public void imageFailed(Exception ex) {
        }

        @Override
        public boolean needAwtThread() {
            return true;
        }
        
    }
}
