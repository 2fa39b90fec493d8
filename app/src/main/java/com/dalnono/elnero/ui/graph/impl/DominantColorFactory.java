/*
 * Assigns each entity type a color from the look-and-feel palette keys graph-view-type-color1
 * through graph-view-type-colorN, where N is the graph-view-type-colors value. getTypeColor builds
 * one LegendColorMap lazily and delegates to it. Among the palette entries used least so far, the
 * map picks the one closest to the dominant color of the type's image and remembers that choice
 * per type name. Usage counts make the colors spread evenly before any repeat.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class DominantColorFactory extends EntityColorFactory {

    private LegendColorMap _colors;
    private static final EntityImageFactory _imageFactory = EntityImageFactory.getDefault();

    public DominantColorFactory() {
    }

    /**
     * Synchronized, so the lazy creation and the maps inside LegendColorMap are used by one thread
     * at a time.
     */
    @Override
    public synchronized Color getTypeColor(String typeName) {
        if (typeName == null) {
            throw new IllegalArgumentException("Type may not be null.");
        }
        if (_colors == null) {
            _colors = new LegendColorMap();
        }
        return _colors.get(typeName, _imageFactory);
    }

    private static class LegendColorMap {

        private final Map<String, Integer> _colorIndexMap = new HashMap<>();
        private final Map<Integer, Color> _colorMap = new HashMap<>();
        private final Map<Integer, Integer> _colorMapCount = new HashMap<>();
        private final UIDefaults _laf;

        public LegendColorMap() {
            // Reads the look-and-feel defaults once, when the first color is requested.
            _laf = UIManager.getLookAndFeelDefaults();
        }

        public Color get(String typeName, EntityImageFactory imageFactory) {
            int index = getIndex(typeName, imageFactory);
            return getColorInDefaultPalette(index);
        }

        private int getIndex(String typeName, EntityImageFactory imageFactory) {
            int count = _laf.getInt("graph-view-type-colors");
            Integer num = _colorIndexMap.get(typeName);
            // A remembered index is reused unless the palette has since shrunk below it, in which
            // case the type is assigned again.
            if (num == null || num > count) {
                int randomNum;
                // Refreshes the palette colors and gives a usage count of zero to any index that
                // has none yet.
                for (int i = 1; i <= count; i++) {
                    _colorMap.put(i, getColorInDefaultPalette(i));
                    if (_colorMapCount.get(i) == null)
                    {
                        _colorMapCount.put(i, 0);
                    }
                }
                Image image = imageFactory.getTypeImage(typeName, null);
                BufferedImage bufferedImage = ImageUtils.createBufferedImage(image);
                Color dominantColor = ImageUtils.getDominantColor(bufferedImage, false);
                // Example: with 3 colors and counts {1: 2, 2: 0, 3: 0}, only 2 and 3 are
                // candidates, and whichever is nearer the dominant color wins.
                List<Integer> leastUsedColorsList = getLeastUsedColorsList(_colorMapCount, count);
                double minDistance = Double.MAX_VALUE;
                int closestColorIndex = -1;
                for (Integer leastUsedColorIndex : leastUsedColorsList) {
                    double distance = ColorUtilities.getColorDistance(dominantColor, _colorMap.get(leastUsedColorIndex));
                    if (distance < minDistance) {
                        minDistance = distance;
                        closestColorIndex = leastUsedColorIndex;
                    }
                }
                if (closestColorIndex != -1) {
                    num = closestColorIndex;
                } else {
                    // Reached only when no candidate's distance fell below Double.MAX_VALUE, for
                    // instance when the candidate list is empty; picks an index in 1..count.
                    randomNum = 1 + (int) (Math.random() * count);
                    num = randomNum;
                }
                _colorIndexMap.put(typeName, num);

                // Counts each assignment so that later types favour less used colors.
                _colorMapCount.put(num, _colorMapCount.get(num) + 1);
            }

            return num;
        }

        private Color getColorInDefaultPalette(int position) {
            return _laf.getColor(String.format("graph-view-type-color%s", position));
        }

        // Collects the palette indices (up to count) that share the lowest usage count
        private List<Integer> getLeastUsedColorsList(Map<Integer, Integer> uniqueColors, int count) {
            Integer smallestVal = null;
            List<Integer> leastUsedColorsList = new ArrayList<>();
            for (Map.Entry i : uniqueColors.entrySet()) {
                // Indices above the current count are skipped, so counts left from a larger
                // palette cannot be chosen.
                if ((int) i.getKey() <= count) {
                    if (smallestVal == null || (int) i.getValue() < smallestVal) {
                        smallestVal = (int) i.getValue();
                        leastUsedColorsList.clear();
                        leastUsedColorsList.add((int) i.getKey());
                    } else if (Objects.equals(smallestVal, i.getValue())) {
                        leastUsedColorsList.add((int) i.getKey());
                    }
                }
            }
            return leastUsedColorsList;
        }
    }
}
