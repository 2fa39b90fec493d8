package com.dalnono.elnero.util.ui.table;

import javax.swing.Icon;

/**
 * An icon with a text, e.g. the value of a table header cell.
 */
public class IconText {

    public Icon icon;
    public String text;

    public IconText(Icon icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
