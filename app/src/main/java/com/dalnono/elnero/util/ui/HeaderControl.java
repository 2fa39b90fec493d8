/*
 * Builds a bold-titled header bar whose label mirrors an Action's name and small icon, and fires
 * that Action when the label is pressed. The constructor reads the initial name and icon from the
 * Action, then registers a property listener so that later changes to either value update the
 * label. A mouse listener on the label calls actionPerformed when the mouse is pressed, not when
 * it is clicked. It then calls the optional ActionCallback's perform with the same event. Before
 * the listener is attached, the callback is handed both the listener and the label, so code
 * holding the callback can reach them later through getMouseListener and getTitle.
 */
package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.ui.look.Look;
import com.dalnono.elnero.util.ui.look.ShadedPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.openide.util.NbBundle;

/**
 * Header control that shows the name and icon of the specified action
 * and performs the action when its title is pressed.
 */
public class HeaderControl extends ShadedPanel {
    /**
     * The Action whose NAME and SMALL_ICON drive the label; it is also the target of every press
     * on the label.
     */
    private Action _action;
    private JLabel _title;
    
    /**
     * Passes no callback, so a press only runs the action.
     */
    public HeaderControl(Action action, final Border bigBorder, Color textColor) {
        this(action, bigBorder, textColor, null);
    }
    
    /**
     * Takes the title color from the look-and-feel's subheader-title key instead of from the
     * caller.
     */
    public HeaderControl(Action action, final Border bigBorder, final ActionCallback actionCallback) {
        this(action, bigBorder, 
                UIManager.getLookAndFeelDefaults().getColor("transform-manager-panel-subheader-title"),
                actionCallback);
    }
    
    public HeaderControl(Action action, final Border bigBorder, Color textColor, final ActionCallback actionCallback) {
        initComponents();
        setBackground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-panel-subheader-bg"));
        setShadeFactor(0.0);

        // With no outer border, only the subheader border is used; otherwise the caller's border
        // wraps the subheader border as the outside layer.
        if(bigBorder == null)
            setBorder(Look.SUBHEADER_BORDER);
        else
            setBorder(new CompoundBorder(bigBorder, Look.SUBHEADER_BORDER));

        _title.setForeground(textColor);
        _title.setFont(_title.getFont().deriveFont(Font.BOLD));
        
        _action = action;
        // The casts expect the Action to store a String name and an Icon; a null value leaves the
        // label without text or icon.
        _title.setText((String)_action.getValue(Action.NAME));
        _title.setIcon((Icon)_action.getValue(Action.SMALL_ICON));
        
        // Keeps the label in sync when the action's name or icon changes after construction; other
        // property changes, such as the enabled state, are ignored.
        _action.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if(Action.NAME.equals(evt.getPropertyName())) {
                    _title.setText((String)_action.getValue(Action.NAME));
                }
                else if(Action.SMALL_ICON.equals(evt.getPropertyName())) {
                    _title.setIcon((Icon)_action.getValue(Action.SMALL_ICON));
                }
            }
        });

        MouseListener mouseListener = new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent event) {
                // Running on press rather than on click means the action fires even if the mouse
                // moves before release; the command string comes from the action's
                // ACTION_COMMAND_KEY.
                _action.actionPerformed(new ActionEvent(
                event.getSource(),
                0,
                (String)_action.getValue(Action.ACTION_COMMAND_KEY))
                );

                // The callback runs after actionPerformed returns and receives the original mouse
                // event.
                if(actionCallback != null)
                actionCallback.perform(event);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        };

        // Hands over the listener and label before the listener is attached, so the callback's
        // holder can reuse them, for example on other components.
        if(actionCallback != null) {
            actionCallback.setMouseListener(mouseListener);
            actionCallback.setTitle(_title);
        }

        _title.addMouseListener(mouseListener);
    }

    private void initComponents() {
        _title = new JLabel();

        setPreferredSize(new Dimension(426, 25));

        // Initial text from the resource bundle; the constructor overwrites it with the action's
        // NAME right after this method returns.
        _title.setText(NbBundle.getMessage(HeaderControl.class, "HeaderControl._title.text"));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The label follows the default leading gap, and the trailing gap prefers 396 pixels and
        // can grow to absorb extra width, so the title stays left-aligned.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_title)
                .addContainerGap(396, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(_title, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE) //adding the labels as Short.MAX_VALUE makes mouse events happen for full area
        );
    }

    /**
     * Hook for extra work after the header's action runs. Subclasses implement perform, and the
     * header fills in the mouse listener and title label when constructed with the callback.
     * HeaderControl does not set the collapsible pane; it stays null unless the callback's creator
     * calls setCollapsiblePane.
     */
    public static abstract class ActionCallback {
        private JXCollapsiblePane _collapsiblePane;
        private MouseListener _mouseListener;
        public JLabel _title;
        
        public void setCollapsiblePane(JXCollapsiblePane collapsiblePane) {
            _collapsiblePane = collapsiblePane;
        }
        
        public JXCollapsiblePane getCollapsiblePane() {
            return _collapsiblePane; 
        }
        
        public void setMouseListener(MouseListener mouseListener) {
            _mouseListener = mouseListener;
        }
        
        public MouseListener getMouseListener() {
            return _mouseListener;
        }
        
        public void setTitle(JLabel title) {
            _title = title;
        }
        
        public JLabel getTitle() {
            return _title; 
        }
        
        /**
         * Called on every mouse press on the title, after the action's actionPerformed returns.
         */
        public abstract void perform(MouseEvent e);
    }
}
