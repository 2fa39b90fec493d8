/*
 * Shows a tree as a flat, single-column GridBagLayout of item panels, one for each entry of the
 * root item's getAsList, indented by depth, with the root panel hidden first and a stretching
 * filler last. Component indices are also selection indices. A DefaultListSelectionModel is driven
 * by mouse clicks and by the arrow, page, home and end keys, and TreeItemSelectionListener copies
 * its state into each item's selected flag. syncSelection copies item state back into the model
 * after panels are inserted or removed. Changes on the root item arrive as property change events
 * on the Swing event thread and are applied through expand, inflate and slide animators. Panels
 * and listeners are created in addNotify and torn down in removeNotify, so the panel stays empty
 * until it is displayable.
 */
package com.dalnono.elnero.util.ui.treelist;

import com.dalnono.elnero.util.ui.ctxmenu.ChildlessTreeListItem;
import com.dalnono.elnero.util.ui.search.SearchRunItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TreeListPanel extends JPanel implements Scrollable
{
    /**
     * Pixels moved for each unit scroll step, such as a click on a scroll bar arrow, in either
     * orientation.
     */
    private static final int SCROLL_UNIT = 16;
    
    private final TreeListItem _rootItem;
    private final TreeListComponentFactory _factory;
    /**
     * Indices here are container component indices, so 0 is the hidden root panel and the last
     * index belongs to the filler.
     */
    private final DefaultListSelectionModel _selectionModel = new DefaultListSelectionModel();
    private TreeListListener _treeListListener;
    private InputListener _inputListener;
    private MouseListener _itemInputListener;
    private TreeItemSelectionListener _treeItemSelectionListener;
    /**
     * Anchor for shift-range selection. It is set by plain and control clicks, and by key moves
     * without shift, and stays -1 until the first selection.
     */
    private int _dragFirstIndex = -1;
    /**
     * End of the latest shift extension from the anchor, or -1 when none has been made since the
     * anchor moved. This lets control+shift replace its own previous range instead of piling up
     * ranges.
     */
    private int _dragLastIndex = -1;
    /**
     * True while syncSelection rebuilds the model, so TreeItemSelectionListener does not write the
     * model back into the items.
     */
    private boolean _syncingSelection = false;
    private TreeListItemListener _treeListItemListener;
    /**
     * When true, the preferred height is at least the parent's height, so the filler reaches the
     * bottom of the viewport.
     */
    private boolean _stretchHeightToViewport = true;
    private boolean _scrollableTracksViewportHeight = false;
    private int _indentSize = 10;
    
    public TreeListPanel(TreeListItem rootItem)
    {
        this(rootItem, null);
    }
    
    public TreeListPanel(TreeListItem rootItem, TreeListItemListener itemListener)
    {
        this(rootItem, new DefaultTreeListComponentFactory(), itemListener);
    }
    
    public TreeListPanel(TreeListItem rootItem, TreeListComponentFactory factory, TreeListItemListener itemListener)
    {
        super(new GridBagLayout(), true);
        _rootItem = rootItem;
        _factory = factory;
        _itemInputListener = new ItemInputListener();
        _treeListItemListener = itemListener;
        _selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // The arrow and page keys are bound to an action that does nothing, which claims them in
        // this panel's focused input map. Ancestor bindings, such as a scroll pane's scrolling
        // actions, then do not also fire. KeyListeners run before key bindings, so
        // InputListener.keyPressed still receives these keys.
        InputMap im = getInputMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "Arrow.up");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "Arrow.down");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "PageUp");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "PageDown");

        AbstractAction doNothing = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        };
        
        ActionMap am = getActionMap();
        am.put("Arrow.up", doNothing);
        am.put("Arrow.down", doNothing);
        am.put("PageUp", doNothing);
        am.put("PageDown", doNothing);
    }
    
    public void setStretchHeightToViewport(boolean stretch)
    {
        _stretchHeightToViewport = stretch;
    }
    
    public void setItemIndentSize(int indentSize)
    {
        _indentSize = indentSize;
    }

    @Override
    public Color getBackground()
    {
        // The color is read from the look and feel defaults on every call rather than from a
        // stored background, and addFiller copies it to the placeholder.
        return UIManager.getLookAndFeelDefaults().getColor("run-bg-color");
    }
    
    @Override
    public void addNotify()
    {
        // The full list is built once here. After that, root changes reach the panels one at a
        // time through TreeListListener.
        super.addNotify();
        
        _inputListener = new InputListener();
        addMouseListener(_inputListener);
        addKeyListener(_inputListener);
        addFocusListener(_inputListener);
        
        addAllItems();
        _treeListListener = new TreeListListener();
        _rootItem.addPropertyChangeListener(_treeListListener);
        
        _treeItemSelectionListener = new TreeItemSelectionListener();
        _selectionModel.addListSelectionListener(_treeItemSelectionListener);
    }
    
    @Override
    public void removeNotify()
    {
        super.removeNotify();
        
        // Everything created in addNotify is released, so showing the panel again rebuilds it from
        // the root item's current list.
        removeAllItems();
        removeMouseListener(_inputListener);
        removeKeyListener(_inputListener);
        removeFocusListener(_inputListener);
        _inputListener = null;
        
        _rootItem.removePropertyChangeListener(_treeListListener);
        _treeListListener = null;
        
        _selectionModel.removeListSelectionListener(_treeItemSelectionListener);
        _treeItemSelectionListener = null;
    }
    
    void removeAllItems()
    {
        // Item mouse listeners are removed before removeAll, which also drops the filler, so
        // addAllItems starts from an empty container.
        removeItemInputListeners();
        removeAll();
    }
    
    TreeListItem getRootItem()
    {
        return _rootItem;
    }
    
    void addAllItems()
    {
        // Rebuilding always ends with the filler, keeping it as the last component; isValidIndex
        // and keyPressed depend on that.
        removeAllItems();
        addItems(_rootItem.getAsList());
        addFiller();
    }
    
    void addItems(List<TreeListItem> items)
    {
        // y counts only panels actually added, so the first one added, the root, starts hidden, as
        // does any item reported invisible. Hidden panels still take a component index, which
        // keeps indices aligned with the selection model.
        int y = 0;
        for(TreeListItem item : items)
        {
            // Items wrapping a SearchRunItem get no panel and no component index.
            if(item instanceof ChildlessTreeListItem && ((ChildlessTreeListItem)item).getDelegate() instanceof SearchRunItem)
                continue;
            
            GridBagConstraints constraints = createContraints(item);
            AbstractTreeListItemPanel itemPanel = _factory.getComponent(item);
            addItemInputListeners(itemPanel);
            if(y == 0 || !item.isVisible())
            {
                itemPanel.setVisible(false);
            }
            add(itemPanel, constraints);
            y++;
        }
    }
    
    /*
     * Adds a placeholder panel at the bottom that takes up the extra vertical space,
     * so that the items keep their preferred height.
     */
    void addFiller()
    {
        GridBagConstraints constraints = createDefaultConstraints();
        constraints.weighty = 1.0;

        JPanel placeholder = new JPanel();
        placeholder.setBackground(getBackground());
        // A zero preferred size means the filler adds no height to the preferred size; it only
        // absorbs height beyond the items.
        placeholder.setPreferredSize(new Dimension(0, 0));
        add(placeholder, constraints);
    }
    
    private GridBagConstraints createContraints(TreeListItem item)
    {
        GridBagConstraints constraints = createDefaultConstraints();
        // The left inset grows by _indentSize per level below depth 1. With the default of 10, an
        // item at depth 3 gets 20 pixels and one at depth 1 gets none.
        constraints.insets.left = (item.getDepth() -1) * _indentSize;
        return constraints;
    }
    
    private GridBagConstraints createDefaultConstraints()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        // RELATIVE puts each added component in the row below the previous one, so container order
        // equals row order.
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.fill = GridBagConstraints.BOTH; // make the item use all available width
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        return constraints;
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        if(_stretchHeightToViewport)
        {
            // getParent must be non-null here. Inside a scroll pane the parent is the viewport, so
            // a short list still fills the visible height.
            int height = getParent().getHeight();
            size.height = Math.max(height, size.height);
        }
        return size;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return SCROLL_UNIT;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // One block step is the visible extent less 10 pixels, so a 300-pixel-high view pages by
        // 290 and keeps a 10-pixel overlap.
        return (orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width) - 10;
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        // The width always follows the viewport, so items stretch to the visible width and no
        // horizontal scrolling occurs.
        return true;
    }

    public void setScrollableTracksViewportHeight(boolean scrollableTracksViewportHeight)
    {
        _scrollableTracksViewportHeight = scrollableTracksViewportHeight;
    }
    
    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        // Defaults to false, which lets the panel grow taller than the viewport and scroll
        // vertically.
        return _scrollableTracksViewportHeight;
    }
    
    private void addItemInputListeners(JPanel itemPanel)
    {
        itemPanel.addMouseListener(_itemInputListener);
    }
    
    private void removeItemInputListeners()
    {
        for(Component component : getComponents())
        {
            // Only TreeListItemPanel children are visited; the filler never gets an item listener.
            if(component instanceof TreeListItemPanel)
            {
                removeItemInputListeners((TreeListItemPanel) component);
            }
        }
    }
    
    private void removeItemInputListeners(TreeListItemPanel itemPanel)
    {
        itemPanel.removeMouseListener(_itemInputListener);
    }
    
    /**
     * Returns the panel's position among all children, counting the hidden root. A panel that is
     * not a child yields getComponentCount(), which isValidIndex rejects, and null yields -1.
     */
    public int getItemPanelIndex(TreeListItemPanel panel)
    {
        if(panel == null)
            return -1;
        
        int index = 0;
        for(Component c : getComponents())
        {
            if(panel.equals(c))
            {
                break;
            }
            index++;
        }
        return index;
    }
    
    private int getIndex(Component component)
    {
        TreeListItemPanel treeListItemPanel = getTreeListItemPanel(component);
        return getItemPanelIndex(treeListItemPanel);
    }
    
    /**
     * Climbs from a clicked subcomponent up the parent chain to its enclosing item panel, or
     * returns null if there is none.
     */
    private TreeListItemPanel getTreeListItemPanel(Component component)
    {
        while(component != null && !(component instanceof TreeListItemPanel))
        {
            component = component.getParent();
        }
        return (TreeListItemPanel) component;
    }
    
    private boolean isValidIndex(int index)
    {
        // Accepts 0 through count-2, because the last component is the filler and never counts as
        // an item.
        return index >= 0 && index < getComponentCount()-1;
    }
    
    /**
     * Offers the click to the external item listener first. The item is null when the source lies
     * outside any item panel, and a true result skips the default selection and menu handling.
     */
    private boolean handle(MouseEvent e)
    {
        boolean handled = false;
        if(_treeListItemListener != null)
        {
            TreeListItemPanel treeListItemPanel = getTreeListItemPanel((Component) e.getSource());
            TreeListItem item = treeListItemPanel != null ? treeListItemPanel.getTreeListItem() : null;
            handled = _treeListItemListener.onClicked(item, e);
        }
        return handled;
    }
    
    
    /**
     * Mouse handling for item panels, attached to each one as it is created or inserted.
     */
    private class ItemInputListener extends MouseAdapter
    {
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if(!handle(e))
            {
                // The popup trigger is checked on both press and release because platforms raise
                // it on different ones.
                if(e.isPopupTrigger())
                {
                    showMenu(e);
                }
            }
        }
        
        @Override
        public void mousePressed(MouseEvent e)
        {
            if(!handle(e))
            {
                if(e.isPopupTrigger())
                {
                    showMenu(e);
                }
                else if(e.getButton() == MouseEvent.BUTTON1)
                {
                    select(e);
                }
            }
        }
        
        private void select(MouseEvent e)
        {
            // select the item
            int index = getIndex((Component) e.getSource());
            // Focus is requested after selecting so the arrow keys then reach
            // InputListener.keyPressed.
            if(isValidIndex(index))
            {
                updateSelection(index, e);
            }

            // focus
            if(!TreeListPanel.this.hasFocus())
            {
                TreeListPanel.this.requestFocus();
            }
        }
        
        private void showMenu(MouseEvent e)
        {
            int index = getIndex((Component) e.getSource());
            if(isValidIndex(index))
            {
                // Right-clicking an unselected item makes it the only selection; on an already
                // selected item, the whole multi-selection is kept for the menu.
                if(!_selectionModel.isSelectedIndex(index))
                {
                    _selectionModel.setSelectionInterval(index, index);
                }
                // setSelectionInterval fires outside an adjusting block, so
                // TreeItemSelectionListener has already marked the items and getSelectedItems can
                // read their flags.
                List<TreeListItem> selected = getSelectedItems();
                JPopupMenu popup = TreeListMenuFactory.createPopup(selected);
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        /**
         * Collects selected items in tree-list order from the items' own flags rather than from
         * the selection model.
         */
        private List<TreeListItem> getSelectedItems()
        {
            List<TreeListItem> items = _rootItem.getAsList();
            List<TreeListItem> selected = new ArrayList<TreeListItem>();
            for(TreeListItem item : items)
            {
                if(item.isSelected())
                {
                    selected.add(item);
                }
            }
            return selected;
        }
    }
    
    
    /**
     * Example with anchor 3: control+shift on 6 adds 3..6 and records 6, then control+shift on 4
     * removes 3..6 and adds 3..4, leaving other ranges alone. Shift alone replaces everything with
     * anchor..index. With no anchor yet, shift only adds the index, which becomes the anchor.
     */
    protected void updateSelection(int index, InputEvent e)
    {
        ListSelectionModel sm = _selectionModel;

        if (index != -1)
        {
            // Adjusting brackets the remove and add steps, so TreeItemSelectionListener acts once,
            // on the final state, when it is reset below.
            sm.setValueIsAdjusting(true);

            if(e.isShiftDown())
            {
                if (e.isControlDown())
                {
                    if(_dragFirstIndex == -1)
                    {
                        sm.addSelectionInterval(index, index);
                    }
                    else if(_dragLastIndex == -1)
                    {
                        sm.addSelectionInterval(_dragFirstIndex, index);
                    }
                    else
                    {
                        sm.removeSelectionInterval(_dragFirstIndex, _dragLastIndex);
                        sm.addSelectionInterval(_dragFirstIndex, index);
                    }
                }
                else if(_dragFirstIndex == -1)
                {
                    sm.addSelectionInterval(index, index);
                }
                else
                {
                    sm.setSelectionInterval(_dragFirstIndex, index);
                }

                if(_dragFirstIndex == -1)
                {
                    _dragFirstIndex = index;
                    _dragLastIndex = -1;
                }
                else
                {
                    _dragLastIndex = index;
                }
            }
            else
            {
                if(e.isControlDown())
                {
                    if(sm.isSelectedIndex(index))
                    {
                        sm.removeSelectionInterval(index, index);
                    }
                    else
                    {
                        sm.addSelectionInterval(index, index);
                    }
                }
                else
                {
                    sm.setSelectionInterval(index, index);
                }

                // Plain and control selections move the anchor and clear the extension end, so the
                // next shift action ranges from here.
                _dragFirstIndex = index;
                _dragLastIndex = -1;
            }

            sm.setValueIsAdjusting(false);
        }
        else
        {
            // An index of -1 clears the selection without touching the anchor.
            sm.clearSelection();
        }
    }
    
    /*
     * syncs the selection model with the actual items' state
     */
    private void syncSelection()
    {
        _syncingSelection = true;
        _selectionModel.setValueIsAdjusting(true);
        _selectionModel.clearSelection();
        // componentNum counts every child, not only item panels, so model indices stay equal to
        // component indices.
        int componentNum = 0;
        for(Component component : getComponents())
        {
            if(component instanceof TreeListItemPanel)
            {
                TreeListItemPanel itemPanel = (TreeListItemPanel) component;
                if(itemPanel.isSelected())
                {
                    _selectionModel.addSelectionInterval(componentNum, componentNum);
                }
            }
            componentNum++;
        }
        _selectionModel.setValueIsAdjusting(false);
        // The flag is still set when setValueIsAdjusting(false) fires its event above, so the
        // listener ignores that event.
        _syncingSelection = false;
    }
    /**
     * Handles mouse, focus and key input on the panel itself. Presses on item panels go to
     * ItemInputListener instead, because those panels have their own mouse listeners.
     */
    private class InputListener extends MouseAdapter implements FocusListener, KeyListener
    {
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if(!handle(e))
            {
                if(e.isPopupTrigger())
                {
                    showMenu(e);
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if(!handle(e))
            {
                if(e.isPopupTrigger())
                {
                    showMenu(e);
                }
                else if(e.getButton() == MouseEvent.BUTTON1)
                {
                    leftClicked(e);
                }
            }
        }

        /**
         * getIndex walks up from this panel, and when no ancestor is an item panel it returns -1,
         * so pressing empty space clears the selection.
         */
        private void leftClicked(MouseEvent e)
        {
            //Not the items themselves
            int index = getIndex((Component) e.getSource());
            if (index < 0)
            {
                _selectionModel.clearSelection();
            }
            
            //Request focus
            if(!hasFocus())
            {
                requestFocus();
            }
        }
        
        private void showMenu(MouseEvent e)
        {
            // The menu for the background is built for an empty selection.
            JPopupMenu popup = TreeListMenuFactory.createPopup(Collections.<TreeListItem>emptyList());
            popup.show(e.getComponent(), e.getX(), e.getY());
        }

        @Override
        public void focusGained(FocusEvent e)
        {
            // Repaints the whole panel whenever focus arrives or leaves.
            repaintCellFocus();
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            repaintCellFocus();
        }

        protected void repaintCellFocus()
        {
            TreeListPanel.this.repaint();
        }

        @Override
        public void keyTyped(KeyEvent e) { }

        @Override
        public void keyPressed(KeyEvent e)
        {
            // The lead is the most recently clicked or key-selected index, or -1 when there is
            // none.
            int s = _selectionModel.getLeadSelectionIndex();
            int componentCount = getComponentCount() - 1; //-1 becuase the placeholder is added
            
            //Verify that the index is within component bounds
            int topIndex = 1; //The first component is the invisible rootItem
            int bottomIndex = componentCount -1; //-1 because indices are 0-based
            Component[] components = getComponents();
            //Skip invisible items at the bottom
            while(bottomIndex >= topIndex && !components[bottomIndex].isVisible())
            {
                bottomIndex--;
            }
            // Invisible items at the bottom were skipped above; return when no item is visible at
            // all.
            if(bottomIndex < topIndex)
                return;
            
            boolean updateSelection = true;
            // With no lead on an item (none, or the root), no key is interpreted. s stays below
            // topIndex and the wrap rule below turns it into bottomIndex, so any key selects the
            // last visible item.
            if (s < topIndex)
            {
                if (componentCount < 1)
                    return;
            }
            else
            {
                switch (e.getKeyCode())
                {
                case KeyEvent.VK_PAGE_UP:
                    int visibleHeight = getVisibleRect().height;
                    // Example: a lead at y 500 in a 200-pixel view gives a target of 300, and the
                    // upward scan picks the lowest visible item at or above 300, otherwise the top
                    // item.
                    int selectionY = components[s].getLocation().y;
                    int nextY = selectionY - visibleHeight;
                    boolean found = false;
                    for(int i=bottomIndex; i>=topIndex; i--)
                    {
                        Component c = components[i];
                        Point location = c.getLocation();
                        if(c.isVisible() && location.y <= nextY)
                        {
                            s = i;
                            found = true;
                            break;
                        }
                    }
                    if(!found)
                    {
                        s = topIndex;
                    }
                    break;

                case KeyEvent.VK_PAGE_DOWN:
                    visibleHeight = getVisibleRect().height;
                    selectionY = components[s].getLocation().y;
                    // Mirrors page up: the first visible item at or below one view height beneath
                    // the lead, otherwise the bottom item.
                    nextY = selectionY + visibleHeight;
                    found = false;
                    for(int i=topIndex; i<=bottomIndex; i++)
                    {
                        if(components[i].isVisible() && components[i].getLocation().y >= nextY)
                        {
                            s = i;
                            found = true;
                            break;
                        }
                    }
                    if(!found)
                    {
                        s = bottomIndex;
                    }
                    break;

                case KeyEvent.VK_HOME:
                    s = topIndex;
                    break;

                case KeyEvent.VK_END:
                    s = bottomIndex;
                    break;

                case KeyEvent.VK_UP:
                    // Steps up past hidden items. Reaching 0, the root, falls below topIndex and
                    // wraps to the bottom.
                    while(--s > 0 && !components[s].isVisible())
                    {
                    }
                    break;

                case KeyEvent.VK_DOWN:
                    do
                    {
                        // Steps down past hidden items, stopping at the visible filler at the
                        // latest, which lies beyond bottomIndex and wraps to topIndex.
                        s++;
                    } while(s < components.length && !components[s].isVisible());
                    break;

                // Left and right collapse or expand the lead item and leave the selection
                // unchanged.
                case KeyEvent.VK_LEFT:
                    ((TreeListItemPanel) components[s]).getTreeListItem().setExpanded(false);
                    updateSelection = false;
                    break;

                case KeyEvent.VK_RIGHT:
                    ((TreeListItemPanel) components[s]).getTreeListItem().setExpanded(true);
                    updateSelection = false;
                    break;

                // Any other key changes nothing.
                default:
                    return;
                }
            }

            if(s < topIndex)
            {
                s = bottomIndex;
            }

            if(s > bottomIndex)
            {
                s = topIndex;
            }

            if(updateSelection)
            {
                // The key event is passed on, so shift or control while moving extends or toggles
                // the selection as a click would.
                updateSelection(s, e);
            }
        }

        @Override
        public void keyReleased(KeyEvent e) { }
    }
    
    /**
     * Applies change events from the root item to the item panels, finishing or stopping
     * conflicting animations first.
     */
    private class TreeListListener implements PropertyChangeListener
    {
        private final TreeListExpandAnimator _expandAnimator = new TreeListExpandAnimator(TreeListPanel.this);
        private final TreeListInflateAnimator _inflateAnimator = new TreeListInflateAnimator(TreeListPanel.this);
        private final TreeListSlideAnimator _slideAnimator = new TreeListSlideAnimator(TreeListPanel.this);

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Components may only be changed on the Swing event thread, so events from other
            // threads are rejected.
            if(!SwingUtilities.isEventDispatchThread())
                throw new IllegalThreadStateException("Must be in EDT.");
            
            // The event carries the affected item and its index in the root's flat list; for
            // itemsReplaced it may be null.
            TreeListItemEvent event = (TreeListItemEvent) evt.getNewValue();
            if("expandedChanged".equals(evt.getPropertyName()))
            {
                //Complete running animations before starting the expand animation
                _inflateAnimator.completeAll();
                _slideAnimator.complete();
                _expandAnimator.start(event.getItem());
            }
            else if("changed".equals(evt.getPropertyName()))
            {
                int listIndex = event.getListIndex();
                // The index is resolved against the root's current list, and every panel showing
                // that same item instance is repainted.
                TreeListItem changedItem = _rootItem.getAsList().get(listIndex);
                for(Component component : getComponents())
                {
                    if(component instanceof TreeListItemPanel && ((TreeListItemPanel) component).getTreeListItem() == changedItem)
                        component.repaint();
                }
            }
            else if("childAdded".equals(evt.getPropertyName()))
            {
                // The expand animation is stopped and the slide finished before the container
                // structure changes.
                _expandAnimator.stop();
                _slideAnimator.complete();
                TreeListItem item = event.getItem();
                AbstractTreeListItemPanel component = _factory.getComponent(item);
                // The model's list index is mapped to a container index because panels still
                // deflating remain as children.
                int index = getInsertIndex(event.getListIndex());
                addItemInputListeners(component);
                component.setVisible(item.isVisible());
                add(component, createContraints(item), index);
                
                if(item.isVisible())
                {
                    _inflateAnimator.inflate(component);
                }
                // Insertion shifts the component index of every later panel, so the model is
                // rebuilt from the item flags.
                syncSelection();
            }
            else if("childRemoved".equals(evt.getPropertyName()))
            {
                _expandAnimator.stop();
                _slideAnimator.complete();
                TreeListItem item = event.getItem();
                // count is the size of the removed item's own flattened list. Panels at list
                // positions start through end-1 are collected; for example, start 4 and count 3
                // take positions 4, 5 and 6.
                int count = item.getAsList().size();
                int start = event.getListIndex();
                int end = start + count;
                List<TreeListItemPanel> components = new ArrayList<TreeListItemPanel>();
                int listNum = 0;
                for(Component component : getComponents())
                {
                    if(component instanceof TreeListItemPanel)
                    {
                        TreeListItemPanel itemComponent = (TreeListItemPanel) component;
                        if(listNum >= start && listNum < end && !itemComponent.isDeflating())
                        {
                            components.add(itemComponent);
                        }
                        // Deflating panels are already out of the list, so they do not advance
                        // listNum and are not collected again.
                        if(!itemComponent.isDeflating())
                            listNum++;
                        if(listNum >= end)
                            break;
                    }
                }
                
                for(TreeListItemPanel component : components)
                {
                    removeItemInputListeners(component);
                    // Removed items are deselected and detached from mouse input before the
                    // deflate animation runs.
                    component.getTreeListItem().setSelected(false);
                    _inflateAnimator.deflate(component);
                }
                syncSelection();
            }
            else if("itemsReplaced".equals(evt.getPropertyName()))
            {
                _expandAnimator.stop();
                _inflateAnimator.completeAll();
                _slideAnimator.complete();
                // A null event means rebuilding immediately without animation.
                boolean animate = event != null;
                if(animate)
                {
                    List<TreeListItemPanel> oldItemPanels = new ArrayList<TreeListItemPanel>();
                    for(Component component : getComponents())
                    {
                        if(component instanceof TreeListItemPanel)
                        {
                            TreeListItemPanel itemComponent = (TreeListItemPanel) component;
                            removeItemInputListeners(itemComponent);
                            itemComponent.getTreeListItem().setSelected(false);
                            oldItemPanels.add(itemComponent);
                        }
                    }
                    
                    // The old panels, now deselected and detached, go to the slide animator with
                    // the new list and the direction taken from the event.
                    _slideAnimator.slide(oldItemPanels, _rootItem.getAsList(), event.isSlideLeft());
                }
                else
                {
                    addAllItems();
                    repaint();
                }
            }
        }
        
        /**
         * Converts a list index into a container index, counting only panels that are not
         * deflating. Example: with children root, A, B (deflating) and C, list index 2 meets B at
         * listNum 2, steps past it and returns 3, inserting before C. An index past the end
         * returns the number of item panels, placing the new panel after the last one.
         */
        private int getInsertIndex(int listIndex)
        {
            Component[] components = getComponents();
            int listNum = 0;
            int componentNum = 0;
            for(Component component : components)
            {
                if(component instanceof TreeListItemPanel)
                {
                    TreeListItemPanel itemComponent = (TreeListItemPanel) component;
                    if(listNum == listIndex)
                    {
                        if(itemComponent.isDeflating())
                            componentNum++;
                        return componentNum;
                    }
                    if(!itemComponent.isDeflating())
                        listNum++;
                    
                    componentNum++;
                }
            }
            return componentNum;
        }
    }


    /**
     * Copies the selection model into the items' selected flags and keeps the lead visible.
     */
    private class TreeItemSelectionListener implements ListSelectionListener
    {
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // Skips events raised during syncSelection and intermediate adjusting steps, so items
            // only see the final state.
            if(_syncingSelection || e.getValueIsAdjusting())
            {
                return;
            }

            Component[] components = getComponents();
            int startIndex = 0;
            int endIndex = components.length;

            for(int i=startIndex; i<endIndex; i++)
            {
                boolean selected = _selectionModel.isSelectedIndex(i);
                if(components[i] instanceof TreeListItemPanel)
                {
                    TreeListItemPanel c = (TreeListItemPanel) components[i];
                    c.getTreeListItem().setSelected(selected);
                }
            }

            // Scrolls the lead panel into view. A lead of -1 throws and is ignored, so nothing
            // scrolls when there is no lead.
            int leadIndex = _selectionModel.getLeadSelectionIndex();
            try
            {
                final Component leadComponent = components[leadIndex];
                scrollRectToVisible(leadComponent.getBounds());
            }
            catch(ArrayIndexOutOfBoundsException ex)
            {
            }
        }
    }
}
