/*
 * Builds a floating dialog from a FloatingWindowDescriptor and returns a handle to it. It drops
 * native decorations and draws a thin bordered panel instead. When the descriptor asks for a
 * header, a striped header strip is added, with an optional close button and icon. In that case a
 * ComponentSizer is attached when moving or resizing is allowed. The inner pane is placed in the
 * centre, the dialog is packed, and it is positioned against the main frame or the screen.
 */
package com.dalnono.elnero.util.ui.dialog;

import com.bulenkov.iconloader.util.GraphicsUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.openide.util.ImageUtilities;
import org.openide.windows.WindowManager;

/**
 * Default floating window displayer. Shows the descriptor's content in a dialog
 * without native decorations.
 */
public class DefaultFloatingWindowDisplayer extends FloatingWindowDisplayer
{
    @Override
    public WindowHandle create(Window parent, FloatingWindowDescriptor wd)
    {
        final JDialog dialog = new JDialog(parent, wd.getTitle());
        // If the look and feel does not draw its own frame decorations, the dialog is made fully
        // undecorated. Otherwise only the root pane's decoration style is cleared.
        if(!GraphicsUtil.useCustomLafFrameDecorations(false)){
            dialog.setUndecorated(true);
        } else{
            dialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        }
        dialog.setModal(wd.isModal());
        
        JPanel content = new JPanel(new BorderLayout());
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray, 1), BorderFactory.createEmptyBorder(3, 3, 3, 3));
        content.setBorder(border);
        if(wd.isHeaderVisible()){
            // A null listener tells getHeaderComponent to leave out the close button.
            ActionListener closeListener = null;
            if(wd.isCloseButtonVisible()){
                closeListener = new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // The close button only hides the dialog; it is not disposed here.
                        dialog.setVisible(false);
                    }
                };
            }
            Component header = getHeaderComponent(closeListener, wd.getIcon());
            content.add(header, BorderLayout.NORTH);
            
            // The sizer is attached only when a header is shown, so a headerless window can be
            // neither moved nor resized by mouse.
            if(wd.isMovable() || wd.isResizable()){
                ComponentSizer sizer = new ComponentSizer(dialog);
                sizer.setAllowMoving(wd.isMovable());
                sizer.setAllowResize(wd.isResizable());
            }
        }

        Component control = getControl(wd.getInnerPane());
        content.add(control, BorderLayout.CENTER);
        dialog.setContentPane(content);
        // Packing comes before positioning because setLocation uses the dialog's packed width and
        // height.
        dialog.pack();
        
        setLocation(dialog, wd.getPositionRelativeTo(), wd.getPosition());
        
        return new DefaultWindowHandle(dialog);
    }
    
    private Component getHeaderComponent(final ActionListener closeListener, Icon icon) {
        JButton closeButton = null;
        Component iconComponent = null;
        if(closeListener != null) {
            closeButton = createCloseButton();
            closeButton.addActionListener(closeListener);
        }
        if(icon != null) {
            iconComponent = createIconComponent(icon);
        }
        
        // The stripes stop short of the close button and start after the icon, each with a 1-pixel
        // gap.
        final int rightInset = closeButton == null ? 0 : closeButton.getPreferredSize().width + 1;
        final int leftInset = iconComponent == null ? 0 : iconComponent.getPreferredSize().width + 1;
        
        JPanel headerPanel = new JPanel(new BorderLayout()) {
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                g.setColor(Color.lightGray);
                // A header of height 12 gives 12/3 = 4 stripes at y = 2, 4, 6 and 8.
                int width = getWidth() - 2 - rightInset;
                int y = 2;
                int x = 1 + leftInset;
                for (int i = 0; i < getHeight() / 3; i++) {
                    g.drawLine(x, y, width, y);
                    y += 2;
                }
            }
        };
        // This height of 12 sets the default number of stripes.
        headerPanel.setPreferredSize(new Dimension(100, 12));
        if(closeButton != null) {
            headerPanel.add(closeButton, BorderLayout.EAST);
        }
        if(iconComponent != null) {
            headerPanel.add(iconComponent, BorderLayout.WEST);
        }
        return headerPanel;
    }
    
    private Component getControl(Object innerPane) {
        Component control;
        // Anything that is not a Component is shown as a label of its toString text.
        if(innerPane instanceof Component) {
            control = (Component) innerPane;
        } else {
            control = new JLabel(innerPane.toString());
        }
        return control;
    }

    private void setLocation(Dialog dialog, int pos, int posInside)
    {
        Rectangle bounds;
        // Relative to the main window, otherwise relative to the screen
        if(pos == FloatingWindowDescriptor.RELATIVE_FRAME){
            Frame mainFrame = WindowManager.getDefault().getMainWindow();
            bounds = mainFrame.getBounds();
        } else{
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            bounds = ge.getMaximumWindowBounds();            
        }

        setLocation(dialog, bounds, posInside);
    }

    private void setLocation(Dialog dialog, Rectangle parentBounds, int pos)
    {
        int x;
        int y;
        // Values other than the POSITION_ constants fall back to top-left. E.g. a 300-wide dialog
        // centred in bounds at x 0, width 1000 gets x 350.
        switch (pos)
        {
            case FloatingWindowDescriptor.POSITION_CENTER:
                x = parentBounds.x + (parentBounds.width - dialog.getWidth()) / 2;
                y = parentBounds.y + (parentBounds.height - dialog.getHeight()) / 2;
                break;
            case FloatingWindowDescriptor.POSITION_TOP_LEFT:
                x = parentBounds.x;
                y = parentBounds.y;
                break;
            case FloatingWindowDescriptor.POSITION_BOTTOM_LEFT:
                x = parentBounds.x;
                y = parentBounds.y + parentBounds.height - dialog.getHeight();
                break;
            case FloatingWindowDescriptor.POSITION_TOP_RIGHT:
                x = parentBounds.x + parentBounds.width - dialog.getWidth();
                y = parentBounds.y;
                break;
            case FloatingWindowDescriptor.POSITION_BOTTOM_RIGHT:
                x = parentBounds.x + parentBounds.width - dialog.getWidth();
                y = parentBounds.y + parentBounds.height - dialog.getHeight();
                break;
            default:
                x = parentBounds.x;
                y = parentBounds.y;
                break;
        }
        dialog.setLocation(x, y);
    }
    
    private JButton createCloseButton() {
        ImageIcon closeIcon = new ImageIcon(ImageUtilities.loadImage("/com/dalnono/elnero/util/ui/dialog/Close.png"));
        JButton closeButton = new JButton(closeIcon);
        closeButton.setBorder(BorderFactory.createEmptyBorder());
        // The button is sized to its icon, and with an empty border nothing but the image takes
        // space.
        closeButton.setPreferredSize(new Dimension(closeIcon.getIconWidth(), closeIcon.getIconHeight()));
        closeButton.setHorizontalAlignment(SwingConstants.RIGHT);
        closeButton.setFocusPainted(false);
        closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return closeButton;
    }
    
    private Component createIconComponent(Icon icon) {
        return new JLabel(icon);
    }

}
