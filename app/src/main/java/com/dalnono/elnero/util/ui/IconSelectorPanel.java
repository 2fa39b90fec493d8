/*
 * Lets the user pick an icon either from a list of resource names or from an image file, and
 * switches between the two views with radio buttons over a card layout. List selection, the file
 * chooser's selected-file property and each card switch all pass through setSelectedValueImpl.
 * That method fires a property change and ChangeListener events only when the value changes. A
 * double click on a list cell fires an ActionEvent so a host can react to it. The selected value
 * is always a String, a File or null.
 */
package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.ImageUtilities;

public class IconSelectorPanel extends JPanel implements ActionListener, PropertyChangeListener {

    public static final String PROP_SELECTED_VALUE = "selectedValue";

    private JRadioButton _fileButton;
    private JRadioButton _resourceButton;
    private JPanel _innerPane;

    private final static String RESOURCE = "resource";
    private final static String FILE = "file";

    private JList _list;

    private JFileChooser _chooser;

    private int _iconSize;
    private PreviewPanel _preview;

    /**
     * Current choice: a String from the list, a File from the chooser, or null.
     */
    private Object _selectedValue;

    public IconSelectorPanel(){
        _fileButton = new JRadioButton("Select from file");
        _resourceButton = new JRadioButton("Select from standard icon list");
        _innerPane = new JPanel(new CardLayout());
        _iconSize = 48;
        // Must exist before createFileView below hands it to the chooser as its accessory.
        _preview = new PreviewPanel();

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        JPanel buttonPanel = new JPanel(new GridLayout(2, 0));
        buttonPanel.add(_resourceButton);
        buttonPanel.add(_fileButton);
        
        _innerPane.add(createResourceView(), RESOURCE);
        _innerPane.add(createFileView(), FILE);
        add(buttonPanel, BorderLayout.NORTH);
        add(_innerPane, BorderLayout.CENTER);

        ButtonGroup group = new ButtonGroup();
        group.add(_fileButton);
        group.add(_resourceButton);
        _resourceButton.setSelected(true);
        _fileButton.addActionListener(this);
        _resourceButton.addActionListener(this);

        setPreferredSize(new Dimension(600, 450));

        // Runs last because it reads both _list and _chooser. With the empty list it resolves to
        // null, which equals the initial value, so no event fires.
        checkPanes();
    }

    /**
     * Uses the listenerList inherited from JComponent; fireIconSelected notifies these listeners.
     */
    public void addActionListener(ActionListener listener){
        this.listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener){
        this.listenerList.remove(ActionListener.class, listener);
    }

    public void addChangeListener(ChangeListener listener){
        this.listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener){
        this.listenerList.remove(ChangeListener.class, listener);
    }

    public String[] getAvailableResources(){
        return ((ArrayListModel)_list.getModel()).getData();
    }

    /**
     * JList clears its selection when the model is replaced. If a row was selected, the list
     * listener then resets the selected value to null.
     */
    public void setAvailableResources(String[] resources){
        ArrayListModel model = new ArrayListModel(resources);
        _list.setModel(model);
    }

    public Object getSelectedValue(){
        return _selectedValue;
    }

    /**
     * Shows the card itself because setSelected on a radio button fires no ActionEvent, so
     * checkPanes does not run. The value is pushed into its view before it is recorded. For a
     * File, the chooser's property event may record it first, and the final call then finds no
     * change. Any other type throws IllegalArgumentException before any state changes.
     */
    public void setSelectedValue(Object selectedValue){
        if(selectedValue == null || selectedValue instanceof String){
            _resourceButton.setSelected(true);
            ((CardLayout) _innerPane.getLayout()).show(_innerPane, RESOURCE);
            setSelectedResource((String)selectedValue);
        }
        else if(selectedValue instanceof File){
            _fileButton.setSelected(true);
            ((CardLayout) _innerPane.getLayout()).show(_innerPane, FILE);
            setSelectedFile((File)selectedValue);
        }
        else{
            throw new IllegalArgumentException("Type " + selectedValue.getClass() + " is not a valid selection type.");
        }
        setSelectedValueImpl(selectedValue);
    }

