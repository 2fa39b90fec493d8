/*
 * Supplies the icon and click behaviour of the ribbon license button. update runs once in the
 * constructor and again on every license change. It caches whether a classic or ElneroID license
 * exists and its expiry date. getIcon turns that cache into a days-left text and a colour, and
 * draws them through the inner CheckLicenseIcon. A click opens LicenseManagerAction.
 */
package com.dalnono.elnero.licensing.ui;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.action.LicenseManagerAction;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.util.actions.SystemAction;
import org.pushingpixels.flamingo.api.common.LicenseActionListener;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

/**
 * Ribbon license button whose icon shows days left in a colour band, or infinity when there is no
 * classic or ElneroID license.
 */
public final class CheckLicenseAction implements LicenseActionListener {

    private final static String INFINITY = "\u221e";

    private final static int ICON_SIZE_SMALL_24 = IconSize.SMALL.getSize();
    /**
     * Colours are looked up by key on each getIcon call. A key missing from the look-and-feel
     * defaults yields null from UIDefaults.getColor.
     */
    private final UIDefaults laf = UIManager.getLookAndFeelDefaults();
    private Date validUntil = null;
    private boolean isLicensed,isElneroIdLicensed;

    public CheckLicenseAction() {
        // The listener is added before the first update, so each license change refreshes the
        // cached flags and date. The next getIcon call then reflects the change.
        LicenseManager.getInstance().addChangeListener(event -> {
            update();
        });
        update();
    }

    private void update() {
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        this.isLicensed = licenseMode.hasLicense();
        isElneroIdLicensed = licenseMode.isElneroIdMode();

        // Expiry is taken from classic validity first, then ElneroID. Otherwise it stays null and
        // getIcon shows infinity.
        this.validUntil = isLicensed ? new Date(licenseMode.getCapabilityValidity().getCapability().getToMillis()) : isElneroIdLicensed ?  new Date(licenseMode.getElneroIdCapabilityValidity().getCapability().getToMillis()) : null;
    }

    /**
     * ChronoUnit.DAYS.between counts whole 24-hour periods and truncates. A date 36 hours ahead
     * gives 1, one 12 hours ahead gives 0, and a past date gives a negative number.
     */
    public static long betweenDates(Date firstDate, Date secondDate) {
        return ChronoUnit.DAYS.between(firstDate.toInstant(),
                secondDate.toInstant());
    }

    @Override
    public ResizableIcon getIcon() {
        // daysLeft stays null when unlicensed. It is unboxed only inside the licensed branches,
        // where update has already set validUntil.
        Long daysLeft = null;
        if (isLicensed || isElneroIdLicensed) {
            daysLeft = betweenDates(new Date(), validUntil);
        }
        String text = isLicensed || isElneroIdLicensed ? Long.toString(daysLeft) : INFINITY;

        Color iconColor;
        if (isLicensed || isElneroIdLicensed) {
            // More than 30 days left is gray, 11 to 30 is orange, and 10 or fewer is red. The red
            // band includes zero and negative counts after expiry, so 31 is gray, 30 is orange and
            // 10 is red.
            if (daysLeft > 30) {
                iconColor = laf.getColor("check-license-icon-gray");
            } else if (daysLeft > 10) {
                iconColor = laf.getColor("check-license-icon-orange");
            } else {
                iconColor = laf.getColor("check-license-icon-red");
            }
        } else {
            iconColor = laf.getColor("check-license-icon-white");
        }

        JLabel label = new JLabel();
        Font font = label.getFont();
        font = font.deriveFont(Font.BOLD);

        // Width and height both use the small icon size, so the badge is square.
        int iconWidth = ICON_SIZE_SMALL_24;
        ResizableIcon icon = new CheckLicenseIcon(iconWidth, ICON_SIZE_SMALL_24, text, iconColor, getFontColour(), font);
        return icon;
    }


    public Date getValidUntil() {
        return validUntil;
    }

    /**
     * Licensed users get white text on the coloured band. Unlicensed users get gray text on the
     * white background chosen in getIcon.
     */
    public Color getFontColour() {
        String colorName = isLicensed || isElneroIdLicensed ? "check-license-icon-white" : "check-license-icon-gray";
        Color fontColor = laf.getColor(colorName);
        return fontColor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The ribbon event is not passed on; LicenseManagerAction receives a null event.
        LicenseManagerAction action = SystemAction.get(LicenseManagerAction.class);
        action.actionPerformed(null);
    }

    /**
     * Keeps the drawing parameters so the delegated icon can be regenerated. All painting and size
     * queries go to _icon.
     */
    private class CheckLicenseIcon implements ResizableIcon {

        private Icon _icon;
        private Color _bg = Color.yellow;
        private int _width = ICON_SIZE_SMALL_24;
        private int _height = ICON_SIZE_SMALL_24;
        private String _text = "?";
        private Color _fontColor = Color.black;

        private Font _font = new JLabel().getFont().deriveFont(Font.BOLD);

        /**
         * Uses the field defaults: a yellow background, "?" text and black font.
         */
        private CheckLicenseIcon() {
            _icon = GraphicsUtils.getCheckLicenseIcon(_width, _height, _text, _bg, _fontColor, _font);
        }

        public CheckLicenseIcon(int width, int height, String text, Color background, Color fontColor,Font font) {
            _bg = background;
            _width = width;
            _height = height;
            _text = text;
            _fontColor = fontColor;
            _font = font;
            _icon = GraphicsUtils.getCheckLicenseIcon(_width, _height, _text, _bg, _fontColor, _font);
        }

        @Override
        public void setDimension(Dimension newDimension) {
            _width = newDimension.width;
            _height = newDimension.height;
            _icon = GraphicsUtils.getCheckLicenseIcon(_width, _height, _text, _bg, _fontColor, _font);
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            _icon.paintIcon(c, g, x, y);
        }

        @Override
        public int getIconWidth() {
            // The reported size comes from the generated icon, not from the stored _width and
            // _height.
            return _icon.getIconWidth();
        }

        @Override
        public int getIconHeight() {
            return _icon.getIconHeight();
        }

    }

}
