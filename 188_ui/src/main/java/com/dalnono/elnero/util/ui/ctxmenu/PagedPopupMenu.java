/*
 * Builds a context-menu panel around a root tree-list item: a scrolling tree list of the current
 * page, a back button and title pane above it, and a strip of context actions along the bottom. A
 * RootPagedTreeListItem wraps the given root and keeps the branch of page names the user has
 * descended. Each property change from it runs update, which rebuilds the breadcrumb sections and
 * relabels the back button. Listeners on the root, the breadcrumb bar and the list's view are
 * attached in addNotify and detached in removeNotify, so they exist only while the panel is in a
 * displayable hierarchy. Resizing goes through scheduleSizeUpdate, which fits the owning window to
 * the list and keeps it on screen.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.ui.breadcrumb.BreadCrumbBar;
import com.dalnono.elnero.util.ui.breadcrumb.BreadCrumbSection;
import com.dalnono.elnero.util.ui.treelist.DefaultTreeListComponentFactory;
import com.dalnono.elnero.util.ui.treelist.DefaultTreeListItemRenderer;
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
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Popup menu whose items can be set on a page by page basis.
 */
public class PagedPopupMenu extends JPanel
{
    /**
     * Wraps the caller's root so navigation state, the branch of opened pages, is held in one
     * place; clicks, back requests and breadcrumb jumps all go through it.
     */
    private final RootPagedTreeListItem _treeListRoot;
    private final BreadCrumbBar _breadCrumbBar;
    /**
     * Scroll pane capped at a third of the usable screen in each direction; its preferred size
     * drives updateSize.
     */
    private final PagedTreeListScrollPane _scrollPane;
    /**
     * True while an updateSize call is queued, so repeated requests collapse into one.
     */
    private boolean _resizeScheduled = false;
    private ViewContainerListener _viewContainerListener;
    /**
     * Forces the first updateSize to apply a size even if the scroll pane already reports its
     * preferred size.
     */
    private boolean _firstUpdate = true;
    private TreeListListener _treeListListener;
    private BreadCrumbListener _breadCrumbListener;
    private final BackButton _backButton;
    
    public PagedPopupMenu(Action[] actions, TreeListItem treeListRoot)
    {
        setLayout(new BorderLayout());
        
        _treeListRoot = new RootPagedTreeListItem(treeListRoot);
        _breadCrumbBar = new BreadCrumbBar(createBreadCrumbSections());
        
        // The limits come from the screen under the mouse pointer at construction time; e.g. a
        // 1920x1080 screen with a 40-pixel bottom taskbar gives a 1920x1040 area and caps of 640
        // by 346, since integer division drops the fraction.
        GraphicsConfiguration gc = getGfxConfig(MouseInfo.getPointerInfo().getLocation());
        Rectangle bounds = getScreenArea(gc);
        int maxWidth = (int) (bounds.width / 3);
        int maxHeight = (int) (bounds.height / 3);
        
        TreeListPanel pl = createTreeListPanel(maxWidth, maxHeight);
        _scrollPane = new PagedTreeListScrollPane(pl, maxWidth, maxHeight);

        // Actions panel
        UIDefaults defs = UIManager.getLookAndFeelDefaults();

        JPanel actionsPanel = new JPanel(new BorderLayout());
        Border innerMargin = new EmptyBorder(2, 2, 2, 2);
        Border outerLine = new LineBorder(defs.getColor("ctx-menu-actions-border"));
        actionsPanel.setBackground(defs.getColor("ctx-menu-actions-bg"));
        actionsPanel.setBorder(new CompoundBorder(outerLine, innerMargin));
        // With no actions the bottom strip is still added, empty but keeping its border and
        // background.
        if(actions != null && actions.length > 0)
        {
            actionsPanel.add(new ContextActionsPanel(actions));
        }
        
        _backButton = new BackButton();
        _backButton.addActionListener(new BackListener());
        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(new TitlePane(), BorderLayout.NORTH);
        innerPanel.add(_backButton, BorderLayout.WEST);
        innerPanel.add(_scrollPane, BorderLayout.CENTER);
        
        add(actionsPanel, BorderLayout.SOUTH);
        add(innerPanel, BorderLayout.CENTER);

        // Runs once here so the breadcrumbs and back button start in the right state before any
        // property change arrives.
        update();
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        _viewContainerListener = new ViewContainerListener();
        // The viewport's view is the tree-list panel; watching it for added or removed children
        // catches page changes that alter the list's size.
        JViewport vp = _scrollPane.getViewport();
        Container vpView = (Container) vp.getView();
        vpView.addContainerListener(_viewContainerListener);
        // Queues the first sizing pass, which retries until the window is visible.
        scheduleSizeUpdate();
        
        _treeListListener = new TreeListListener();
        _treeListRoot.addPropertyChangeListener(_treeListListener);
        // Passes the notification on to the wrapped root, paired with the removeNotify call below.
        _treeListRoot.addNotify();
        
        _breadCrumbListener = new BreadCrumbListener();
        _breadCrumbBar.addChangeListener(_breadCrumbListener);
    }
    
