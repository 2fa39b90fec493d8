/*
 * Computes and caches pixel sizes for a two-column table: column widths and icon sizes, measured
 * with the look-and-feel table font. One shared instance comes from getDefault. The width and icon
 * arrays start at -1 and are filled on first request by measuring text with graphics from a 1x1
 * off-screen image. The first column always uses a 4-point font, and the second uses the table
 * font's own size.
 */
package com.dalnono.elnero.treelist.lazy;

import com.bulenkov.darcula.ui.DarculaModTableUI;
import com.bulenkov.iconloader.util.GraphicsUtil;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.fonts.FontSizeRegistry;
import com.dalnono.elnero.util.ui.fonts.OtherComponentsFontSize;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

public class LazyTreelistSettings {
    private static LazyTreelistSettings _default;
    private final int[] _tableColumnWidthDefault;
    private final int[] _tableColumnWidth;
    private final int[] _iconSize;
    private final BufferedImage _bi;
    private static final int _globalFontSize;
    private static final int _globalFontSizeFromPrefs;
    public static final int _globalFontSizeIncrease = 0;

    private LazyTreelistSettings() {
        // Minimum column widths in pixels; measured widths never fall below these.
        this._tableColumnWidthDefault = new int[]{10, 29};
        // Both slots at -1 mean "not yet measured". The getters return this same array, so a
        // caller that writes into it changes the cache.
        this._tableColumnWidth = new int[]{-1, -1};
        this._iconSize = new int[]{-1, -1};
        // A 1x1 RGB image used only to get a Graphics2D for measuring fonts; nothing is drawn to
        // it.
        this._bi = new BufferedImage(1, 1, 1);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LazyTreelistSettings getDefault() {
        if (LazyTreelistSettings._default == null) {
            LazyTreelistSettings._default = new LazyTreelistSettings();
        }
        return LazyTreelistSettings._default;
    }

    public int[] getTableColumnWidthDefault() {
        return this._tableColumnWidthDefault;
    }

    public int[] getTableColumnWidth(final Font font) {
        // Measured once only: after the first call, a different font argument has no effect.
        if (this._tableColumnWidth[0] == -1 && this._tableColumnWidth[1] == -1) {
            final float firstFontSize = this.getTableFontSize(true);
            final float secondFontSize = this.getTableFontSize(false);
            final Graphics2D g = this.createGraphics2D();
            final String text = "_999_";
            g.setFont(font.deriveFont(firstFontSize));
            // Sample text plus 2 pixels of padding (6 for the second column). For example, a width
            // of 12.3 rounds up to 13, plus 2 gives 15, which beats the minimum of 10.
            this._tableColumnWidth[0] = Math.max(this._tableColumnWidthDefault[0], (int)Math.ceil(StringUtilities.getStringWidth(g, text)) + 2);
            g.setFont(font.deriveFont(secondFontSize));
            this._tableColumnWidth[1] = Math.max(this._tableColumnWidthDefault[1], (int)Math.ceil(StringUtilities.getStringWidth(g, text)) + 6);
            g.dispose();
        }
        return this._tableColumnWidth;
    }

    private Graphics2D createGraphics2D() {
        final Graphics2D g = this._bi.createGraphics();
        GraphicsUtil.setupTextAntialiasing(g, null);
        return g;
    }

    public Font getTableFont() {
        return UIManager.getLookAndFeelDefaults().getFont("Table.font");
    }

    public float getTableFontSize(final boolean firstColumn) {
        // The first column uses a fixed 4-point font, not one derived from the table font.
        return firstColumn ? 4.0f : ((float)this.getTableFont().getSize());
    }

    public int[] getIconSize() {
        if (this._iconSize[0] == -1 && this._iconSize[1] == -1) {
            final Graphics2D g = this.createGraphics2D();
            final Font tableFont = this.getTableFont();
            // Row heights for 6 lines (first column) and 16 lines (second column), minus each
            // column's margin, give the icon sizes.
            int lines = 6;
            int firstMargin = DarculaModTableUI.getMargin(true);
            FontMetrics firstMetrics = g.getFontMetrics(tableFont.deriveFont(this.getTableFontSize(true)));
            this._iconSize[0] = DarculaModTableUI.getHeight(true, firstMetrics, lines) - firstMargin;
            lines = 16;
            int secondMargin = DarculaModTableUI.getMargin(false);
            FontMetrics secondMetrics = g.getFontMetrics(tableFont.deriveFont(this.getTableFontSize(false)));
            this._iconSize[1] = DarculaModTableUI.getHeight(false, secondMetrics, lines) - secondMargin;
            g.dispose();
        }
        return this._iconSize;
    }

    public int getIconWidth(final boolean firstColumn, final int number) {
        return this.getIconWidth(firstColumn, number, this.getTableFont());
    }

    public int getIconWidth(final boolean firstColumn, final int number, final Font font) {
        final Graphics2D g = this.createGraphics2D();
        g.setFont(font.deriveFont(this.getTableFontSize(firstColumn)));
        // Larger of the cached icon size and the number's text width plus 2. This value is
        // recomputed on every call, unlike the cached arrays.
        final int max = Math.max(this.getIconSize()[firstColumn ? 0 : 1], (int)Math.ceil(StringUtilities.getStringWidth(g, Integer.toString(number))) + 2);
        g.dispose();
        return max;
    }

    static {
        _globalFontSize = OtherComponentsFontSize.DEFAULT;
        // The stored size for "otherComponentsFontSize", raised to the default if it is smaller.
        _globalFontSizeFromPrefs = Math.max(LazyTreelistSettings._globalFontSize, FontSizeRegistry.getDefault().getFontSize("otherComponentsFontSize"));
    }
}
