/*
 * Shows one image in a bordered label clipped to a configurable size, next to a Browse button that
 * replaces it. By default browsing goes through the IconSelector service, which returns either a
 * File, read with ImageIO, or a resource name, loaded by path; otherwise a plain file chooser is
 * used. Every setImage call clears _iconResource, so code that keeps the name must store it again
 * afterwards. _file and _defaultBrowseDir remember the last file picked.
 */
package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.ImageFileFilter;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;

public class ImageBrowserPanel extends JPanel{
    private JLabel _imageLabel;
    private JButton _browseButton;
	private Image _image;
    private String _defaultBrowseDir;
    private EventListenerList _listeners;
    private int _clipSize;
    private File _file;
    private boolean _showIconSelector;
    private String _iconResource;

    public ImageBrowserPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        _clipSize = 48;
        _showIconSelector = true;
        _imageLabel = new JLabel();
        _imageLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.lightGray, 1),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        _browseButton = new JButton("Browse...");
        add(_imageLabel);
        add(Box.createHorizontalStrut(10));
        add(_browseButton);
        _browseButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if(isShowIconSelector()){
                    // Seeds the selector with the resource name first, else the last file, else
                    // the default directory as a File, else null.
                    Object current = null;
                    if(_iconResource != null){
                        current = _iconResource;
                    } else if(_file != null){
                        current = _file;
                    } else if(!StringUtilities.isNullOrEmpty(_defaultBrowseDir)){
                        current = new File(_defaultBrowseDir);
                    }
                    Object selected = IconSelector.getDefault().getIcon(getClipSize(), current);
                    // If the read fails or the format cannot be decoded, the image stays and no
                    // event fires, though loadFile has already moved _file and _defaultBrowseDir.
                    if(selected instanceof File){
                        BufferedImage bufferedImage = loadFile((File)selected);
                        if (bufferedImage != null) {
                            setImage(bufferedImage);
                            fireImageSelected();
                        }
                    }
                    else if(selected instanceof String){
                        String file = (String)selected;
                        // The name is stored after setImage, which clears it. The event fires even
                        // when the resource could not be loaded and the placeholder shows.
                        setImage(ImageUtilities.loadImage(ImageUtils.getImageFile(file, getClipSize())));
                        _iconResource = file;
                        fireImageSelected();
                    }
                }
                else{
                    // browse returns null on cancel and loadFile passes that through, so
                    // cancelling changes nothing.
                    BufferedImage bufferedImage = loadFile(browse(_imageLabel));
	                if(bufferedImage != null) {
		                setImage(bufferedImage);
                        fireImageSelected();
	                }
                }
            }
        });
        setImage(null);
    }

    public void setIconResource(String iconResource){
        // setImage clears the resource, so it is stored afterwards
        setImage(ImageUtilities.loadImage(ImageUtils.getImageFile(iconResource, getClipSize())));
        this._iconResource = iconResource;
    }
    
    public String getIconResource(){
        return _iconResource;
    }

	/**
	 * Stores the clipped copy, so getImage never returns the image passed in; null stores null and
	 * shows the placeholder.
	 */
	public void setImage(Image image){
        _iconResource = null;

        Image resized = resize(image);
        this._image = resized;
        setIcon(resized);
	}

	public Image getImage() {
		return _image;
	}

    /**
     * A null image is replaced by the bundled empty image, and the clip is applied again on top of
     * the one resize already did.
     */
    private void setIcon(Image image){
        if(image == null){
            image = resize(ImageUtilities.loadImage("com/dalnono/elnero/util/ui/EmptyImage48.png"));
        }
        BufferedImage bufferedImage = ImageUtils.createBufferedImage(image);
        Image smartClip = ImageUtils.smartClip(bufferedImage, _clipSize);
        ImageIcon ic = new ImageIcon(smartClip);
        _imageLabel.setIcon(ic);
    }

    private Image resize(Image image) {
        if(image == null) return null;
        if (_clipSize <= 0) {
            return image;
        }else{
            BufferedImage bufferedIcon = ImageUtils.createBufferedImage(image);
            return ImageUtils.smartClip(bufferedIcon, getClipSize());
        }
    }

    /**
     * Records the file and its directory before reading, so both change even when the read fails.
     * An IOException is shown later in a notification and yields null, as does a format ImageIO
     * cannot decode.
     */
    private BufferedImage loadFile(File selected){
        BufferedImage bufferedImage = null;
        if (selected != null) {
            this._file = selected;
            _defaultBrowseDir = selected.getParent();
            try {
                bufferedImage = ImageIO.read(selected);
            } catch (IOException ex) {
                NotifyDescriptor.Exception nde = new NotifyDescriptor.Exception(ex);
                DialogDisplayer.getDefault().notifyLater(nde);
            }
        }
        return bufferedImage;
    }

    private void fireImageSelected(){
        fireActionPerformed(new ActionEvent(this, 0, "imageSelected"));
    }

    private File browse(Component parent){
        JFileChooser fileChooser = new JFileChooser();
        if(_file != null){
            fileChooser.setSelectedFile(_file);
        }
        else if (!StringUtilities.isNullOrEmpty(_defaultBrowseDir)) {
            fileChooser.setCurrentDirectory(new File(_defaultBrowseDir));
        }
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setApproveButtonText("Select icon");
        fileChooser.setApproveButtonMnemonic('s');
        fileChooser.setApproveButtonToolTipText("Select an icon to identify the entity");
        fileChooser.setDialogTitle("Select Icon");
        fileChooser.setFileFilter(new ImageFileFilter());

        final String title = "Select Icon";

        // showDialog takes its second argument as the approve button text, so the button reads
        // Select Icon.
        int retVal = fileChooser.showDialog(parent, title);
        if(retVal == JFileChooser.APPROVE_OPTION){
            return fileChooser.getSelectedFile();
        }
        return null;
    }
	
    /**
     * An IOException propagates before any state changes. On success the file and its directory
     * are recorded and the image is shown without firing an event; an undecodable file shows the
     * placeholder.
     */
    public void setImageFile(File imageFile) throws IOException{
        Image image = null;
        if(imageFile != null){
            final BufferedImage bufferedImage = ImageIO.read(imageFile);
            _defaultBrowseDir = imageFile.getParent();
            _file = imageFile;
            setImage(bufferedImage);
        }
    }

    /**
     * Created on first registration, so fireActionPerformed treats a null list as having no
     * listeners.
     */
    private EventListenerList listeners(){
        if(_listeners == null){
            _listeners = new EventListenerList();
        }
        return _listeners;
    }

    public void addActionListener(ActionListener icl){
        listeners().add(ActionListener.class, icl);
    }

    public void removeActionListener(ActionListener icl){
        listeners().remove(ActionListener.class, icl);
    }

    protected void fireActionPerformed(ActionEvent evt){
        if(null != _listeners){
            ActionListener[] listeners = _listeners.getListeners(ActionListener.class);
            for (ActionListener l : listeners) {
                l.actionPerformed(evt);
            }
        }
    }

    /**
     * @return the _clipSize
     */
    public int getClipSize() {
        return _clipSize;
    }

    /**
     * @param clipSize the _clipSize to set
     */
    public void setClipSize(int clipSize) {
        // Rebuilds only on a real change, working from the stored, already clipped image rather
        // than the source; the resource name is saved around setImage because that call clears it.
        if(clipSize != this._clipSize){
            this._clipSize = clipSize;
            String iconResource = _iconResource;
            setImage(getImage());
            _iconResource = iconResource;
        }
    }

    public File getImageFile() {
        return _file;
    }

    public boolean isShowIconSelector() {
        return _showIconSelector;
    }

    public void setShowIconSelector(boolean showIconSelector) {
        this._showIconSelector = showIconSelector;
    }
}
