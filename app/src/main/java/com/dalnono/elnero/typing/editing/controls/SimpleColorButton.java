/*
 * Button that paints the chosen color as a swatch and opens a color picker popup below itself on
 * mouse press. The popup is built on the first press and seeded with the color current at that
 * moment. When the picker reports a new color, the popup copies it into the button and closes.
 * Color changes go out as "selectedColor" property events through the button's own
 * PropertyChangeSupport, reached via addColorListener. The popup is also hidden when the button or
 * one of its ancestors is removed or hidden.
 */
package com.dalnono.elnero.typing.editing.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class SimpleColorButton extends JButton {
    public static final String PROP_SELECTED_COLOR = "selectedColor";
    private Color _selectedColor;
    /**
     * Separate from the JButton's own property support, so only listeners added through
     * addColorListener hear color changes.
     */
    private PropertyChangeSupport _changeSupport;
    private ColorPickerPopup _popup;

    public SimpleColorButton() {
        _selectedColor = Color.WHITE;
        _changeSupport = new PropertyChangeSupport(this);
        
        // Blank text gives the button some size for the swatch to fill.
        this.setText("   ");
        
        ColorButtonListener listener = new ColorButtonListener();
        this.addMouseListener(listener);
        this.addAncestorListener(listener);
    }

    public void setSelectedColor(Color selectedColor) {
        Color oldColor = _selectedColor;
        _selectedColor = selectedColor;
        // PropertyChangeSupport sends nothing when old and new are equal and non-null, so setting
        // the current color again notifies no one.
        _changeSupport.firePropertyChange(PROP_SELECTED_COLOR, oldColor, _selectedColor);
    }

    public Color getSelectedColor() {
        return _selectedColor;
    }
    
    public void addColorListener(PropertyChangeListener l) {
        _changeSupport.addPropertyChangeListener(l);
    }
    
    public void removeColorListener(PropertyChangeListener l) {
        _changeSupport.removePropertyChangeListener(l);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        
        // The swatch is drawn over the normal button look, leaving a 4 px frame; on a 40x20 button
        // it fills 32x12 at (4,4).
        int border = 4;
        int x = border;
        int y = border;
        int width = this.getWidth() - border*2;
        int height = this.getHeight() - border*2;
        
        g.setColor(_selectedColor);
        g.fillRect(x, y, width, height);
    }

    /**
     * Popup holding a single picker; it listens to the picker and passes a newly picked color on
     * to the enclosing button.
     */
    private class ColorPickerPopup extends JPopupMenu implements PropertyChangeListener {
        SimpleColorPicker picker;

        public ColorPickerPopup() {
            createColorPicker();
            
            this.setLayout(new BorderLayout());
            this.add(picker, BorderLayout.CENTER);
        }

        private void createColorPicker() {
            picker = new SimpleColorPicker();
            // Seeded only here, when the popup is first built.
            picker.setSelectedColor(_selectedColor);
            picker.addPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the picker's selectedColor event matters; its other property changes are
            // ignored.
            if(SimpleColorPicker.PROP_SELECTED_COLOR.equals(evt.getPropertyName())) {
                setSelectedColor(picker.getSelectedColor());
                // Pressing the swatch that is already selected fires no event, so the popup stays
                // open in that case.
                this.setVisible(false);
            }
        }
    }

    private class ColorButtonListener extends MouseAdapter implements AncestorListener {
        @Override
        public void mousePressed(MouseEvent e) {
            // Each press on the button flips the popup between shown and hidden.
            toggleShowPopup();
        }

        public void toggleShowPopup() {
            if(_popup == null)
                _popup = new ColorPickerPopup();

            if (!_popup.isVisible()) {
                // Placed with its top-left corner at the button's bottom-left, directly below it.
                _popup.show(SimpleColorButton.this, 0, getHeight());
            } else {
                _popup.setVisible(false);
            }
        }
        
        @Override
        public void ancestorAdded(AncestorEvent event) {
        }

        @Override
        public void ancestorRemoved(AncestorEvent event) {
            // No popup exists before the first press, so there may be nothing to hide.
            if(_popup != null)
                _popup.setVisible(false);
        }

        @Override
        public void ancestorMoved(AncestorEvent event) {
        }
    }
}
