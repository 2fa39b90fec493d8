/*
 * Swing row for one tree-list item: it lays out an expand button, an icon, a name, a single-line
 * and a wrapped multi-line description, and a toolbar in a GridBagLayout. Fonts, colors, the icon
 * choice and background and border painting are delegated to a TreeListItemRenderer. Child
 * components are added lazily, on the first update() that finds the panel added and visible or
 * marked expanding. addNotify, removeNotify, setVisible and the deflating and expanding setters
 * all go through update(), which attaches the property and mouse listeners only while the panel is
 * shown and idle and detaches them otherwise. Hover state comes from a toolkit-wide mouse listener
 * plus enter/exit listeners, and it drives repainting and the renderer's colors.
 */
package com.dalnono.elnero.util.ui.treelist;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.ctxmenu.WindowPopupManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class TreeListItemPanel extends AbstractTreeListItemPanel {
    private final TreeListItem _item;
    private ExpandButton2 _expandButton;
    private final JLabel _icon;
    private final JLabel _nameLabel;
    private final JLabel _descriptionLabel;
    private final JTextArea _descriptionTextArea;
    private final TreeListItemToolbar _toolbar;
    /**
     * Non-null exactly while the listeners are attached; addListeners and removeListeners set and
     * clear all three listener fields together and use this one as the flag.
     */
    private UpdateComponentsListener _updateComponentsListener;
    private AWTEventListener _globalEnterExitListener;
    /**
     * While either transitional flag is set, update() keeps the listeners detached; _isExpanding
     * also lets initialization happen before the panel is visible and forces hover off in the
     * global mouse handler.
     */
    private boolean _isDeflating = false;
    private boolean _isExpanding = false;
    private boolean _isHovered = false;
    /**
     * Mirrors addNotify/removeNotify, so update() only treats the panel as visible while it is in
     * a displayable hierarchy.
     */
    private boolean _isAdded = false;
    /**
     * Set once by initialize(); children are added a single time and after that only refreshed.
     */
    private boolean _isInitialized = false;
    private EnterExitListener _enterExitListener;
    private final TreeListItemRenderer _renderer;
    
    public TreeListItemPanel(TreeListItem item) {
        this(item, new DefaultTreeListItemRenderer());
    }
    public TreeListItemPanel(TreeListItem item, TreeListItemRenderer renderer) {
        // Only creates the child components; they are configured and added to the layout later, in
        // initialize(), on the first update() that needs them.
        super(new GridBagLayout(), true);
        
        _icon = new JLabel();
        _nameLabel = new JLabel();
        _descriptionLabel = new JLabel();
        _descriptionTextArea = new DescriptionTextArea();
        _toolbar = new TreeListItemToolbar();
        
        _item = item;
        _renderer = renderer;
    }
    
    TreeListItem getTreeListItem() {
        return _item;
    }
    
    @Override
    public boolean isDeflating() {
        return _isDeflating;
    }
    
    @Override
    public void setDeflating(boolean deflating) {
        // The equality check skips update() when the value does not change, so repeated sets do
        // not repeat the listener bookkeeping.
        if(_isDeflating != deflating) {
            _isDeflating = deflating;
            update();
        }
    }
    
    public boolean isExpanding() {
        return _isExpanding;
    }
    
    public void setExpanding(boolean expanding) {
        if(_isExpanding != expanding) {
            _isExpanding = expanding;
            update();
        }
    }
    
    public boolean isSelected() {
        return _item.isSelected();
    }
    
    public boolean isLeaf() {
        // Rechecked on every call from the current child list, not cached.
        return _item.getChildren().isEmpty();
    }
    
    /**
     * Decides, in order, whether to initialize, whether listeners should be on, and whether to
     * refresh. Example: a panel added while expanding initializes and refreshes but keeps its
     * listeners off; once expanding ends and it is visible, addListeners returns true and the
     * components refresh again to pick up changes made while no listener was attached.
     */
    private void update() {
        boolean updateComponents = false;
        boolean visible = _isAdded && isVisible();
        
        if((_isExpanding || visible) && !_isInitialized) {
            initialize();
            updateComponents = true;
        }
        
        if(visible && !_isExpanding && !_isDeflating) {
            // Refresh only when the listeners are freshly attached, since property changes made
            // while they were detached were missed; if initialize() just ran, the listeners were
            // necessarily detached, so this still yields true.
            updateComponents = addListeners();
        }
        else {
            // Does nothing when the listeners are already detached, so hidden, removed, expanding
            // and deflating panels all end up here.
            removeListeners();
        }
        
        if(updateComponents) {
            updateComponents();
        }
    }
    
    private void initialize() {
        _isInitialized = true;
        setOpaque(false);
        // Default padding is 3/4/1/2 (top, left, bottom, right). A leaf gets 4/4/4/2 when it has a
        // default action, or 4/4/3/2 when its non-null name starts with the machineset. prefix.
        Border border = new EmptyBorder(3, 4, 1, 2);
        if (isLeaf()) {
            if (_item.getDefaultAction() != null) {
                border = new EmptyBorder(4, 4, 4, 2);
            } else if ((_item.getName() != null) && _item.getName().startsWith("machineset.")) {
                border = new EmptyBorder(4, 4, 3, 2);
            }
        }
        setBorder(border);
        
        addComponents();
    }

    private void addComponents() {
        GridBagConstraints gridBagConstraints;
        
        // Columns: 0 holds the expand button, 1 the icon, 2 the name and description stack in rows
        // 0 to 2, and 3 the toolbar; the button, icon and toolbar each span rows 0 and 1.
        _expandButton = new ExpandButton2(new ExpandAction());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        add(_expandButton, gridBagConstraints);
        
        _icon.setBorder(new EmptyBorder(0, 2, 0, 2));
        // When the renderer declines the icon, it is cleared rather than hidden, so only the 2+2
        // pixel border keeps the column's width.
        _icon.setIcon(_renderer.displayIcon(_item) ? _item.getIcon() : null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        add(_icon, gridBagConstraints);
        
        // A null font from the renderer leaves the label's default font in place.
        Font font = _renderer.getDisplayNameFont(_item);
        if (font != null) {
            _nameLabel.setFont(font);
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        // weightx 1 gives column 2 all the extra width, which pushes the toolbar in column 3 to
        // the right edge.
        gridBagConstraints.weightx = 1.0D;
        add(_nameLabel, gridBagConstraints);
        
        Font descriptionFont = _renderer.getDescriptionFont(_item);
        if (descriptionFont != null) {
            _descriptionLabel.setFont(descriptionFont);
        }
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 1.0D;
        add(_descriptionLabel, gridBagConstraints);
        
        _descriptionTextArea.setEditable(false);
        _descriptionTextArea.setLineWrap(true);
        _descriptionTextArea.setWrapStyleWord(true);
        _descriptionTextArea.setMargin(new Insets(0, 0, 0, 0));
        _descriptionTextArea.setOpaque(false);
        _descriptionTextArea.setFont(descriptionFont);
        _descriptionTextArea.setForeground(Color.GRAY);
        _descriptionTextArea.setFocusable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        add(_descriptionTextArea, gridBagConstraints);
        
        _toolbar.setOpaque(false);
        _toolbar.setLayout(new BoxLayout(_toolbar, BoxLayout.X_AXIS));
        _toolbar.setBorder(new EmptyBorder(0, 2, 0, 0));
        // Toolbar actions are read only here, at initialization; later refreshes update text and
        // colors but never rebuild these buttons.
        _toolbar.setActions(_item.getToolbarActions());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        add(_toolbar, gridBagConstraints);
    }
    
    private void updateExpandButton() {
        _expandButton.setExpanded(_item.isExpanded());
        // Visibility follows the current child count, so the button appears or disappears as
        // children are added or removed.
        _expandButton.setVisible(!_item.getChildren().isEmpty());
    }
    
    /**
     * Both description views get the text on every refresh, and the settings plus the item's
     * mayShowDescription decide which of them, if any, is visible. Example: with single-line
     * descriptions on and a non-empty description, the label shows and the text area stays hidden;
     * a null or empty description hides both whatever the settings are.
     */
    private void updateComponents() {
        TreeListSettings treeListSettings = TreeListSettings.getInstance();
        
        updateExpandButton();
        
        String description = _item.getDescription();
        boolean validDescription = !StringUtilities.isNullOrEmpty(description);
        Color descriptionColor = _renderer.getDescriptionFgColor(_item, _item.isSelected(), _isHovered);
        
        boolean isSingleLineDescription = (validDescription
                && treeListSettings.isShowSingleLineDescriptions()
                && _item.mayShowDescription());
        _descriptionLabel.setText(validDescription ? description : "");
        _descriptionLabel.setForeground(descriptionColor);
        _descriptionLabel.setVisible(isSingleLineDescription);
        _descriptionLabel.setToolTipText(description);
        
        boolean isMultiLineDescription = (validDescription
                && treeListSettings.isShowMultiLineDescriptions()
                && _item.mayShowDescription());
        _descriptionTextArea.setText(validDescription ? description : "");
        _descriptionTextArea.setForeground(descriptionColor);
        _descriptionTextArea.setVisible(isMultiLineDescription);
        _descriptionTextArea.setToolTipText(description);
        
        _nameLabel.setText(_item.getDisplayName());
        // getForeground() is overridden to ask the renderer, so the name color reflects selection
        // and hover as of this refresh.
        _nameLabel.setForeground(getForeground());
        _nameLabel.setToolTipText(description);
        
        // Row span for the name label: 0 when neither description view is visible, 1 when either
        // one is.
        int gridHeight = (!(isSingleLineDescription || isMultiLineDescription)) ? 0 : 1;
        ConstraintUtils.setGridHeight(this, _nameLabel, gridHeight);
        
        setToolTipText(description);
        
        repaint();
    }
    
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        _nameLabel.addMouseListener(l);
        _descriptionLabel.addMouseListener(l);
        _descriptionTextArea.addMouseListener(l);
        super.addMouseListener(l);
    }
    
    @Override
    public synchronized void removeMouseListener(MouseListener l) {
        _nameLabel.removeMouseListener(l);
        _descriptionLabel.removeMouseListener(l);
        _descriptionTextArea.removeMouseListener(l);
        super.removeMouseListener(l);
    }
    
    @Override
    public void addNotify() {
        // super.addNotify runs first, so the panel is displayable before update() decides whether
        // to initialize it and attach listeners.
        super.addNotify();
        _isAdded = true;
        update();
    }
    
    @Override
    public void removeNotify() {
        // Clearing _isAdded makes update() detach every listener, including the toolkit-wide one,
        // which would otherwise keep receiving events for this panel.
        super.removeNotify();
        _isAdded = false;
        update();
    }
    
    @Override
    public void setVisible(boolean visible) {
        // A visibility change re-runs update(), so hiding a row detaches its listeners and showing
        // it may trigger the lazy initialization.
        super.setVisible(visible);
        update();
    }
    
    private boolean addListeners() {
        // All three listeners are attached together; false means they were already in place.
        if(_updateComponentsListener == null) {
            _updateComponentsListener = new UpdateComponentsListener();
            _item.addPropertyChangeListener(_updateComponentsListener);
            TreeListSettings.getInstance().addPropertyChangeListener(_updateComponentsListener);

            _globalEnterExitListener = new EnterExitMouseHandler();
            // Registered on the default toolkit for mouse events across the application, so hover
            // is recomputed from any enter, exit or click, not just from those delivered to this
            // panel.
            Toolkit.getDefaultToolkit().addAWTEventListener(_globalEnterExitListener, AWTEvent.MOUSE_EVENT_MASK);

            _enterExitListener = new EnterExitListener();
            // Goes through the overridden addMouseListener, so the name and description components
            // get the enter/exit listener too.
            addMouseListener(_enterExitListener);
            return true;
        }
        return false;
    }
    
    private void removeListeners() {
        if(_updateComponentsListener != null) {
            _item.removePropertyChangeListener(_updateComponentsListener);
            TreeListSettings.getInstance().removePropertyChangeListener(_updateComponentsListener);
            _updateComponentsListener = null;

            Toolkit.getDefaultToolkit().removeAWTEventListener(_globalEnterExitListener);
            _globalEnterExitListener = null;

            removeMouseListener(_enterExitListener);
            _enterExitListener = null;
        }
    }
    
    private class UpdateComponentsListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Changes to the children or to the expanded state only affect the expand button; any
            // other property change refreshes every component.
            if ("childAdded".equals(evt.getPropertyName()) || "childRemoved".equals(evt.getPropertyName()) ||  "expandedChanged".equals(evt.getPropertyName())) { 
                updateExpandButton();
            }
            else {
                updateComponents();
            }
        }        
    }

    @Override
    public Color getForeground() {
        // The null check covers calls made before the constructor assigns _item, such as calls
        // from a superclass constructor; a null color from the renderer falls back to the
        // inherited foreground.
        Color c = null;
        if (_item != null) {
            c = _renderer.getDisplayNameFgColor(_item, _item.isSelected(), _isHovered);
        }
        return c != null ? c : super.getForeground();
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        // Antialiasing is switched on only for the renderer's background and border painting, and
        // it is reset afterwards so later painting with this Graphics is unaffected.
        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        _renderer.paintBackground(_item, g2D, getWidth(), getHeight(), _isHovered);
        _renderer.paintBorder(_item, g2D, getWidth(), getHeight(), _isHovered);
        
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    
    class ExpandAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only flips the model's flag; the button's look is refreshed separately by
            // updateExpandButton.
            _item.setExpanded(!_item.isExpanded());
        }
    }
    
    private void setHovered(boolean hovered) {
        // Repaints only on an actual change, so the renderer can apply its hover colors.
        if (_isHovered != hovered) {
            _isHovered = hovered;
            repaint();
        }
    }
    
    private class EnterExitMouseHandler implements AWTEventListener {
        @Override       
        public void eventDispatched(AWTEvent e) {
            if (e instanceof MouseEvent) {
                MouseEvent m = (MouseEvent)e;
                // Each enter, exit or click event is tested against this panel's on-screen
                // rectangle, built from its size and screen origin, using the point from
                // WindowPopupManager.adjustMouseEventLocation. Example: a 200x30 panel with its
                // origin at screen (100, 50) is hovered for (150, 60) but not for (150, 90).
                if (m.getID() == MouseEvent.MOUSE_ENTERED
                        || m.getID() == MouseEvent.MOUSE_EXITED
                        || m.getID() == MouseEvent.MOUSE_CLICKED) {
                    Point p = WindowPopupManager.adjustMouseEventLocation(m);
                    Rectangle bounds = TreeListItemPanel.this.getBounds();
                    Point location = new Point(0, 0);
                    SwingUtilities.convertPointToScreen(location, TreeListItemPanel.this);
                    bounds.setLocation(location);
                    setHovered(!_isExpanding && bounds.contains(p));
                }
            }
        }        
    }
    
    private class EnterExitListener extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent e) {
            setHovered(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setHovered(false);
        }
    }
    
    /**
     * Read-only text area for wrapped descriptions; overriding scrollRectToVisible as a no-op
     * stops text or caret updates inside it from scrolling an enclosing viewport.
     */
    private class DescriptionTextArea extends JTextArea {
        public DescriptionTextArea() {
            // Remove all keyboard actions
            InputMap im = getInputMap();
            im.clear();
            ActionMap am = getActionMap();
            am.clear();
        }
        
        @Override
        public void scrollRectToVisible(Rectangle aRect) {
            // Intentionally do nothing
        }
    }
    
    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }
}
