/*
 * Swing panel that shows one tab per registry category, each with a wrapping list of icons drawn
 * at the current IconSize, plus a read-only field showing the selected name and a Manage button.
 * setIconRegistry rebuilds all tabs and lists, and _lists ties each tab title to its list so the
 * selection can be read from the current tab. The cell renderer loads images lazily: it shows a
 * placeholder, asks the registry for the image with a callback, and the callback stores the image
 * and repaints. setIconRegistry must be called before selecting icons, because selection queries
 * the registry.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ui.IconManager;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListDataListener;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public class IconSelectorPanel extends JPanel {
    public static final String PROP_SELECTED_VALUE = "selectedValue";
    
    private final static Color ICON_LIST_BACKGROUND = UIManager.getLookAndFeelDefaults().getColor("7-white");
    
    private final JTabbedPane _tabbedPane = new JTabbedPane();
    /**
     * Keyed by the category title as the registry gives it; cleared and refilled by updateIcons.
     */
    private final Map<String, JList> _lists = new HashMap<>();

    private final JLabel _nameLabel = new LabelWithBackground("Name");
    private final JTextField _nameField = new JTextField();
    private final JButton _manageButton = new JButton("Manage");
    /**
     * Stays MASSIVE until setIconSize is called; it also picks the placeholder image size.
     */
    private IconSize _iconSize = IconSize.MASSIVE;
    private IconRegistry _iconRegistry;
    
    public IconSelectorPanel() {
        // Manage opens the icon manager with the current selection, then rebuilds the lists and
        // selects the icon it returns, or the previous one if it returns nothing.
        _manageButton.addActionListener(e -> {
            final Optional<RegistryIcon> icon = IconManager.getDefault().show(getSelectedIcon());
            try {
                // The wait cursor covers the rebuild and is hidden in finally, even if the rebuild
                // throws.
                WindowUtil.showWaitCursor();
                // The selection has to be read before updateIcons, because that call discards the
                // current lists.
                final RegistryIcon selected = getSelectedIcon();
                updateIcons();
                setSelectedIcon(icon.orElse(selected));
            } finally {
                WindowUtil.hideWaitCursor();
            }
        });
        
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        _nameField.setEditable(false);
        _nameField.setColumns(30);

        JPanel namePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 0);
        namePanel.add(_nameLabel, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.insets = new Insets(6, 0, 6, 6);
        namePanel.add(_nameField, gridBagConstraints);        
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // An empty filler with weightx 1 takes the spare width, so the label and field keep their
        // natural size at the left.
        gridBagConstraints.weightx = 1;
        namePanel.add(new JPanel(), gridBagConstraints);

        JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        eastPanel.add(_manageButton);

        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(namePanel, BorderLayout.CENTER);
        southPanel.add(eastPanel, BorderLayout.EAST);
        southPanel.setBorder(new MatteBorder(1, 0, 0, 0, UIManager.getLookAndFeelDefaults().getColor("darculaMod.borderColor")));

        
        JPanel tabPanel = new JPanel(new BorderLayout());
        tabPanel.add(_tabbedPane, BorderLayout.CENTER);
        tabPanel.add(southPanel, BorderLayout.SOUTH);
        
        add(tabPanel, BorderLayout.CENTER);
        
        setPreferredSize(new Dimension(600, 450));
    }
    
    /**
     * Replaces every tab and list, so any earlier selection is lost.
     */
    public void setIconRegistry(IconRegistry iconRegistry) {
        _iconRegistry = iconRegistry;
        this.updateIcons();
    }
    
     /**
      * Returns the title of the selected tab, or null when there are no tabs.
      */
     private String getSelectedCategory() {
        String category = null;
        int index = _tabbedPane.getSelectedIndex();
        if(index >= 0 && index < _tabbedPane.getTabCount()) {
            category = _tabbedPane.getTitleAt(index);
        }
        
        return category;
    }
 
     /**
      * Tabs are matched case-insensitively; an unknown category leaves the current tab selected.
      */
     public void setSelectedCategory(String category) {
         int index = getTabIndex(category);
         if(index != -1) {
             _tabbedPane.setSelectedIndex(index);
         }
     }
     
    private void addResourceView(String category, List<ListIcon> icons) {
        // Fixed snapshot of the icons; the model never notifies listeners, so the contents change
        // only when updateIcons rebuilds the list.
        ArrayListModel model = new ArrayListModel(icons.toArray(new ListIcon[icons.size()]));

        JList view = new JList(model);
        view.setCellRenderer(new IconListCellRenderer());
        
        view.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        view.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // With HORIZONTAL_WRAP, a row count of -1 fits as many cells per row as the width allows.
        view.setVisibleRowCount(-1);
        
        // Once the selection settles, the name field shows the selected icon's name, or empty when
        // nothing is selected.
        view.addListSelectionListener(e -> {
            if(!e.getValueIsAdjusting()) {
                RegistryIcon icon = this.getSelectedIcon();
                _nameField.setText(icon == null ? "" : icon.getName());
            }
        }); 
        
        _lists.put(category, view);
        
        // With no horizontal scrollbar, the list wraps to the viewport width.
        JScrollPane pane = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setBackground(new JPanel().getBackground());   
        pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), pane.getBorder()));
        _tabbedPane.add(category, pane);
    }
  
    /**
     * An icon the registry does not know, or a null icon, is replaced by General/Phrase if the
     * registry can resolve it; the matching tab is then shown and the item selected.
     */
    protected void setSelectedIcon(RegistryIcon icon) {
        if(icon != null && !_iconRegistry.existsCaseInsensitive(icon.getCategory(), icon.getName())) {
            icon = null;
        }
        
        if(icon == null) {
            Optional<RegistryIcon> fallbackIcon = _iconRegistry.findRegistryIcon(new VirtualIcon("General", "Phrase"));
            if (fallbackIcon.isPresent()) {
                icon = fallbackIcon.get();
            }
        }
        
        if(icon != null) {           
            String category = icon.getCategory();
            this.setSelectedCategory(category);

            // The tab was found case-insensitively but this lookup is exact, so a category that
            // differs only in case switches tabs without selecting an item.
            JList list = _lists.get(category);
            if(list != null) {
                // A new wrapper still selects the right item, because ListIcon equality depends
                // only on the wrapped RegistryIcon.
                ListIcon item = new ListIcon(icon);
                list.setSelectedValue(item, false);
            }
        }
    }
    
    /**
     * Returns the first tab whose title equals the given one ignoring case, or -1.
     */
    private int getTabIndex(String title) {
        for(int i = 0; i < _tabbedPane.getTabCount(); i++) {
            if(_tabbedPane.getTitleAt(i).equalsIgnoreCase(title)) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Returns null when no tab is selected or the current tab's list has no selection.
     */
    protected RegistryIcon getSelectedIcon() {
        int selectedTabIndex = _tabbedPane.getSelectedIndex();
        if(selectedTabIndex < 0) {
            return null;
        }
        
        String category = getSelectedCategory();
        JList list = _lists.get(category);
        ListIcon listIcon = (ListIcon)list.getSelectedValue();
        return listIcon == null ? null : listIcon.getIcon();
    }
    
    public IconSize getIconSize() {
        return _iconSize;
    }
    
    /**
     * Sets a fixed cell of the icon size plus 5 pixels, e.g. 37x37 when getSize() is 32; this
     * affects only lists that already exist.
     */
    public void setIconSize(IconSize iconSize) {
        _iconSize = iconSize;
        for(JList list : _lists.values()) {
            list.setFixedCellHeight(iconSize.getSize() + 5);
            list.setFixedCellWidth(iconSize.getSize() + 5);
        }
    }

    /**
     * Tabs are added in the order of getSortedCategories, with one list per category.
     */
    private void updateIcons() {
        _lists.clear();
        _tabbedPane.removeAll();
        _iconRegistry.getSortedCategories().forEach(category -> {
            List<ListIcon> icons = _iconRegistry.getIcons(category).stream().map(ListIcon::new).collect(Collectors.toList());
            addResourceView(category, icons);
        });
    }

    private class IconListCellRenderer extends DefaultListCellRenderer {
        /**
         * Clears the text so each cell shows only its image, and gives selected cells
         * ICON_LIST_BACKGROUND.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(isSelected) {
                setBackground(ICON_LIST_BACKGROUND);
            }
            
            setText("");
            if (value != null) {
                final ListIcon icon = (ListIcon) value;
                Image image = icon.getImage();
                // The placeholder is stored before the image is requested, so later repaints of
                // the same cell do not request it again.
                if (image == null) {
                    Image emptyImage = this.loadEmptyImage();
                    icon.setImage(emptyImage);
                    _iconRegistry.loadImage(icon.getIcon(), getIconSize(), new ListImageCallback(icon, list));
                }
                setIcon(new ImageIcon(icon.getImage()));
            }
            else {
                Image emptyImage = this.loadEmptyImage();
                setIcon(new ImageIcon(emptyImage));                    
            }
            return c;
        }

        private Image loadEmptyImage() {
            // Builds the placeholder resource name from the current size, e.g. EmptyImage32.png
            // when getSize() is 32.
            return ImageUtilities.loadImage("com/dalnono/elnero/util/ui/EmptyImage" + _iconSize.getSize() + ".png");
        }
    }    
    


    /**
     * Read-only ListModel over a fixed array; listener registration does nothing.
     */
    private static class ArrayListModel implements ListModel {
        private final ListIcon[] _data;
        
        public ArrayListModel(ListIcon[] data) {
            _data = data;
        }
        
        public ListIcon[] getData() {
            return _data;
        }

        @Override
        public int getSize() {
            return _data.length;
        }

        @Override
        public Object getElementAt(int index) {
            return _data[index];
        }

        @Override
        public void addListDataListener(ListDataListener l) {
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
        }
        
    }
    
    /**
     * Wraps a RegistryIcon together with its cached image; toString gives the icon name.
     */
    private static class ListIcon {
        private final RegistryIcon icon;
        private Image image;
        
        public ListIcon(RegistryIcon icon) { this.icon = icon; }
        public RegistryIcon getIcon() { return icon; }
        public Image getImage() { return image; }
        public void setImage(Image image) { this.image = image; }
        @Override
        public String toString() { return icon.getName(); }

        /**
         * Hash and equality use only the wrapped icon, so a cached image never affects matching.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 83 * hash + Objects.hashCode(this.icon);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ListIcon other = (ListIcon) obj;
            return Objects.equals(this.icon, other.icon);
        }                
    }
    
    /**
     * Links one image request to the cell item and list that need it.
     */
    private static class ListImageCallback implements ImageCallback {
        private final ListIcon icon;
        private final JList list;
        public ListImageCallback(ListIcon icon, JList list) { this.icon = icon; this.list = list; }

        /**
         * Replaces the placeholder and repaints the whole list so the cell shows the loaded image.
         */
        @Override
        public void imageReady(Image image) { 
            icon.setImage(image);
            list.repaint(); 
        }

        /**
         * The error is reported and the placeholder stays in the cell.
         */
        @Override
        public void imageFailed(Exception ex) {
            Exceptions.printStackTrace(ex);
        }        
    }
}