    @Override
    public void removeNotify()
    {
        // Children are removed before the peer is released; each listener is then detached from
        // the object it was added to, so the root, breadcrumb bar and list view keep no reference
        // to this panel.
        removeAll();
        super.removeNotify();
        _breadCrumbBar.removeChangeListener(_breadCrumbListener);
        _breadCrumbListener = null;
        
        _treeListRoot.removePropertyChangeListener(_treeListListener);
        _treeListRoot.removeNotify();
        _treeListListener = null;
        
        JViewport vp = _scrollPane.getViewport();
        Container vpView = (Container) vp.getView();
        vpView.removeContainerListener(_viewContainerListener);
        _viewContainerListener = null;
    }

    /**
     * The size is applied only once a visible window exists. Until then, the update is rescheduled
     * on the event queue, which keeps retrying while the menu is displayable. After the first pass,
     * only a change in the scroll pane's preferred size causes work.
     */
    private void updateSize()
    {
        Dimension preferredSize = _scrollPane.getPreferredSize();
        Dimension currentSize = _scrollPane.getSize();
        // Example: after the first pass, preferred 300x200 and current 300x200 means nothing is
        // done, while a new page needing 300x260 triggers a resize.
        boolean mustUpdate = _firstUpdate || !preferredSize.equals(currentSize);
        if(mustUpdate)
        {
            Window w = SwingUtilities.getWindowAncestor(this);
            if(w != null && w.isVisible())
            {
                _firstUpdate = false;
                // Inside a JFrame the panel is embedded, so only the parent container is resized
                // and relaid out instead of packing the frame.
                if(w instanceof JFrame)
                {
                    Container p = getParent();
                    p.setSize(preferredSize);
                    JComponent jParent = (JComponent) p;
                    jParent.revalidate();
                }
                else
                {
                    // For a popup window, pack sizes it to the content, then the bounds are
                    // shifted back onto the usable screen area.
                    w.pack();
                    Rectangle bounds = w.getBounds();
                    //Adjust the bounds so that it doesn't extend past the screen
                    GraphicsConfiguration gc = getGfxConfig(w.getLocationOnScreen());
                    Rectangle screenBounds = getScreenArea(gc);
                    if (bounds.getMaxX() > screenBounds.getMaxX())
                    {
                        // Example: screen x 0 and width 1920, window x 1800 and width 300 gives
                        // maxX 2100, so x becomes 1920 - 300 = 1620; a window wider than the
                        // screen is held at the screen's left edge by the max.
                        bounds.x = Math.max(screenBounds.x, screenBounds.x + screenBounds.width - bounds.width);
                    }
                    if (bounds.getMaxY() > screenBounds.getMaxY())
                    {
                        bounds.y = Math.max(screenBounds.y, screenBounds.y + screenBounds.height - bounds.height);
                    }
                    // The window is moved only when the clamping changed its bounds.
                    if (!bounds.equals(w.getBounds()))
                    {
                        w.setBounds(bounds);
                    }
                }
                repaint();
            }
            else if(isDisplayable())
            {
                // No visible window yet but the panel is still displayable, so the attempt is
                // queued again; once the panel leaves its hierarchy the retries stop.
                scheduleSizeUpdate();
            }
        }
    }
    
    /**
     * Returns the default configuration of the first screen device whose bounds contain the point,
     * or null when none does; getScreenArea accepts that null.
     */
    public static GraphicsConfiguration getGfxConfig(Point point)
    {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = env.getScreenDevices();
        GraphicsConfiguration gfxConfig = null;
        for (GraphicsDevice device : devices)
        {
            if(device.getDefaultConfiguration().getBounds().contains(point))
            {
                gfxConfig = device.getDefaultConfiguration();
                break;
            }
        }
        return gfxConfig;
    }
    
