/*
 * Presents an Image-valued property as a file chooser limited to image files. The sheet sees a
 * File value, kept in _lastFile. The decoded Image is written straight into the data source by
 * updateImage, which also refreshes the size text and thumbnail icon shown in the row.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.propertygrid.PropertyDescriptorProperty;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageFileFilter;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

class ImageFileProperty extends PropertyDescriptorProperty {
    /**
     * Last file chosen in the sheet. It is not derived from the stored image, so it starts as null
     * even when an image exists.
     */
    private File _lastFile;

    public ImageFileProperty(DisplayDescriptor dd, DataSource dataSource) {
        super(File.class, dd, dataSource);
        
        setValue("canEditAsText", Boolean.FALSE);
        setValue("filter", new ImageFileFilter());
        // Writes the current image back unchanged so that the display text and icon reflect it
        // from the start.
        updateImage((Image) getDataSource().getValue(dd));
    }

    @Override
    public Object getValue() throws IllegalAccessException, InvocationTargetException {
        return _lastFile;
    }

    @Override
    public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        _lastFile = (File) val;
        if(_lastFile != null) {
            if(!_lastFile.isDirectory()) {
                try {
                    updateImage(loadImage(_lastFile));
                } catch (IOException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
        }
        else {
            updateImage(null);
        }
    }

    private void updateImage(Image image) {
        getDataSource().setValue(getPropertyDescriptor(), image);
        String display;
        Icon valueIcon;
        if(image == null) {
            display = "(none)";
            valueIcon = new ImageIcon();
        }
        else {
            // For a 640 by 480 image the row shows (640x480), next to a tiny resized thumbnail.
            display = "(" + image.getWidth(null) + "x" + image.getHeight(null) + ")";
            valueIcon = new ImageIcon(ImageUtils.smartSize(ImageUtils.createBufferedImage(image), IconSize.TINY.getSize()));
        }
        setValue("htmlDisplayValue", display);
        setValue("valueIcon", valueIcon);
    }

    private BufferedImage loadImage(File file) throws IOException {
        return ImageIO.read(file);
    }
    
    
}
