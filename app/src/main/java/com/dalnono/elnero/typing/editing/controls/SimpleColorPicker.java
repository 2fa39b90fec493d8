/*
 * Custom-painted palette: a near-square grid of color swatches with a larger block on the right
 * showing the current color. The palette is read from look-and-feel settings on first use and then
 * cached for every instance. updateButtons lays out one ColorButton per color and sets the
 * preferred size from that layout. Moving the mouse highlights the swatch under it, and leaving
 * the component clears the highlight. Pressing a swatch makes its color the selection and fires a
 * "selectedColor" property change that containers can listen for.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class SimpleColorPicker extends JComponent {
    public static final String PROP_SELECTED_COLOR = "selectedColor";
    /**
     * Filled once by the first picker and shared by all later ones; getDefaultColors returns this
     * same array.
     */
    private static Color[] _defaultColors = null;

    private static final int BUTTON_SIZE = 15;
    private static final int V_SPACING = 5;
    private static final int H_SPACING = 5;
    /**
     * The selection block is 30 px wide and 35 px tall.
     */
    private static final int SELECTION_BLOCK_WIDTH = BUTTON_SIZE * 2;
    private static final int SELECTION_BLOCK_HEIGHT = BUTTON_SIZE * 2 + 5;

    /**
     * Outline of swatches and of the selection block; _borderHighlightColor replaces it on the
     * swatch under the pointer.
     */
    private Color _borderColor = Color.gray;
    private Color _borderHighlightColor = Color.lightGray;

    private Color[] _colors;
    private ColorButton[] _buttons;
    private Color _selectedColor = Color.black;
    private Rectangle _selectionRect;
    /**
     * Swatch under the mouse, or null; paintButtons compares references with it to choose the
     * highlight outline.
     */
    private ColorButton _highlightedColor;

    public SimpleColorPicker() {
        // The 3 px border is set before updateButtons runs, so the layout starts from insets of 3.
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent event) {
            }
            @Override
            public void mousePressed(MouseEvent event) {
                handlePress(event);
            }
            @Override
            public void mouseReleased(MouseEvent event) {
            }
            @Override
            public void mouseEntered(MouseEvent event) {
            }
            @Override
            public void mouseExited(MouseEvent event) {
                setHighlightedColor(null);
            }
        });

        addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent event) {
            }
            @Override
            public void mouseMoved(MouseEvent event) {
                handleMove(event);
            }
        });

        // Assigned before updateButtons, which sizes the grid from _colors.
        _colors = getDefaultColors();
        
        updateButtons();
    }

    private static Color[] getDefaultColors() {
        if(_defaultColors == null) {
            // Reads color-picker-count, then keys color-picker-color1 up to that count; a count of
            // 0 gives an empty palette.
            ElneroLAF.Safe laf = new ElneroLAF.Safe();
            List<Color> colors = new ArrayList<Color>();
            for(int i = 0; i < laf.getInt("color-picker-count"); i++) {
                colors.add(laf.getColor("color-picker-color" + (i+1)));
            }
            _defaultColors = colors.toArray(new Color[0]);
        }
        return _defaultColors;
    }
    
    private void setHighlightedColor(ColorButton button) {
        // Repaints only the old and new swatch rectangles, not the whole component.
        if(_highlightedColor != button) {
            if(_highlightedColor != null)
                repaint(_highlightedColor.getRectangle());
            if(button != null)
                repaint(button.getRectangle());
            _highlightedColor = button;
        }
    }

    private void handlePress(MouseEvent event) {
        ColorButton button = hitButton(event.getPoint());
        // A press outside every swatch changes nothing.
        if (button != null) {
            Color oldSelected = _selectedColor;
            _selectedColor = button.getColor();
            repaint(_selectionRect);
            // JComponent's property support sends no event when the same color is pressed again.
            firePropertyChange(PROP_SELECTED_COLOR, oldSelected, _selectedColor);
        }
    }

    private void handleMove(MouseEvent event) {
        ColorButton button = hitButton(event.getPoint());
        setHighlightedColor(button);
    }

    private ColorButton hitButton(Point p) {
        if(_buttons != null) {
            for (ColorButton c : _buttons) {
                if (c.isHit(p)) {
                    return c;
                }
            }
        }
        return null;
    }

    public void setAvailableColors(Color[] colors) {
        // The grid and preferred size are rebuilt only for a non-empty array; for null or empty,
        // only _colors changes and the swatches built earlier stay in place.
        _colors = colors;
        if(colors != null && colors.length > 0)
            updateButtons();
    }

    public Color[] getAvailableColors() {
        return _colors;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        paintButtons(g);
        paintSelection(g);
    }

    /**
     * Lays swatches out row by row, 15 px squares with 5 px gaps, then puts the selection block
     * right of the grid and sets the preferred size. Example, 10 colors and insets 3: 4 columns,
     * rows start at y 3, 23 and 43, dY ends at 63, the block sits at x 3+4*20+5=88, so the
     * preferred size is 121x63.
     */
    private void updateButtons() {
        _buttons = new ColorButton[_colors.length];
        
        int cols = getColumnCount();
        Insets insets = getInsets();
        int dX = 0;
        int dY = 0;
        
        int x = insets.left + dX;
        int y = insets.top + dY;

        for (int i = 0; i < _buttons.length; i++) {
            _buttons[i] = new ColorButton(x, y, _colors[i]);
            
            // After the last column, x goes back to the left edge and y moves down one row; dY
            // becomes the bottom of that new row plus one gap, updated only while more swatches
            // follow.
            if ((i + 1) % cols == 0) {
                x = insets.left + dX;
                y = y + BUTTON_SIZE + V_SPACING;
                if(i != _buttons.length - 1)
                    dY = y + BUTTON_SIZE + V_SPACING;
            } else {
                x = x + BUTTON_SIZE + H_SPACING;
            }
        }
        
        x = insets.left + cols * (BUTTON_SIZE + H_SPACING) + H_SPACING;
        y = insets.top;
        _selectionRect = new Rectangle(x, y, SELECTION_BLOCK_WIDTH, SELECTION_BLOCK_HEIGHT);

        int maxX = (int) (_selectionRect.getMaxX() + insets.right);
        // Height is the larger of the selection block's bottom (38 with insets 3) and dY; with a
        // single row dY stays 0 and the block sets the height.
        int maxY = Math.max((int) _selectionRect.getMaxY(), dY);
        setPreferredSize(new Dimension(maxX, maxY));
    }

    private int getColumnCount() {
        // Rounds the square root up so the grid is about as wide as tall: 10 colors give 4
        // columns, 9 give 3, and an empty palette gives 0, in which case no swatches are made.
        return (int) Math.ceil(Math.sqrt(_colors.length));
    }

    private void paintButtons(Graphics g) {
        if (_buttons != null) {
            for (ColorButton c : _buttons) {
                c.paint(g, _highlightedColor == c);
            }
        }
    }

    private void paintSelection(Graphics g) {
        if (_selectedColor != null && _selectionRect!= null) {
            g.setColor(_selectedColor);
            g.fillRect(_selectionRect.x, _selectionRect.y, _selectionRect.width, _selectionRect.height);
        }

        // The outline is drawn even when no color is selected, leaving an empty framed block.
        g.setColor(_borderColor);
        g.drawRect(_selectionRect.x, _selectionRect.y, _selectionRect.width, _selectionRect.height);
    }

    public Color getSelectedColor() {
        return _selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        // Only stores the color: no repaint and no event, unlike a press.
        _selectedColor = selectedColor;
    }

    private class ColorButton {
        private int _x;
        private int _y;
        private Color _color;
        private Rectangle _rect;

        public ColorButton(int x, int y, Color color) {
            _color = color;
            _x = x;
            _y = y;

            // The hit area is the filled square; drawRect outlines one pixel past it on the right
            // and bottom.
            _rect = new Rectangle(x, y, BUTTON_SIZE, BUTTON_SIZE);
        }

        public boolean isHit(Point point) {
            return _rect.contains(point);
        }

        public void paint(Graphics g, boolean isHighlighted) {
            g.setColor(_color);
            g.fillRect(_x, _y, BUTTON_SIZE, BUTTON_SIZE);
            g.setColor(isHighlighted ? _borderHighlightColor : _borderColor);
            g.drawRect(_x, _y, BUTTON_SIZE, BUTTON_SIZE);
        }

        public Color getColor() {
            return _color;
        }

        public Rectangle getRectangle() {
            return _rect;
        }
    }
}
