/*
 * Provides a ribbon button that selects graph entities by bookmark, with a main action and a
 * drop-down of per-bookmark entries. getRibbonButtonPresenter builds the button, its popup menu
 * and its tooltip once and caches them in _button, so setEnabled also forces that construction.
 * The main action calls selectBookmarked with bookmark -1 and invert true. Each popup entry passes
 * its own bookmark index with invert false. Both paths hand the active top component and graph ID
 * to BookmarkUtils, and the nested icon classes draw bookmark shapes at whatever square size
 * Flamingo assigns.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.ui.graph.BookmarkUtils;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.velnoren.api.flamingo.RibbonPresenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;

public class SelectBookmarkedAction extends TopGraphAction implements RibbonPresenter.Button {
    
    /**
     * Created lazily by getRibbonButtonPresenter and reused afterwards; null until the first call.
     */
    private JCommandButton _button;
    /**
     * Edge length in pixels of the off-screen image used as the tooltip's main picture; taken from
     * IconSize.LARGE rather than fixed here.
     */
    private static final int ICON_SIZE_LARGE_48 = IconSize.LARGE.getSize();

    @Override
    public void setEnabled(boolean value)
    {
        super.setEnabled(value);
        // Goes through getRibbonButtonPresenter rather than _button, so the ribbon button exists
        // and mirrors the action's enabled state even before it has been shown.
        getRibbonButtonPresenter().setEnabled(value);
    }
    
    @Override
    public String getName() {
        return "Select Bookmarked";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/Zoom.png";
    }

    @Override
    public AbstractCommandButton getRibbonButtonPresenter() {
        // Built only on the first call, and later calls return the same button. The popup
        // therefore holds the bookmark entries that existed at that moment.
        if(_button == null){
            
            final BookmarkFactory bookmarkFactory = BookmarkFactory.getDefault();
            final JCommandPopupMenu bookmarkMenu;
            
            bookmarkMenu = new JCommandPopupMenu();
            
            // Starts at -1, so the menu gets one extra entry ahead of the real bookmarks
            // 0..count-1; with a count of 3 the entries are -1, 0, 1, 2.
            for (int i = -1; i < bookmarkFactory.getBookmarkCount(); i++) {
                // Copied to a final local so that each listener and icon captures its own index.
                final int bookmark = i;
                JCommandMenuButton b = new JCommandMenuButton(null, 
                        new ResizableBookmarkIcon(bookmark));
                b.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        selectBookmarked(bookmark, false);
                    }
                });
                bookmarkMenu.addMenuButton(b);
            }

            final MultiColorBookmarkIcon icon = new MultiColorBookmarkIcon();
            _button = new JCommandButton(getName(), icon);
            // ACTION_AND_POPUP_MAIN_POPUP splits the button: the main area fires the action
            // listener added below, and the popup part opens bookmarkMenu.
            _button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_POPUP);
            
            // A separate icon instance is rendered off-screen into iconImage because RichTooltip
            // takes an image rather than a ResizableIcon. setDimension must come first, otherwise
            // the icon reports a size of zero.
            ResizableIcon resizableIcon = new MultiColorBookmarkIcon();
            resizableIcon.setDimension(new Dimension(ICON_SIZE_LARGE_48, ICON_SIZE_LARGE_48));
            BufferedImage iconImage = new BufferedImage(ICON_SIZE_LARGE_48, ICON_SIZE_LARGE_48, BufferedImage.TYPE_INT_ARGB);
            resizableIcon.paintIcon(_button, iconImage.createGraphics(), 0, 0);
                        
            RichTooltip tooltip = new RichTooltip("Select Bookmarked", "Select bookmarked entities");
            tooltip.setMainImage(iconImage);
            tooltip.addFooterSection("Click the help button to get more help on Elnero features");
            tooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
            _button.setActionRichTooltip(tooltip);
            
            _button.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // -1 with invert true is the whole-button behaviour; what that pair selects is
                    // decided by BookmarkUtils.selectBookmarked.
                    selectBookmarked(-1,true);
                }
            });
            _button.setPopupCallback(new org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback() {
                @Override
                public JPopupPanel getPopupPanel(JCommandButton commandButton) {
                    // Returns the same menu instance every time the popup opens.
                    return bookmarkMenu;
                }
            });
        }
        return _button;
    }

    /**
     * Left empty: selection is driven by the ribbon button's own listeners, not by this callback.
     */
    @Override
    protected void actionPerformed(TopComponent tc) {
    }

    /**
     * Resolves the active top component and its graph at click time, not when the button was
     * built.
     */
    private void selectBookmarked(int bookmark,boolean invert) {
        TopComponent activated = getTopComponent();
        BookmarkUtils.selectBookmarked(activated, getTopGraphID(), bookmark, invert);
    }
    
    /**
     * Keeps width and height equal by using the smaller side of the requested dimension, so 32x24
     * gives 24 for both. Until setDimension is called the size is 0.
     */
    private static abstract class ResizableSquareIcon implements ResizableIcon {
        private int _size;
        
        @Override
        public void setDimension(Dimension d) {
            _size = Math.min(d.width, d.height);
        }

        @Override
        public int getIconWidth() {
            return _size;
        }

        @Override
        public int getIconHeight() {
            return _size;
        }
    }

    private static class ResizableBookmarkIcon extends ResizableSquareIcon {
        private final int _bookmark;

        public ResizableBookmarkIcon(int bookmark) {
            _bookmark = bookmark;
        }
        
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Fetches the factory's icon for this bookmark at the current side length on every
            // paint, so the picture follows resizes.
            BookmarkFactory.getDefault().getIcon(_bookmark, getIconWidth()).paintIcon(c, g, x, y);
        }
    }

    private static class MultiColorBookmarkIcon extends ResizableSquareIcon {

        private MultiColorBookmarkIcon() {
        }

        @Override
        public void paintIcon(Component c, Graphics g, int xPos, int yPos) {
            // Graphics objects that are not Graphics2D are ignored and nothing is painted.
            if(g instanceof Graphics2D){
                final Graphics2D g2D = (Graphics2D) g;
                
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                
                final AffineTransform oldTransform = g2D.getTransform();
                // Drawing happens in a space scaled down by about ten. Positions and height are
                // divided by the scale, so the bookmark still lands on the requested device pixels
                // while GraphicsUtils receives the larger numbers.
                final double scale = 0.1f;
                
                g2D.scale(scale, scale);
                
                final int x = (int) (xPos / scale);
                final int y = (int) (yPos / scale);
                final int h = (int) (getIconHeight() / scale);
                
                g2D.translate(x, y);
                
                // Colour comes from the look-and-feel entry bookmark-none-color. Width and height
                // both equal the scaled icon height, giving a square shape.
                final Color none = UIManager.getLookAndFeelDefaults().getColor("bookmark-none-color");
                
                final Color color = none;
                final int width = h;
                final int height = h;
                GraphicsUtils.drawBookMark(g2D, 0, 0, width, height, color, false);
                
                // Restores the saved transform so the scale and translation do not carry over into
                // later painting on the same Graphics.
                g2D.setTransform(oldTransform);
            }
        }
        
    };
}
