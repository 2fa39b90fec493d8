package com.dalnono.elnero.util.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Glass pane that darkens the main window except for its focus areas, then runs the custom
 * painters on top. Clicks outside the focus areas are swallowed.
 */
public class TranslucentGlassPane extends JComponent {

    private final GlassPaneCustomizer _customizer;

    public TranslucentGlassPane(GlassPaneCustomizer customizer) {
        _customizer = customizer;
        setOpaque(false);
        addMouseListener(new MouseAdapter() {
        });
    }

    @Override
    public boolean contains(int x, int y) {
        for (Supplier<Rectangle> area : _customizer.focusAreas) {
            Rectangle r = area.get();
            if (r != null && r.contains(x, y)) {
                return false;
            }
        }
        return super.contains(x, y);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            Area shade = new Area(new Rectangle(0, 0, getWidth(), getHeight()));
            for (Supplier<Rectangle> area : _customizer.focusAreas) {
                Rectangle r = area.get();
                if (r != null) {
                    shade.subtract(new Area(r));
                }
            }
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            g2d.setColor(Color.BLACK);
            g2d.fill(shade);
            g2d.setComposite(AlphaComposite.SrcOver);
            for (Consumer<Graphics2D> painter : _customizer.painters) {
                painter.accept(g2d);
            }
        } finally {
            g2d.dispose();
        }
    }

    public static class GlassPaneCustomizer {

        private final List<Consumer<Graphics2D>> painters = new ArrayList<>();
        private final List<Supplier<Rectangle>> focusAreas = new ArrayList<>();

        public void addCustomPainter(Consumer<Graphics2D> painter) {
            if (painter != null) {
                painters.add(painter);
            }
        }

        public void addFocusArea(Supplier<Rectangle> focusArea) {
            if (focusArea != null) {
                focusAreas.add(focusArea);
            }
        }
    }
}
