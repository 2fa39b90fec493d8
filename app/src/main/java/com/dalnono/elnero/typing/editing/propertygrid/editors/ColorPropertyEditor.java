package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.convert.ColorStringConverter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * Edits a Color in its text form (as the "color" type stores it) and paints a swatch.
 */
class ColorPropertyEditor extends PropertyEditorSupport {
    private final ColorStringConverter _converter = new ColorStringConverter();

    @Override
    public String getAsText() {
        Object value = getValue();
        return value == null ? "" : _converter.convertTo(value, Color.class);
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        setValue(_converter.convertFrom(text == null ? null : text.trim(), Color.class));
    }

    @Override
    public boolean isPaintable() {
        return true;
    }

    @Override
    public void paintValue(Graphics g, Rectangle box) {
        Object value = getValue();
        // The swatch is a square inset 2 px with side box height minus 4: a 20 px row gives a 16
        // px square at (x+2, y+2).
        int size = box.height - 4;
        if (value instanceof Color) {
            g.setColor((Color) value);
            g.fillRect(box.x + 2, box.y + 2, size, size);
        }
        // The outline is drawn even with no colour, so an empty value still shows an empty square.
        g.setColor(Color.GRAY);
        g.drawRect(box.x + 2, box.y + 2, size, size);
        // Text starts 6 px right of the swatch edge (x+2+size); its baseline centres the ascent in
        // the box.
        g.drawString(getAsText(), box.x + size + 8, box.y + (box.height + g.getFontMetrics().getAscent()) / 2 - 1);
    }
}
