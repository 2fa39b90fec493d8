/*
 * Shows text as HTML wrapped to the label's current size and re-wraps it whenever the bounds or
 * the text change. The raw text is kept in _text, so each resize wraps the original text rather
 * than the HTML built earlier. Wrapping is delegated to StringUtilities.wrapTextInStringBuilder,
 * which is given the font metrics, insets, size, a "<br>" separator and the line cap.
 */
package com.dalnono.elnero.util.ui.components;

import com.dalnono.elnero.util.StringUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JLabel;

public class MultiLineLabel extends JLabel {
    // shared label that supplies a font when this label has none
    private static final JLabel _label = new JLabel();
    private String _text = "";
    private final int _maxLines;
    
    public MultiLineLabel() {
        // Passes Integer.MAX_VALUE, the largest int, as the line cap.
        this(Integer.MAX_VALUE);
    }
    
    public MultiLineLabel(int maxLines) {
        _maxLines = maxLines;
    }

    // override the set bounds so that we can re-wrap
    // the text to the new bounds
    @Override
    public void setBounds(final int x, final int y, final int width, final int height) {
        super.setBounds(x, y, width, height);
        wrapLabelText(_text);
    }

    @Override
    public void setText(String text) {
        _text = text;
        wrapLabelText(_text);
    }
    
    public void wrapLabelText(String text) {
        Font font = getFont();
        if (font == null) {
            font = _label.getFont();
        }
        Insets insets = getInsets();
        FontMetrics fm = getFontMetrics(font);
        StringBuilder sb = new StringBuilder("<html>"+
                "<div valign=top>");
        String br = "<br>";
        Dimension size = getSize();
        StringUtilities.wrapTextInStringBuilder(sb, text, fm, insets, br, size.width, size.height, _maxLines);
        sb.append("</div></html>");
        // Calls super.setText to skip the override above, which would replace the raw text in
        // _text with this HTML.
        super.setText(sb.toString());
    }
}
