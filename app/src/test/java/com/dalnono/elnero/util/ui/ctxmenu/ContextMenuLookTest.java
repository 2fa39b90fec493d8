package com.dalnono.elnero.util.ui.ctxmenu;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.util.ui.button.ButtonPainter;
import com.dalnono.elnero.util.ui.laf.Installer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * The right-click menu of the graph paints its back button and the rollover of its action
 * buttons from the look-and-feel keys (without them its box stayed empty).
 */
public class ContextMenuLookTest {

    @Test
    public void backButtonAndActionRolloverPaintFromTheLookAndFeel() {
        // This must run first so that the look-and-feel keys read below exist.
        new Installer().restored();
        UIDefaults laf = UIManager.getLookAndFeelDefaults();

        BackButton back = new BackButton();
        back.setSection("Run Transforms");
        // MAX_WIDTH wide and 120 high, so (0, 60) is on the left edge at mid-height, where the
        // border colour is expected.
        back.setSize(BackButton.MAX_WIDTH, 120);
        // The hovered look is painted, not the resting one.
        back.getModel().setRollover(true);
        BufferedImage image = new BufferedImage(BackButton.MAX_WIDTH, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        back.paint(g);
        g.dispose();
        assertEquals(laf.getColor("ctx-menu-back-button-border").getRGB(), image.getRGB(0, 60));

        image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        // A 24×24 box at the origin; (12, 12) is its centre, read against the first background
        // colour.
        ButtonPainter.paintBigRolloverBackground(g, 0, 0, 24, 24, false, true);
        g.dispose();
        assertEquals(laf.getColor("ribbon-button-bg-color1").getRGB(), image.getRGB(12, 12));
    }
}