    /**
     * Compares by reference, so an equal String held in a different instance still counts as a
     * change and fires.
     */
    private void setSelectedValueImpl(Object selectedValue){
        if(selectedValue != _selectedValue){
            Object oldValue = _selectedValue;
            _selectedValue = selectedValue;
            fireSelectedValueChanged(oldValue, selectedValue);
        }
    }

    /**
     * firePropertyChange skips old and new values that are equal and non-null, so for two distinct
     * but equal Strings only the ChangeListeners are notified.
     */
    protected void fireSelectedValueChanged(Object oldValue, Object newValue){
        this.firePropertyChange(PROP_SELECTED_VALUE, oldValue, newValue);
        ChangeEvent evt = new ChangeEvent(this);
        ChangeListener[] changeListeners = this.listenerList.getListeners(ChangeListener.class);
        for (ChangeListener l : changeListeners) {
            l.stateChanged(evt);
        }
    }

    /**
     * Sends an ACTION_PERFORMED event with command iconSelected. By then the first click of the
     * double click has already selected the row and recorded the value.
     */
    protected void fireIconSelected(){
        ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "iconSelected");
        ActionListener[] listeners = this.listenerList.getListeners(ActionListener.class);
        for (ActionListener l : listeners) {
            l.actionPerformed(evt);
        }
    }

    /**
     * HORIZONTAL_WRAP with a visible row count of -1 wraps cells at the viewport width, and
     * because there is no horizontal scrollbar the list scrolls only vertically.
     */
    private Component createResourceView() {
        final JList view = new JList(new ArrayListModel(new String[0]));
        view.setCellRenderer(new IconListCellRenderer());
        view.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        view.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        view.setVisibleRowCount(-1);
        view.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2 && view.locationToIndex(e.getPoint()) >= 0){
                    fireIconSelected();
                }
            }
        });
        view.addListSelectionListener(new ListSelectionListener(){
            @Override
            public void valueChanged(ListSelectionEvent e) {
                setSelectedValueImpl(getSelectedResource());
            }
        });
        // _list stays null until this runs, so every method that touches it relies on the
        // constructor having called this.
        _list = view;
        JScrollPane scroller = new JScrollPane(
                                                view,
                                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
                                              );
        scroller.setBorder(BorderFactory.createCompoundBorder(
                                                                BorderFactory.createEmptyBorder(10, 10, 10, 10),
                                                                scroller.getBorder()
                                                             ));
        return scroller;
    }


    /**
     * Hides the chooser's own approve and cancel buttons, leaving confirmation to the host, and
     * routes its property changes to propertyChange.
     */
    private Component createFileView() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setControlButtonsAreShown(false);
        chooser.setAccessory(_preview);
        chooser.addPropertyChangeListener(this);
        _chooser = chooser;
        return chooser;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        checkPanes();
    }

    /**
     * Records the visible card's current choice before showing it. Switching to the file card
     * makes the chooser's File, or null, the selected value, and switching back restores the
     * list's selection.
     */
    private void checkPanes(){
        CardLayout cards = (CardLayout) _innerPane.getLayout();
        if(_resourceButton.isSelected()){
            setSelectedValueImpl(getSelectedResource());
            cards.show(_innerPane, RESOURCE);
        }
        else{
            setSelectedValueImpl(getSelectedFile());
            cards.show(_innerPane, FILE);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())){
            // The new value is null when the chooser's selection is cleared, and the preview then
            // falls back to its default icon.
            _preview.setImageFile((File) evt.getNewValue());
            setSelectedValueImpl(evt.getNewValue());
        }
    }

    protected void setSelectedFile(File file){
        _chooser.setSelectedFile(file);
    }

    protected void setSelectedResource(String resource){
        _list.setSelectedValue(resource, true);
    }

    protected File getSelectedFile(){
        return _chooser.getSelectedFile();
    }

    protected String getSelectedResource(){
        return (String)_list.getSelectedValue();
    }

    public int getIconSize() {
        return _iconSize;
    }

    /**
     * Cells are iconSize plus 5 pixels square, e.g. 48 gives 53 by 53; the preview clip follows
     * but PreviewPanel caps it at 80.
     */
    public void setIconSize(int iconSize) {
        this._iconSize = iconSize;
        _list.setFixedCellHeight(_iconSize + 5);
        _list.setFixedCellWidth(_iconSize + 5);
        _preview.setClipSize(_iconSize);
    }

    /**
     * Read-only model over a String array that keeps no listeners, so the list never learns of
     * changes; new data must be installed as a new model.
     */
    private static class ArrayListModel implements ListModel {
        private String[] _data;

        public ArrayListModel(String[] data) {
            _data = data;
        }

        public String[] getData(){
            return _data;
        }

        @Override
        public int getSize() {
            return _data.length;
        }

        @Override
        public Object getElementAt(int i) {
            return _data[i];
        }

        @Override
        public void addListDataListener(ListDataListener ll) {
        }

        @Override
        public void removeListDataListener(ListDataListener ll) {
        }
    }

    private static class PreviewPanel extends JPanel{
        private JLabel _icon;
        private JCheckBox _preview;
        private File _imageFile;
        private Icon _defaultIcon;
        private int _clipSize = MAX_CLIP;

        private static final int MAX_CLIP = 80;

        public PreviewPanel() {
            _icon = new JLabel();
            _preview = new JCheckBox("Preview");
            _preview.setSelected(true);
            _preview.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    update();
                }
            });
            add(_preview);
            add(_icon);
            setPreferredSize(new Dimension(90, 100));
        }

        public File getImageFile() {
            return _imageFile;
        }

        public void setImageFile(File imageFile) {
            if(imageFile != this._imageFile){
                this._imageFile = imageFile;
                update();
            }
        }

        /**
         * Starts from the default icon and replaces it only when previewing is on and a file is
         * set. An IOException keeps the default, while a file ImageIO cannot decode makes load
         * return null, so the label shows no icon.
         */
        public void update(){
            Icon icon = getDefaultIcon();
            if(_preview.isSelected() && _imageFile != null){
                try {
                    icon = load(_imageFile);
                } catch (IOException e) {
                }
            }
            _icon.setIcon(icon);
        }

        private Icon load(File file) throws IOException{
            Image image = resize(ImageIO.read(file));
            if (image != null) {
                return new ImageIcon(image);
            }else{
                return null;
            }
        }

        /**
         * A clip size of 0 or less keeps the image as read; otherwise the image is clipped to the
         * smaller of the clip size and 80, e.g. 48 stays 48 and 128 becomes 80.
         */
        private Image resize(Image image) {
            if(image == null) return null;
            if (getClipSize() <= 0) {
                return image;
            }else{
                BufferedImage bufferedIcon = ImageUtils.createBufferedImage(image);
                return ImageUtils.smartClip(bufferedIcon, Math.min(MAX_CLIP, getClipSize()));
            }
        }

        private Icon getDefaultIcon(){
            if(_defaultIcon == null){
                 _defaultIcon = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/util/ui/EmptyImage48.png"));
            }
            return _defaultIcon;
        }

        public int getClipSize() {
            return _clipSize;
        }

        public void setClipSize(int clipSize) {
            this._clipSize = clipSize;
        }

        /**
         * Places both children by hand: the check box at x 5 and y half the spare height minus 20,
         * with the icon square just below it. With a height of 100 and a clip of 48, y is (100 -
         * 48) / 2 - 20 = 6.
         */
        @Override
        public void doLayout() {
            Dimension prefSize = _preview.getPreferredSize();
            int size = Math.min(MAX_CLIP, getClipSize());
            int cx = 5;
            int cy = ((getHeight() - size) / 2) - 20;
            _preview.setBounds(cx, cy, (int)prefSize.getWidth(), (int)prefSize.getHeight());
            _icon.setBounds(cx, cy + (int)prefSize.getHeight(), size, size);
        }
    }

    /**
     * Non-static so it can read the panel's icon size. Each value is resolved as a resource name
     * for that size; the cell shows the image with no text, or the text <null> when the value is
     * null or the image cannot be loaded.
     */
    private class IconListCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(value != null){
                String iconPath = ImageUtils.getImageFile(value.toString(), getIconSize());
                Image icon = ImageUtilities.loadImage(iconPath);
                if(icon != null){
                    setIcon(new ImageIcon(icon));
                    setText("");
                }
                else{
                    setIcon(null);
                    setText("<null>");
                }
            }
            else{
                setIcon(null);
                setText("<null>");
            }
            return component;
        }
    }
}
