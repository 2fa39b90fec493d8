/*
 * Builds an EntityPropertyLabel from a descriptor, mapping the model and position names to byte
 * codes and resolving font and colour. The returned label overrides paintContent. Collection nodes
 * show nothing, and unselected nodes or empty text fall back to the inherited painting shifted up
 * 15 units. A selected node with text gets that text drawn around a rectangle taken from the
 * realizer.
 */
package com.dalnono.elnero.ui.graph.view2d.labels;

import com.bulenkov.iconloader.util.GraphicsUtil;
import com.dalnono.elnero.ui.graph.view2d.CollectionNodeUtils;
import com.dalnono.elnero.ui.graph.view2d.NodeLabelUtils;
import com.dalnono.elnero.ui.graph.view2d.RoundRectHotSpotPainter;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

import dalrarel.A.J.BA;

/**
 * Translates entity property label descriptors to entity property labels.
 *
 */
class EntityPropertyLabelTranslator {

    public EntityPropertyLabel translate(EntityPropertyLabelDescriptor descriptor) {
        EntityPropertyLabel label = new EntityPropertyLabel(descriptor.getProperty()) {

            @Override
            protected void paintContent(Graphics2D g2D, double x, double y, double width, double height) {
                BA nr = getRealizer();

                if (CollectionNodeUtils.isCollectionNode(nr)) {
                    return;
                }
                String text = getText();
                if (!nr.isSelected() || text == null || text.isEmpty()) {
                    // Press on with the original label painting
                    super.paintContent(g2D, x, y - 15d, width, height);
                    return;
                }
                GraphicsUtil.setupTextAntialiasing(g2D, null);
                g2D.setColor(getTextColor());
                g2D.setFont(getFont());
                // Below zoom 1 the stroke is divided by the zoom, so stroke 2 at zoom 0.5 becomes
                // 4; at zoom 1 or above it is left unchanged.
                double zoom = GraphicsUtils.getZoom(g2D);
                float strokeWidth = RoundRectHotSpotPainter.getStrokeWidth();
                if (zoom < 1.0d) {
                    strokeWidth = (float) (strokeWidth / zoom);
                }
                // The rectangle is grown by twice the stroke width, and the same stroke width is
                // passed to the circular text drawing.
                Rectangle2D rect = NodeLabelUtils.getRectangle2D(nr, strokeWidth * 2.0f);
                GraphicsUtils.drawStringAroundCirle(g2D, text, rect, strokeWidth, true);
            }
        };

        label.setModel(translateModel(descriptor.getModel()));
        label.setPosition(translatePosition(descriptor.getPosition()));

        // A font name is first tried as a look-and-feel default key and only then parsed with
        // Font.decode; without a font attribute the label keeps its own.
        String descriptorFont = descriptor.getFont();
        if (descriptorFont != null) {
            Font font = UIManager.getLookAndFeelDefaults().getFont(descriptorFont);
            if (font == null) {
                font = Font.decode(descriptorFont);
            }

            label.setFont(font);
        }

        String descriptorColor = descriptor.getColor();
        if (descriptorColor != null) {
            // Colour follows the same order; Color.decode throws NumberFormatException for a
            // string it cannot parse, which EntityPropertyLabelProvider prints before skipping the
            // label.
            Color color = UIManager.getLookAndFeelDefaults().getColor(descriptorColor);
            if (color == null) {
                color = Color.decode(descriptorColor);
            }

            label.setTextColor(color);
        }

        return label;
    }

    /**
     * Only "EightPos" and "Internal" are accepted; any other value, including null, throws
     * IllegalArgumentException.
     */
    private byte translateModel(String model) {
        if ("EightPos".equals(model)) {
            return 5;
        } else if ("Internal".equals(model)) {
            return 1;
        }

        throw new IllegalArgumentException("Unknown entity label model: " + model);
    }

    /**
     * Accepts sixteen names, eight compass points and eight side or corner names, each mapped to a
     * distinct byte; anything else, including null, throws IllegalArgumentException.
     */
    private byte translatePosition(String position) {
        if ("N".equals(position)) {
            return 108;
        } else if ("NE".equals(position)) {
            return 105;
        } else if ("E".equals(position)) {
            return 110;
        } else if ("SE".equals(position)) {
            return 106;
        } else if ("S".equals(position)) {
            return 109;
        } else if ("SW".equals(position)) {
            return 107;
        } else if ("W".equals(position)) {
            return 111;
        } else if ("NW".equals(position)) {
            return 104;
        } else if ("Top".equals(position)) {
            return 102;
        } else if ("TopRight".equals(position)) {
            return 118;
        } else if ("Right".equals(position)) {
            return 116;
        } else if ("BottomRight".equals(position)) {
            return 120;
        } else if ("Bottom".equals(position)) {
            return 101;
        } else if ("BottomLeft".equals(position)) {
            return 119;
        } else if ("Left".equals(position)) {
            return 115;
        } else if ("TopLeft".equals(position)) {
            return 117;
        }

        throw new IllegalArgumentException("Unknown entity label position: " + position);
    }
}
