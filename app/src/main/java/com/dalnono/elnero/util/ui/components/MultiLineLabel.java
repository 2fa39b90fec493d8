package com.dalnono.elnero.util.ui.components;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JLabel;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

/**
 * Multi line label that wraps its text into HTML lines that fit the width of
 * the label, re-wrapping whenever the label is resized.
 * Lines that do not fit the height are dropped and an ellipsis is added to the
 * last visible line if text remains.
 */
public class MultiLineLabel extends JLabel implements ComponentListener {

    /**
     * Shared fallback used only for its font when this label has none yet.
     */
    private static final JLabel _label = new JLabel();
    // Caches text
    private String _text = "";
    private final int _maxLines;
    // Used while the label has no size of its own yet (0 = not set)
    private int _maxWidth;
    private int _maxHeight;

    public MultiLineLabel() {
        this(Integer.MAX_VALUE);
    }

    public MultiLineLabel(int maxLines) {
        _maxLines = maxLines;
        addComponentListener(this);
    }

    /**
     * Width to wrap to while the label has not been laid out; the label asks for this width.
     */
    public void setMaxWidth(int maxWidth) {
        _maxWidth = maxWidth;
        wrapLabelText(_text);
    }

    /**
     * Height available while the label has not been laid out.
     */
    public void setMaxHeight(int maxHeight) {
        _maxHeight = maxHeight;
        wrapLabelText(_text);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Each resize re-wraps the cached plain text, since the shown text is HTML and cannot be
        // wrapped again.
        wrapLabelText(_text);
    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    @Override
    public void setText(String text) {
        // The raw text is kept so resizing can re-wrap it; a null text would fail in the wrap.
        _text = text;
        wrapLabelText(_text);
    }

    /**
     * Wraps the given text into lines based on the current width and height
     * of this label and sets the result as HTML label text.
     */
    public void wrapLabelText(String text) {

        Font font = this.getFont();

        if (font == null) {
            font = _label.getFont();
        }
        FontMetrics fm = this.getFontMetrics(font);

        Insets insets = this.getInsets();
        PlainDocument doc = new PlainDocument();
        Segment segment = new Segment();
        try {
            doc.insertString(0, text, null);
        } catch (BadLocationException e) {
            // Shouldn't happen as doc is empty and inserting at pos 0
        }

        StringBuilder sb = new StringBuilder("<html><div valign=top>");
        int noOfLine = 0;
        int height = this.getSize().height;
        int width = this.getWidth();
        if (width <= 0 && _maxWidth > 0) {
            width = _maxWidth;
            height = _maxHeight > 0 ? _maxHeight : Integer.MAX_VALUE / 2;
        }
        boolean lastLine = false;


        int breakpoint;
        for (int i = 0; i < text.length(); i += breakpoint, noOfLine++) {
            if (noOfLine >= _maxLines) {
                break;
            }

            // If the line after this one would not fit the height, this line is the last and may
            // get an ellipsis.
            if ((noOfLine + 2) * fm.getHeight() + insets.top + insets.bottom > height || noOfLine + 1 >= _maxLines) {
                lastLine = true;
            }
            // Stops once this line would overflow; a height smaller than one line yields an empty
            // HTML body.
            if ((noOfLine + 1) * fm.getHeight() + insets.top + insets.bottom > height) {
                break;
            }
            try {
                doc.getText(i, text.length() - i, segment);
            } catch (BadLocationException e) {
                throw new Error("Can't get line text");
            }

            // Space for one caret pixel is reserved so the break never lands right at the edge.
            int caretWidth = 1;
            if (lastLine) {
                String ellipsis = " ...";
                int ellipsesWidth = fm.stringWidth(ellipsis);
                breakpoint = Utilities.getBreakLocation(segment, fm, 0,
                        width - caretWidth - insets.left - insets.right - ellipsesWidth, null, 0);
                String lineText = text.substring(i, i + breakpoint);
                sb.append(lineText.trim());
                // The ellipsis is added only when text remains after the last visible line.
                if(i + breakpoint <  text.length()){
                    sb.append(ellipsis);
                }
            } else {
                breakpoint = Utilities.getBreakLocation(segment, fm, 0,
                        width - caretWidth - insets.left - insets.right, null, 0);
                // Text is not HTML-escaped, so markup characters in it are read as HTML.
                sb.append(text.substring(i, i + breakpoint).trim());
                sb.append("<br>");
            }
        }
        sb.append("</div></html>");
        super.setText(sb.toString());
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

    }
}
