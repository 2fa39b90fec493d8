/*
 * Lets the user pick a thumbnail for an item: either the entity type image, or one of its
 * attachments shown as a wrapping strip of image cells. After construction, setAttachments fills
 * the list and picks the starting radio button, and getThumbnailAttachment reads the choice back,
 * with null meaning the type image. Listeners keep the two radio buttons and the list selection in
 * step. Cell images come from ImageFactory with a callback that repaints the list when a pending
 * image arrives, and a cell shows "Loading..." until then.
 */
package com.dalnono.elnero.ui.graph.edit;

import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.NbBundle;

public class ThumbnailSelectPanel extends JPanel {
    /**
     * Target icon height in pixels; each cell is four pixels taller, and taller images are fetched
     * again at this height.
     */
    private int _height;
    private JList _imageList;
    private JRadioButton _useAttachmentRadioButton;
    private JRadioButton _useEntityTypeImageRadioButton;
    private ButtonGroup buttonGroup1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    
    public ThumbnailSelectPanel() {
        _height = 48;
        
        initComponents();
    }

    /**
     * atts must not be null, since toArray is called on it; the initial selection is made before
     * the listeners below are added, so it does not trigger them.
     */
    public void setAttachments(List<Attachment> atts, Attachment thumb){
        _imageList.setCellRenderer(new IconListCellRenderer());
        _imageList.setFixedCellHeight(_height+4);
        // With HORIZONTAL_WRAP, a non-positive row count makes the list wrap cells to fill the
        // viewport width instead of a fixed five rows.
        _imageList.setVisibleRowCount(-1);        
        _imageList.setListData(atts.toArray());
        
        if(thumb != null){
            _useAttachmentRadioButton.setSelected(true);
            _imageList.setSelectedValue(thumb, true);
        }else{
            _useEntityTypeImageRadioButton.setSelected(true);
        }
        
        _imageList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // The index is -1 when the selection is cleared, for example by the type-image
                // radio button, so clearing does not switch the radio back.
                if(_imageList.getSelectedIndex() >= 0){
                    _useAttachmentRadioButton.setSelected(true);
                }
            }
        });
        
        _useEntityTypeImageRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _imageList.clearSelection();
            }
        });
        
        _useAttachmentRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With an empty list, index 0 is out of range and nothing gets selected, so
                // getThumbnailAttachment then returns null.
                if(_imageList.getSelectedValue() == null){
                    _imageList.setSelectedIndex(0);
                }
            }
        });
    }
    
    /**
     * Returns null both when the type image is chosen and when the attachment button is on but no
     * list item is selected.
     */
    public Attachment getThumbnailAttachment(){
        if(_useEntityTypeImageRadioButton.isSelected()){
            return null;
        }else{
            return (Attachment) _imageList.getSelectedValue();
        }
    }
    
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        _imageList = new JList<>();
        jPanel2 = new JPanel();
        _useEntityTypeImageRadioButton = new JRadioButton();
        _useAttachmentRadioButton = new JRadioButton();

        setLayout(new BorderLayout());

        jScrollPane1.setPreferredSize(new Dimension(600, 300));

        // This one-entry model only holds until setAttachments replaces the data with setListData.
        _imageList.setModel(new AbstractListModel() {
            String[] strings = { "Items" };
            @Override
            public int getSize() { return strings.length; }
            @Override
            public Object getElementAt(int i) { return strings[i]; }
        });
        _imageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _imageList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        _imageList.setVisibleRowCount(5);
        jScrollPane1.setViewportView(_imageList);

        jPanel1.add(jScrollPane1);

        add(jPanel1, BorderLayout.CENTER);

        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));

        buttonGroup1.add(_useEntityTypeImageRadioButton);
        _useEntityTypeImageRadioButton.setText(NbBundle.getMessage(ThumbnailSelectPanel.class, "ThumbnailSelectPanel._useEntityTypeImageRadioButton.text")); // NOI18N
        jPanel2.add(_useEntityTypeImageRadioButton);

        buttonGroup1.add(_useAttachmentRadioButton);
        _useAttachmentRadioButton.setText(NbBundle.getMessage(ThumbnailSelectPanel.class, "ThumbnailSelectPanel._useAttachmentRadioButton.text")); // NOI18N
        jPanel2.add(_useAttachmentRadioButton);

        add(jPanel2, BorderLayout.NORTH);
    }
    
    /**
     * Requests the image at _height pixels tall, passing -1 as the width argument, and converts
     * the result through the callback.
     */
    private ImageIcon getScaledImageIcon(Object image){
        ImageStripCallback callback = new ImageStripCallback(image);
        return callback.toIcon(ImageFactory.getDefault().getImage(image, -1, _height, callback));
    }
    
    private class IconListCellRenderer extends DefaultListCellRenderer{
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // DefaultListCellRenderer returns itself, so the setIcon and setText calls below on
            // this renderer configure c.
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            Attachment att = (Attachment) value;
            
            ImageStripCallback callback = new ImageStripCallback(att);
            // The icon is null while the image is still loading; the callback repaints the list
            // once the image arrives, and that repaint runs this renderer again.
            ImageIcon icon = callback.toIcon(ImageFactory.getDefault().getImage(att, callback));
            if (icon != null) {
                // With _height 48, a 120-pixel-tall attachment is fetched again at 48 pixels so it
                // fits the 52-pixel cell.
                if(icon.getIconHeight() > _height){
                    icon = getScaledImageIcon(att);
                }
            }
            
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.lightGray));
            setIcon(icon);
            setText(icon != null ? "" : "Loading...");

            return c;
        }
    }
    
    private class ImageStripCallback implements ImageCallback {
        /**
         * The attachment whose image is awaited, kept so that an oversized result can be requested
         * again at the scaled height.
         */
        private final Object _key;

        public ImageStripCallback(Object key) {
            _key = key;
        }

        @Override
        public void imageReady(Image image) {
            ImageIcon icon = toIcon(image);
            // The scaled icon computed here is not stored; the repaint makes the renderer fetch
            // the image again for the cell.
            if(icon.getIconHeight() > _height){
                    icon = getScaledImageIcon(_key);
            }
            if(icon != null){
                _imageList.repaint();
            }
        }

        @Override
        public void imageFailed(Exception ex) {
        }

        @Override
        public boolean needAwtThread() {
            return true;
        }
    }
}
