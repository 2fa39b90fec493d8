package com.dalnono.elnero.reporting.pdf;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

/**
 * Every getter takes isHeading, so one style supplies both the heading and the body appearance.
 */
public abstract class iTextStyle {
    public abstract Color getBackColor(boolean isHeading);
    public abstract String getFontType(boolean isHeading);
    public abstract float getFontSize(boolean isHeading);
    public abstract int getFontStyle(boolean isHeading);
    public abstract Color getFontColor(boolean isHeading);
    public abstract int getPadding(boolean isHeading);
    public abstract int getBorder(boolean isHeading);
    

    /***
     * Gets the font associated with the current style.
     * @param isHeading A flag that determines whether the current style is a header style or not.
     * @return The required Font object.
     */
    public Font getFont(boolean isHeading) {
        // The font is looked up by name, with size, style and colour from the subclass.
        return FontFactory.getFont(getFontType(isHeading),
                getFontSize(isHeading),
                getFontStyle(isHeading),
                getFontColor(isHeading));
    }

    /**
     * Gets the (iText) cell object associated with the current style. The cell's padding, background color, border and
     * font will be set automatically.
     * @param cellContent The content associated with the cell; it will be inserted as a Paragraph or Image as
     * appropriate.
     * @param isHeading A flag that determines whether the current style is a header style or not.
     * @return The required PdfPCell (iText cell) object.
     */
    public PdfPCell getCell(Object cellContent, boolean isHeading) {
        PdfPCell cell;

        // Create the cell using image or phrase text
        if(cellContent instanceof Image) {
            // Image and Paragraph content is used as given and keeps its own font. Any other
            // object is shown through toString() in the style's font, so null content fails there.
            cell = new PdfPCell((Image)cellContent);
        } else if(cellContent instanceof Paragraph) {
            cell = new PdfPCell((Paragraph)cellContent);
        } else {
            cell = new PdfPCell(new Paragraph(cellContent.toString(), getFont(isHeading)));
        }

        // Set common style attributes
        cell.setBackgroundColor(getBackColor(isHeading));
        // Only the bottom padding is set; the other sides keep the PdfPCell defaults.
        cell.setPaddingBottom(getPadding(isHeading));
        cell.setBorder(getBorder(isHeading));

        return cell;
    }
}
