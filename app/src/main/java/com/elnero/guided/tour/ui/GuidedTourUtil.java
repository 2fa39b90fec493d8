/*
 * Creates the highlight geometry and painting callbacks that tour presenters return for a window
 * component. These are a focus-rectangle supplier and Graphics2D consumers, all working in
 * coordinates relative to the glass pane. Each callback asks
 * WindowUtil.locationRelativeToGlassPane for the position each time it runs, so it follows the
 * component's current location and size. The images are read only once, when a callback is
 * created. The picture painters place an image at an offset that shrinks for components under 500
 * pixels wide or tall; two of them dim parts of the pictures with half-transparent black and
 * outline the area to look at in white.
 */
package com.elnero.guided.tour.ui;

import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public class GuidedTourUtil {

    /**
     * Black with alpha 128 of 255, so dimmed areas stay about half visible.
     */
    static final Color TRANSLUCENT_COLOR = new Color(0, 0, 0, 128);

    private GuidedTourUtil() {
    }

    /**
     * The rectangle is raised 25 pixels and grown by 25, so the bottom edge stays put while the
     * top moves up. For a component at (100,200) of size 400×300, the result is (100,175,
     * 400×325).
     */
    static Supplier<Rectangle> createTopComponentFocusArea(TopComponent focussedTC) {
        return () -> {
            Point converted = WindowUtil.locationRelativeToGlassPane(focussedTC);
            converted.y -= 25;
            Dimension size = focussedTC.getSize();
            size.height += 25;
            return new Rectangle(converted, size);
        };
    }

    /**
     * Draws the same rectangle as createTopComponentFocusArea as a 2-pixel white outline; both
     * must keep the same 25-pixel adjustment for the outline to match the focus area.
     */
    static Consumer<Graphics2D> createTopComponentFocusAreaPainter(TopComponent focussedTC) {
        return g2d -> {
            Point converted = WindowUtil.locationRelativeToGlassPane(focussedTC);
            converted.y -= 25;
            Dimension size = focussedTC.getSize();
            size.height += 25;
            g2d.setStroke(new BasicStroke(2));
            g2d.setColor(Color.WHITE);
            g2d.drawRect(converted.x, converted.y, size.width, size.height);
        };
    }

    static Consumer<Graphics2D> createChangeEntityValuePainter(TopComponent focussedTC) {
        return createPainter(focussedTC, 
                GuidedTourUtil.class.getResource("/com/elnero/guided/tour/ui/img_change-entity-value.png"));
    }

    static Consumer<Graphics2D> createEntityPainter(TopComponent focussedTC) {
        return createPainter(focussedTC, 
                GuidedTourUtil.class.getResource("/com/elnero/guided/tour/ui/img_entity.png"));
    }

    /**
     * If reading the image throws IOException, the trace is printed and the image stays null, so
     * the painter then draws nothing at all, not even the outline. Placement example: component at
     * x = 50 and 450 wide gives entityX = 170, while 800 wide gives 350; a height of 600 gives
     * entityY = y + 100.
     */
    private static Consumer<Graphics2D> createPainter(TopComponent focussedTC, URL resource) {
        BufferedImage bufferedImage = null;
        try {
            bufferedImage = ImageIO.read(resource);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        BufferedImage entityToDraw = bufferedImage;
        return g2d -> {
            if (entityToDraw != null) {
                Point converted = WindowUtil.locationRelativeToGlassPane(focussedTC);
                int entityX = converted.x + 300;
                if (focussedTC.getWidth() < 500) {
                    entityX = converted.x + 120;
                }
                int entityY = converted.y + 100;
                if (focussedTC.getHeight() < 500) {
                    entityY = converted.y + 30;
                }
                g2d.drawImage(entityToDraw, entityX, entityY, null);
                // This shift happens after drawImage on purpose: the picture uses the component's
                // own top, and only the outline is moved 25 pixels up.
                converted.y -= 25;
                Dimension size = focussedTC.getSize();
                size.height += 25;
                g2d.setStroke(new BasicStroke(2));
                g2d.setColor(Color.WHITE);
                g2d.drawRect(converted.x, converted.y, size.width, size.height);
            }
        };
    }

    /**
     * The second image is anchored at the centre of the first, through offsets of half the first
     * image's width and height. A 200×100 picture at (170,130) puts it at (270,180). The dimmed
     * area is the first picture minus the second, so the part of the first left uncovered darkens
     * while the second stays bright and gets the white outline.
     */
    static Consumer<Graphics2D> createTransformsPainter(TopComponent focussedTC) {
        BufferedImage entityImage = null;
        BufferedImage transformsImage = null;
        try {
            entityImage = ImageIO.read(GuidedTourUtil.class.getResource("/com/elnero/guided/tour/ui/img_entity.png"));
            transformsImage = ImageIO.read(GuidedTourUtil.class.getResource("/com/elnero/guided/tour/ui/img_transforms.png"));
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        BufferedImage entityToDraw = entityImage;
        BufferedImage transformsToDraw = transformsImage;
        return g2d -> {
            Point converted = WindowUtil.locationRelativeToGlassPane(focussedTC);
            // Both images must have loaded; if either read failed, nothing is painted.
            if (entityToDraw != null && transformsToDraw != null) {
                int entityX = converted.x + 300;
                if (focussedTC.getWidth() < 500) {
                    entityX = converted.x + 120;
                }
                int entityY = converted.y + 100;
                if (focussedTC.getHeight() < 500) {
                    entityY = converted.y + 30;
                }
                int transformsX = entityX + entityToDraw.getWidth()/2;
                int transformsY = entityY + entityToDraw.getHeight()/2;
                g2d.drawImage(entityToDraw, entityX, entityY, null);
                g2d.drawImage(transformsToDraw, transformsX, transformsY, null);

                g2d.setColor(TRANSLUCENT_COLOR);
                Area area = new Area(new Rectangle(entityX, entityY, entityToDraw.getWidth(), entityToDraw.getHeight()));
                area.subtract(new Area(new Rectangle(transformsX, transformsY,
                        transformsToDraw.getWidth(), transformsToDraw.getHeight())));

                g2d.fill(area);

                g2d.setStroke(new BasicStroke(2));
                g2d.setColor(Color.WHITE);
                g2d.drawRect(transformsX, transformsY,
                        transformsToDraw.getWidth(), transformsToDraw.getHeight());
            }
        };
    }

    /**
     * Uses the same placement as createTransformsPainter, but dims the union of both pictures.
     * Only a fixed 297×27 strip at offset (72,342) from the first picture's corner stays bright,
     * and that strip gets the white outline.
     */
    static Consumer<Graphics2D> createRunTransformPainter(TopComponent focussedTC) {
        BufferedImage entityImage = null;
        BufferedImage transformsImage = null;
        try {
            entityImage = ImageIO.read(GuidedTourUtil.class.getResource("/com/elnero/guided/tour/ui/img_entity.png"));
            transformsImage = ImageIO.read(GuidedTourUtil.class.getResource("/com/elnero/guided/tour/ui/img_transforms.png"));
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        BufferedImage entityToDraw = entityImage;
        BufferedImage transformsToDraw = transformsImage;
        return g2d -> {
            Point converted = WindowUtil.locationRelativeToGlassPane(focussedTC);
            if (entityToDraw != null && transformsToDraw != null) {
                int entityX = converted.x + 300;
                if (focussedTC.getWidth() < 500) {
                    entityX = converted.x + 120;
                }
                int entityY = converted.y + 100;
                if (focussedTC.getHeight() < 500) {
                    entityY = converted.y + 30;
                }
                int transformsX = entityX + entityToDraw.getWidth()/2;
                int transformsY = entityY + entityToDraw.getHeight()/2;
                int focusX = entityX + 72;
                int focusY = entityY + 342;
                g2d.drawImage(entityToDraw, entityX, entityY, null);
                g2d.drawImage(transformsToDraw, transformsX, transformsY, null);

                g2d.setColor(TRANSLUCENT_COLOR);
                Area area = new Area(new Rectangle(entityX, entityY, entityToDraw.getWidth(), entityToDraw.getHeight()));
                area.add(new Area(new Rectangle(transformsX, transformsY,
                        transformsToDraw.getWidth(), transformsToDraw.getHeight())));
                // The outline drawn below reuses these same four values, so the bright hole and
                // its border stay aligned.
                area.subtract(new Area(new Rectangle(focusX, focusY, 297, 27)));

                g2d.fill(area);

                g2d.setStroke(new BasicStroke(2));
                g2d.setColor(Color.WHITE);
                g2d.drawRect(focusX, focusY, 297, 27);
            }
        };
    }


}