    /**
     * Shrinks the screen rectangle by the toolkit's screen insets, such as taskbars, to get the
     * area a window may use; a null configuration falls back to the toolkit screen size with zero
     * insets. Example: bounds 0,0,1920x1080 with a 40-pixel bottom inset gives 0,0,1920x1040.
     */
    public static Rectangle getScreenArea(GraphicsConfiguration gc)
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        final Rectangle bounds;
        final Insets inset;
        if (gc != null)
        {
            bounds = gc.getBounds();
            inset = tk.getScreenInsets(gc);
        }
        else
        {
            bounds = new Rectangle(tk.getScreenSize());
            inset = new Insets(0, 0, 0, 0);
        }
        bounds.x += inset.left;
        bounds.y += inset.top;
        bounds.width -= inset.left + inset.right;
        bounds.height -= inset.top + inset.bottom;
        return bounds;
    }

    /**
     * This collapses bursts of requests, such as many child add and remove events, into one
     * deferred updateSize call. The flag is cleared before the call runs, so a reschedule made
     * inside updateSize is kept and the retry goes on until the window shows.
     */
    private void scheduleSizeUpdate()
    {
        if(!_resizeScheduled)
        {
            _resizeScheduled = true;
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run()
                {
                    _resizeScheduled = false;
                    updateSize();
                }
            });
        }
    }

    private TreeListPanel createTreeListPanel(int maxWidth, int maxHeight)
    {
        // Items are drawn by the context renderer below, and every click is routed to the root
        // through TreeListItemClickListener.
        DefaultTreeListComponentFactory compFactory = new DefaultTreeListComponentFactory(new ContextTreeListItemRenderer());
        TreeListItemListener itemListener = new TreeListItemClickListener();
        TreeListPanel pl = new TreeListPanel(_treeListRoot, compFactory, itemListener);
        pl.setStretchHeightToViewport(false);
        pl.setMaximumSize(new Dimension(maxWidth, maxHeight));
        pl.setItemIndentSize(0);
        return pl;
    }

    /**
     * The first section is the fixed root label, followed by one section per branch name in order;
     * branch [A, B] gives Transforms, A, B, and an empty branch gives Transforms alone.
     */
    private List<BreadCrumbSection> createBreadCrumbSections()
    {
        LinkedList<String> branch = _treeListRoot.getBranch();
        List<BreadCrumbSection> sections = new ArrayList<BreadCrumbSection>(branch.size());
        sections.add(new BreadCrumbSection("Transforms"));
        for (String name : branch)
        {
            sections.add(new BreadCrumbSection(name));
        }
        return sections;
    }

    private void update()
    {
        // Rebuilt from the root's branch on each call, so the bar mirrors the current navigation
        // depth.
        _breadCrumbBar.setSections(createBreadCrumbSections());
        
        LinkedList<String> branch = _treeListRoot.getBranch();
        // On the top page there is nothing to go back to, so the button is disabled and labelled
        // with the root label; otherwise it shows the display name of the deepest branch entry.
        _backButton.setEnabled(!branch.isEmpty());
        _backButton.setSection(branch.isEmpty() ? "Transforms" : _treeListRoot.getBranchDisplayName(branch.getLast()));
    }
    
    /**
     * Renders context-menu items with their own look-and-feel keys: each key from the default
     * renderer gets a "-ctx" suffix, so a key k is looked up as k-ctx.
     */
    class ContextTreeListItemRenderer extends DefaultTreeListItemRenderer
    {
        @Override
        protected String getLafKey(TreeListItem item, String suffix)
        {
            return super.getLafKey(item, suffix) + "-ctx";
        }

        @Override
        public void paintBackground(TreeListItem item, Graphics2D g, int width, int height, boolean detail)
        {
            paintBackground(item, g, width, height, detail, true);
        }
        
        @Override
        public void paintBorder(TreeListItem item, Graphics2D g, int width, int height, boolean detail)
        {
            paintBackground(item, g, width, height, detail, true);
        }
    }

    private class TreeListItemClickListener implements TreeListItemListener
    {
        @Override
        public boolean onClicked(TreeListItem item, MouseEvent e)
        {
            // Each click on an item is forwarded to the root, which handles navigation; true is
            // returned in every case.
            _treeListRoot.onClicked(item, e);
            return true;
        }
    }

    /**
     * Each child added to or removed from the list view queues a size update, and bursts of them
     * collapse into one.
     */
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

    private class BreadCrumbListener implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            List<BreadCrumbSection> sections = _breadCrumbBar.getSections();
            LinkedList<String> branch = _treeListRoot.getBranch();
            // The number of levels to go back is the branch depth minus the sections now in the
            // bar, not counting the fixed root section. Example: branch [A, B, C] and a bar
            // reduced to Transforms, A gives backs = 3 - (2 - 1) = 2.
            int backs = branch.size() - (sections.size() - 1);
            _treeListRoot.doBack(backs);
        }
    }

    private class TreeListListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent arg0)
        {
            // Any property change on the root refreshes the breadcrumbs and back button, whichever
            // property changed.
            update();
        }
    }

    private class BackListener implements ActionListener {

        public BackListener()
        {
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Single-step back, in contrast to the counted doBack used for breadcrumb jumps.
            _treeListRoot.doBack();
        }
    }
}
