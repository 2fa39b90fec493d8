/*
 * Abstract base for styling iText PDF table cells. Subclasses supply background, font name, size,
 * style, colour, padding and border separately for header and body cells. Fonts are built as a
 * preferred font from FontFactory followed by fallbacks made from baseFontList, keeping only
 * fallbacks with a non-empty family name, so baseFontList must be set before any font or cell
 * method runs. getCell wraps images, paragraphs and other elements directly. It turns any other
 * object into text, which is tried with Hebrew and then Arabic handling before a FontSelector
 * splits it across fonts.
 */
package com.dalnono.elnero.reporting.pdf;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.ArabicLigaturizer;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.HebrewLigaturizer;
import com.lowagie.text.pdf.PdfPCell;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class iTextStyle {
    
    public Set<String> availableFonts;
    /**
     * Fallback fonts, tried in list order after the preferred font; it must be non-null, or the
     * loops over it throw.
     */
    public List<BaseFont> baseFontList;
    /**
     * Replaced on every getFontList call, so it holds only the most recently built list.
     */
    public List<Font> fontList;
    
    public abstract Color getBackColor(boolean header);
    public abstract String getFontType(boolean header);
    public abstract float getFontSize(boolean header);
    public abstract int getFontStyle(boolean header);
    public abstract Color getFontColor(boolean header);
    public abstract int getPadding(boolean header);
    public abstract int getBorder(boolean header);
    
    public List<Font> getFontList(boolean header)
    {
        // A new list is built on each call, which drops the one from any earlier call.
        fontList = new ArrayList<Font>();
        // The preferred font is added without the family-name check and always comes first in the
        // list.
        Font preferredFont = FontFactory.getFont(getFontType(header), getFontSize(header), getFontStyle(header), getFontColor(header));
        fontList.add(preferredFont);
        for (BaseFont baseFont : baseFontList) {
            Font font = new Font(baseFont, getFontSize(header), getFontStyle(header), getFontColor(header));
            String familyname = font.getFamilyname();
            // Fallbacks whose family name is null or empty are skipped.
            if (!StringUtilities.isNullOrEmpty(familyname)) {
                fontList.add(font);
            }
        }
        return fontList;
    }
    
    /**
     * iText's FontSelector takes each character in the first added font that has a glyph for it,
     * so the preferred font wins wherever it covers the text.
     */
    public FontSelector getFontSelector(boolean header) {
        FontSelector fs = new FontSelector();

        // First try to add our preferred font.
        Font preferredFont = FontFactory.getFont(getFontType(header), getFontSize(header), getFontStyle(header), getFontColor(header));
        fs.addFont(preferredFont);

        // Then add all fall back fonts
        for (BaseFont baseFont : baseFontList) {
            Font font = new Font(baseFont, getFontSize(header), getFontStyle(header), getFontColor(header));
            String familyname = font.getFamilyname();
            if (!StringUtilities.isNullOrEmpty(familyname)) {
                fs.addFont(font);
            }
        }
        return fs;
    }
    
    /**
     * Builds the same preferred-then-fallback chain, but from explicit font values rather than the
     * header or body style.
     */
    public FontSelector getFontSelector(String fontType, float fontSize, int fontStyle, Color color)
    {
        FontSelector fs = new FontSelector();

        // First try to add our preferred font.
        Font preferredFont = FontFactory.getFont(fontType, fontSize, fontStyle, color);
        fs.addFont(preferredFont);

        // Then add all fall back fonts
        for (BaseFont baseFont : baseFontList) {
            Font font = new Font(baseFont, fontSize, fontStyle, color);
            String familyname = font.getFamilyname();
            if (!StringUtilities.isNullOrEmpty(familyname)) {
                fs.addFont(font);
            }
        }
        return fs;
    }
    
    public PdfPCell getCell(Object item, boolean header)
    {
        PdfPCell cell = null;
        // Image and Paragraph are both Elements, so they are tested before the generic Element
        // branch, which would otherwise catch them.
        if (item instanceof Image) {
            cell = new PdfPCell((Image) item);
        } else if (item instanceof Paragraph) {
            cell = new PdfPCell((Paragraph) item); 
        } else if (item instanceof Element) {
            cell = new PdfPCell();
            cell.addElement((Element) item);
        } else {
            // Any other object, such as a number, is rendered through its toString, so item must
            // not be null.
            String text = item.toString();

            // Hebrew handling
             cell = getHebrewOrArabicCell(text, Character.UnicodeBlock.HEBREW);

            // Arabic handling
            if (cell == null) {
                cell = getHebrewOrArabicCell(text, Character.UnicodeBlock.ARABIC);
            }
            if (cell == null) {
                FontSelector fs = getFontSelector(header);
                // Mixed text such as Latin plus Cyrillic can come out as several runs, each in the
                // first font that has its glyphs.
                cell = new PdfPCell(new Paragraph(fs.process(text)));
            }
        }
        // Background, bottom padding and border are applied to every kind of cell, including image
        // and element cells.
        cell.setBackgroundColor(getBackColor(header));
        cell.setPaddingBottom(getPadding(header));
        cell.setBorder(getBorder(header));
        return cell;
    }
    
    /**
     * Returns a cell only when the text contains a character from the given block and some font in
     * the body list has a glyph for it. Otherwise it returns null, and getCell moves on to the
     * next case.
     */
    private PdfPCell getHebrewOrArabicCell(String text, UnicodeBlock desiredUnicode)
    {
        if (textContainsDesiredUnicode(text, desiredUnicode)) {
            for (char character : text.toCharArray()) {
                // The first character of the block that some font can draw decides the font;
                // characters with no matching font are passed over.
                if (Character.UnicodeBlock.of(character) == desiredUnicode) {
                    Font desiredFont = null;
                    // The body font list is used even for header cells, and it is rebuilt for
                    // every character checked, overwriting fontList each time.
                    for (Font font : getFontList(false)) {
                        if (font.getBaseFont().charExists(character)) {
                            desiredFont = font;
                            break;
                        }
                    }

                    if (desiredFont != null) {
                        boolean process = false;
                        if (UnicodeBlock.HEBREW == desiredUnicode) {
                            HebrewLigaturizer al = new HebrewLigaturizer();
                            // The whole string, not just the Hebrew characters, is run through the
                            // ligaturizer before it goes into a single-font paragraph.
                            text = al.process(text);
                            process = true;
                        } else if (UnicodeBlock.ARABIC == desiredUnicode) {
                            ArabicLigaturizer al = new ArabicLigaturizer();
                            text = al.process(text);
                            process = true;
                        }
                        if (process) {
                            return new PdfPCell(new Paragraph(text, desiredFont));
                        }
                        return null;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Scans character by character and returns true at the first one in the block, so an empty
     * string gives false.
     */
    private boolean textContainsDesiredUnicode(String text, UnicodeBlock desiredUnicode) {
        for (char character : text.toCharArray()) {
            if (Character.UnicodeBlock.of(character) == desiredUnicode) {
                return true;
            }            
        }
        return false;
    }
}
