/*
 * Builds a popup panel that shows one level of a tree at a time: a title pane, a back button and a
 * searchable, size-capped scrolling list, with a panel for context actions along the bottom.
 * Navigation state lives in a RootPagedTreeListItem wrapped around the given root. List clicks,
 * the back button and breadcrumb changes call that root's navigation methods, and its property
 * changes call update, which refreshes the breadcrumb sections and the back button. Listeners are
 * attached in addNotify and detached in removeNotify. Whenever the list view gains or loses
 * components, one deferred resize repacks the enclosing window and moves it back inside the usable
 * screen area.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.ui.breadcrumb.BreadCrumbBar;
import com.dalnono.elnero.util.ui.breadcrumb.BreadCrumbSection;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;
import com.dalnono.elnero.util.ui.search.SearchPanel;
import com.dalnono.elnero.util.ui.treelist.DefaultTreeListComponentFactory;
import com.dalnono.elnero.util.ui.treelist.DefaultTreeListItemRenderer;
import com.dalnono.elnero.util.ui.treelist.TreeListComponentFactory;
import com.dalnono.elnero.util.ui.treelist.TreeListItem;
import com.dalnono.elnero.util.ui.treelist.TreeListItemListener;
import com.dalnono.elnero.util.ui.treelist.TreeListPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PagedPopupMenu extends JPanel {

    /**
     * Label of the first breadcrumb section and of the back button at the top level, so the
     * section count is always the branch size plus one.
     */
    private static final String BREAD_CRUMB_ROOT = "Transforms";
    
    private final RootPagedTreeListItem _treeListRoot;
    private final BreadCrumbBar _breadCrumbBar;
    private final PagedTreeListScrollPane _scrollPane;
    /**
     * True from the moment a resize runnable is queued until it starts running.
     */
    private boolean _resizeScheduled = false;
    private ViewContainerListener _viewContainerListener;
    /**
     * Makes the first pass that finds a visible window resize it even if the scroll pane's size
     * already equals its preferred size.
     */
    private boolean _firstUpdate = true;
    private TreeListListener _treeListListener;
    private BreadCrumbListener _breadCrumbListener;
    private final BackButton _backButton;

    private final SearchPanel _searchPanel;

    private final TreeListPanel _treeListPanel;

    public PagedPopupMenu(Action[] actions, TreeListItem treeListRoot, TextQuickFilter filter) {
        setLayout(new BorderLayout());
        // Wrapping the root loads the saved branch, and getBranch, reached through
        // createBreadCrumbSections, trims saved names that no longer lead anywhere.
        _treeListRoot = new RootPagedTreeListItem(treeListRoot);
        
        _searchPanel = new SearchPanel(this, filter);
        _breadCrumbBar = new BreadCrumbBar(createBreadCrumbSections());

        // The list is capped at a third of the usable area of the screen under the pointer; for
        // example, a 1920x1080 screen with a 40-pixel bottom inset gives a 640x346 limit. If no
        // screen contains the pointer, getScreenArea falls back to the default screen size.
        GraphicsConfiguration gfxConfig = getGfxConfig(MouseInfo.getPointerInfo().getLocation());
        Rectangle screenArea = getScreenArea(gfxConfig);
        int maxWidth = screenArea.width / 3;
        int maxHeight = screenArea.height / 3;

        _treeListPanel = createTreeListPanel(maxWidth, maxHeight);
        _scrollPane = new PagedTreeListScrollPane(_treeListPanel, maxWidth, maxHeight);

        UIDefaults laf = UIManager.getLookAndFeelDefaults();

        JPanel actionsPanel = new JPanel(new BorderLayout());
        EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
        LineBorder lineBorder = new LineBorder(laf.getColor("ctx-menu-actions-border"));

        actionsPanel.setBackground(laf.getColor("ctx-menu-actions-bg"));
        actionsPanel.setBorder(new CompoundBorder(lineBorder, emptyBorder));
        
        // With no actions the panel is still added and shows only its border.
        if(actions != null && actions.length > 0) {
            actionsPanel.add(new ContextActionsPanel(actions));
        }
        
        _backButton = new BackButton();
        _backButton.addActionListener(new BackListener());
        JPanel listWithSearchPanel = new JPanel(new BorderLayout());
        listWithSearchPanel.add(_searchPanel, BorderLayout.NORTH);
        listWithSearchPanel.add(_scrollPane, BorderLayout.CENTER);
        
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(new TitlePane(), BorderLayout.NORTH);
        listPanel.add(_backButton, BorderLayout.WEST);
        listPanel.add(listWithSearchPanel, BorderLayout.CENTER);
        
        add(actionsPanel, BorderLayout.SOUTH);
        add(listPanel, BorderLayout.CENTER);

        // Sets the back button's state and label for the branch loaded from preferences.
        update();
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        // The listener watches the list's view component and requests a resize whenever a child
        // component is added or removed.
        _viewContainerListener = new ViewContainerListener();
        ((Container)_scrollPane.getViewport().getView()).addContainerListener(_viewContainerListener);
        scheduleSizeUpdate();

        _treeListListener = new TreeListListener();
        _treeListRoot.addPropertyChangeListener(_treeListListener);
        _treeListRoot.addNotify();
        
        _breadCrumbListener = new BreadCrumbListener();
        _breadCrumbBar.addChangeListener(_breadCrumbListener);
        requestFocus();
    }

    @Override
    public void removeNotify() {
        // Listeners are taken off roughly in the reverse of addNotify's order; the root's
        // removeNotify also drops its cached page of items.
        removeAll();
        super.removeNotify();
        _breadCrumbBar.removeChangeListener(_breadCrumbListener);
        _breadCrumbListener = null;
        
        _treeListRoot.removePropertyChangeListener(_treeListListener);
        _treeListRoot.removeNotify();
        _treeListListener = null;
        ((Container)_scrollPane.getViewport().getView()).removeContainerListener(_viewContainerListener);
        _viewContainerListener = null;
    }
    
    /**
     * Runs on the event thread through scheduleSizeUpdate and acts only on the first pass or when
     * the scroll pane's capped preferred size differs from its current size. A non-JFrame window
     * is packed and then moved left or up until it ends inside the screen area, but never past the
     * area's left or top edge. Inside a JFrame only the parent container is resized.
     */
    private void updateSize() {
        Dimension preferredSize = _scrollPane.getPreferredSize();
        Dimension size = _scrollPane.getSize();

        if (_firstUpdate || !preferredSize.equals(size)) {
            Window window = SwingUtilities.getWindowAncestor(this);
            if (window != null && window.isVisible()) {
                _firstUpdate = false;
                if(!(window instanceof JFrame)){
                    window.pack();
                    Rectangle windowRect = window.getBounds();
                    GraphicsConfiguration gfxConfig = getGfxConfig(window.getLocationOnScreen());
                    Rectangle screenRect = getScreenArea(gfxConfig);
                    if(windowRect.getMaxX() > screenRect.getMaxX()){
                        // For example, with a screen area at x 0 and width 1920, a window 700 wide
                        // that ends at 2100 moves to x 1220.
                        windowRect.x = Math.max(screenRect.x, screenRect.x + screenRect.width - windowRect.width);
                    }
                    if(windowRect.getMaxY() > screenRect.getMaxY()){
                        windowRect.y = Math.max(screenRect.y, screenRect.y + screenRect.height - windowRect.height);
                    }
                
                    // The bounds are set only if the clamping moved the window.
                    if(!windowRect.equals(window.getBounds())){
                        window.setBounds(windowRect);
                    }
                } else {
                    Container parent = getParent();
                    // The parent must be a JComponent; otherwise the cast below throws
                    // ClassCastException.
                    parent.setSize(preferredSize);
                    ((JComponent) parent).revalidate();
                }
                repaint();
            } else if (isDisplayable()) {
                // The window is not visible yet, so this retries on a later event-queue pass. It
                // keeps retrying until the window shows, and stops once the menu is closed.
                scheduleSizeUpdate(); // Retry, window not shown yet
            }
        }
    }
    
    /**
     * Returns the default configuration of the first screen device whose bounds contain the point,
     * or null if the point lies on no screen.
     */
    public static GraphicsConfiguration getGfxConfig(Point p)
    {
        GraphicsConfiguration gfxConfig = null;
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice gd : screenDevices)
        {
            if (gd.getDefaultConfiguration().getBounds().contains(p))
            {
                gfxConfig = gd.getDefaultConfiguration();
                break;
            }
        }
        return gfxConfig;
    }
    
    /**
     * Subtracts the screen insets from the bounds; for example, bounds 0,0,1920x1080 with a top
     * inset of 25 give 0,25,1920x1055. With a null configuration it uses the default screen size
     * at the origin with no insets.
     */
    public static Rectangle getScreenArea(GraphicsConfiguration gc) 
    {
        Rectangle screenBounds;
        Insets insets;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        if (gc != null)
        {
            screenBounds = gc.getBounds();
            insets = toolkit.getScreenInsets(gc);
        }
        else
        {
            screenBounds = new Rectangle(toolkit.getScreenSize());
            insets = new Insets(0, 0, 0, 0);
        }
        screenBounds.x += insets.left;
        screenBounds.y += insets.top;
        screenBounds.width -= (insets.left + insets.right);
        screenBounds.height -= (insets.top + insets.bottom);
        return screenBounds;
    }

    /**
     * This folds repeated requests into one pending resize. The flag is cleared before
     * updateSize runs, so a retry that updateSize schedules from inside that pass is kept.
     */
    private void scheduleSizeUpdate() {
        if(!_resizeScheduled) {
            _resizeScheduled = true;
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    _resizeScheduled = false;
                    updateSize();
                }
            });
        }
    }
    
    /**
     * The list is built over the root wrapper, whose children are only the current page, so every
     * row is top level and needs no indent; the maximum size uses the same screen-based caps as
     * the scroll pane.
     */
    private TreeListPanel createTreeListPanel(int maxWidth, int maxHeight) {
        TreeListComponentFactory factory = new DefaultTreeListComponentFactory(new ContextTreeListItemRenderer());
        TreeListItemListener listener = new TreeListItemClickListener();
        TreeListPanel treeListPanel = new TreeListPanel(_treeListRoot, factory, listener);
        treeListPanel.setStretchHeightToViewport(false);
        treeListPanel.setMaximumSize(new Dimension(maxWidth, maxHeight));
        treeListPanel.setItemIndentSize(0);
        return treeListPanel;
    }
    
    /**
     * The fixed root label comes first, then one section per branch name (the names, not the
     * display names); for example, branch [a, b] gives Transforms, a, b.
     */
    private List<BreadCrumbSection> createBreadCrumbSections(){
        LinkedList<String> branch = _treeListRoot.getBranch();
        List<BreadCrumbSection> sections = new ArrayList<BreadCrumbSection>(branch.size());
        sections.add(new BreadCrumbSection(BREAD_CRUMB_ROOT));
        for (String s : branch) {
            BreadCrumbSection breadCrumbSection = new BreadCrumbSection(s);
            sections.add(breadCrumbSection);
        }
        return sections;
    }
    
    private void update(){
        _breadCrumbBar.setSections(createBreadCrumbSections());
        LinkedList<String> branch = _treeListRoot.getBranch();
        _backButton.setEnabled(!branch.isEmpty());
        // At the top level the button is disabled and shows the root label; otherwise it shows the
        // display name that getChildren or doForward stored for the last branch name.
        _backButton.setSection(branch.isEmpty() ? BREAD_CRUMB_ROOT : _treeListRoot.getBranchDisplayName(branch.getLast()));
    }

    /**
     * Appends -ctx to whatever look-and-feel key the default renderer would use, so context-menu
     * rows read their own keys.
     */
    class ContextTreeListItemRenderer extends DefaultTreeListItemRenderer {

        public ContextTreeListItemRenderer() {
        }
        
        @Override
        protected String getLafKey(TreeListItem treeListItem, String key) {
            return super.getLafKey(treeListItem, key)+"-ctx";
        }

        @Override
        public void paintBackground(TreeListItem item, Graphics2D g2D, int width, int height, boolean hovered) {
            paintBackground(item, g2D, width, height, hovered, true);
        }

        @Override
        public void paintBorder(TreeListItem item, Graphics2D g2D, int width, int height, boolean hovered) {
            paintBackground(item, g2D, width, height, hovered, true);
        }
        
    }
    
    private class TreeListItemClickListener implements TreeListItemListener {

        @Override
        public boolean onClicked(TreeListItem item, MouseEvent event) {
            // Every mouse event is passed to the root, which acts only on releases; the result is
            // true for each event.
            _treeListRoot.onClicked(item, event);
            return true;
        }
    }

    private class ViewContainerListener implements ContainerListener
    {
        @Override
        public void componentAdded(ContainerEvent e)
        {
            scheduleSizeUpdate();
        }

        @Override
        public void componentRemoved(ContainerEvent e)
        {
            scheduleSizeUpdate();
        }
    } 
    
    private class BackListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Goes up one level.
            _treeListRoot.doBack();
        }
    }
    
    private class TreeListListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            update();
        }
    }

    
    
    private class BreadCrumbListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            List<BreadCrumbSection> sections = _breadCrumbBar.getSections();
            // The section count includes the root label, so sections.size() - 1 is the chosen
            // depth and the difference is how many levels to go back; for example, branch [a, b,
            // c] with the bar cut to Transforms, a gives 3 - 1 = 2. A count of zero or less
            // changes nothing.
            int count = _treeListRoot.getBranch().size() - (sections.size() - 1);
            _treeListRoot.doBack(count);
        }
    }
}
