/*
 * Panel that shows an image given as an Image, a URL or a String in a label at its top. Image
 * objects are shown at once. URLs, and strings starting with "http", are downloaded on a
 * background thread, and the result is posted back to the Swing event thread; other strings are
 * shown as text. Only the most recently started download may update the label, so a newer setImage
 * call supersedes a pending one.
 */
package com.dalnono.elnero.util.ui;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

public class ImageViewControl extends JPanel
{
    private Object _image;
    private JLabel _icon;
    /**
     * Thread of the latest download. Each setImage clears it before any new download starts, so
     * results from older threads are discarded.
     */
    private Thread _download;

    public ImageViewControl()
    {
        super(new BorderLayout());
        
        _icon = new JLabel("");
        add(_icon, BorderLayout.NORTH);
    }

    public Object getImage()
    {
        return _image;
    }

    public void setImage(Object image)
    {
        // null clears the label. Unsupported types throw IllegalArgumentException before any state
        // changes.
        if(image == null || isSupported(image))
        {
            _image = image;
            _download = null;
            if(_image == null)
            {
                _icon.setText("");
                _icon.setIcon(null);
            }
            else if(_image instanceof Image)
            {
                setImage((Image) _image);
            }
            else if(_image instanceof URL)
            {
                setImageURL((URL) _image);
            }
            else if(_image instanceof String)
            {
                String text = (String) _image;
                if(text.startsWith("http"))
                    setImageURL(text);
                else
                    setImageResource(text);
            }
        }
        else
        {
            throw new IllegalArgumentException("Unsupported image type: " + image.getClass());
        }
    }
    
    private void setImage(Image image)
    {
        _icon.setText("");
        _icon.setIcon(new ImageIcon(image));
    }
    
    public boolean isSupported(Object image)
    {
        return image instanceof Image || 
               image instanceof URL || 
               image instanceof String;
    }

    private void setImageURL(final URL url)
    {
        _icon.setText("Downloading... please wait...");
        _icon.setIcon(null);
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                BufferedImage image = null;
                IOException ioe = null;
                // Try the download up to three times before reporting the error
                int tries = 3;
                while(tries > 0)
                {
                    try
                    {
                        image = ImageIO.read(url);
                        ioe = null;
                        break;
                    }
                    catch(IOException ex)
                    {
                        ioe = ex;
                        tries--;
                    }
                }
                // ImageIO.read returns null without throwing when no reader handles the format, so
                // that case is turned into an error too.
                if(image == null && ioe == null)
                    ioe = new IOException("Unsupported image format: " + url);
                handleDownloadedImage(image, ioe);
            }
        });
        _download = t;
        t.start();
    }
    
    private void handleDownloadedImage(final Image image, final IOException error)
    {
        // Captured on the download thread and then compared with _download on the event thread. If
        // setImage ran in between, this result is dropped.
        final Thread caller = Thread.currentThread();
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if(caller != _download)
                    return;
                if(error == null)
                {
                    _icon.setText("");
                    _icon.setIcon(new ImageIcon(image));
                }
                else
                {
                    _icon.setText(error.getMessage());
                    _icon.setIcon(null);
                }
            }
        });
    }
    
    private void setImageURL(String url)
    {
        try
        {
            setImageURL(new URL(url));
        }
        catch(MalformedURLException ex)
        {
            // A malformed URL is reported, no download starts, and the label keeps its previous
            // content.
            Exceptions.printStackTrace(ex);
        }
    }    
    
    private void setImageResource(String resource)
    {
        _icon.setText(resource);
        _icon.setIcon(null);
    }
}
