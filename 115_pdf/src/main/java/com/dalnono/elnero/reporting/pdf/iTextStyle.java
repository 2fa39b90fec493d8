/*
 * Turns a subclass's abstract style settings into iText cells and font selectors. Each abstract
 * getter takes a flag that picks header or body values, and getCell and the one-argument
 * getFontSelector read them. Text is rendered through a FontSelector whose first font is looked up
 * by name in FontFactory and whose later fonts are built from baseFontList. The fields are public
 * and baseFontList must be non-null before any selector is built, since both overloads iterate it.
 */
package com.dalnono.elnero.reporting.pdf;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.PdfPCell;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.util.List;
import java.util.Set;

/**
 * Utilities for the style classes to get information
 */
public abstract class iTextStyle {

    public Set<String> availableFonts;
    public List<BaseFont> baseFontList; // Fallback fonts added to every font selector.

    public abstract Color getBackColor(boolean isHeader);

    public abstract String getFontType(boolean isHeader);

    public abstract float getFontSize(boolean isHeader);

    public abstract int getFontStyle(boolean isHeader);

    public abstract Color getFontColor(boolean isHeader);

    public abstract int getPadding(boolean isHeader);

    public abstract int getBorder(boolean isHeader);

    /**
     * The order of adding matters: FontSelector tries fonts in the order they were added, so the
     * named preferred font is used wherever it has the glyph and the base fonts only cover
     * characters it lacks.
     */
    public FontSelector getFontSelector(boolean isHeader) {
        FontSelector fs = new FontSelector();
        Font preferredFont = FontFactory.getFont(getFontType(isHeader), getFontSize(isHeader), getFontStyle(isHeader), getFontColor(isHeader));
        fs.addFont(preferredFont);
        for (BaseFont baseFont : baseFontList) {
            Font font = new Font(baseFont, getFontSize(isHeader), getFontStyle(isHeader), getFontColor(isHeader));
            String familyname = font.getFamilyname();
            // Check if font is valid.
            if (!StringUtilities.isNullOrEmpty(familyname)) {
                fs.addFont(font);
            }
        }
        return fs;
    }

    /**
     * Builds the same fallback chain as the flag-driven overload, but from explicit settings
     * rather than the header or body style.
     */
    public FontSelector getFontSelector(String fontType, float fontSize, int fontStyle, Color color) {
        FontSelector fs = new FontSelector();
        Font preferredFont = FontFactory.getFont(fontType, fontSize, fontStyle, color);
        fs.addFont(preferredFont);
        for (BaseFont baseFont : baseFontList) {
            Font font = new Font(baseFont, fontSize, fontStyle, color);
            String familyname = font.getFamilyname();
            // Check if font is valid.
            if (!StringUtilities.isNullOrEmpty(familyname)) {
                fs.addFont(font);
            }
        }
        return fs;
    }

    /**
     * Image and Paragraph items go to the matching cell constructor and other iText Elements are
     * added through addElement. Anything else becomes text through toString, so a null item throws
     * here. Every branch then receives the same background, bottom padding and border for the
     * chosen row kind.
     */
    public PdfPCell getCell(Object item, boolean header) {
        PdfPCell cell;
        if (item instanceof Image) {
            cell = new PdfPCell((Image) item);
        } else if (item instanceof Paragraph) {
            cell = new PdfPCell((Paragraph) item);
        } else if (item instanceof Element) {
            cell = new PdfPCell();
            cell.addElement((Element) item);
        } else {
            FontSelector fs = getFontSelector(header);
            cell = new PdfPCell(new Paragraph(fs.process(item.toString())));
        }
        cell.setBackgroundColor(getBackColor(header));
        // Only the bottom padding comes from the style; the other sides keep the cell's defaults.
        cell.setPaddingBottom(getPadding(header));
        cell.setBorder(getBorder(header));
        return cell;
    }

}
