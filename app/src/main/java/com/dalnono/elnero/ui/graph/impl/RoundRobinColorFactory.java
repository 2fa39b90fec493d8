/*
 * Gives each entity type name a display color by cycling through a fixed palette, and remembers
 * each assignment so a type keeps its color. getColor reduces an entity to its type name and
 * defers to getTypeColor, which lazily creates one LegendColorMap that all later calls share.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.ui.graph.EntityColorFactory;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class RoundRobinColorFactory extends EntityColorFactory {
    private LegendColorMap _colors;
    
    @Override
    public Color getColor(ElneroEntity entity) {
        String typeName = entity.getTypeName();
        return getTypeColor(typeName);
    }

    @Override
    public Color getTypeColor(String typeName) {
        // The map is built on first use and kept, so colors already handed out stay the same for
        // the life of this factory.
        if(_colors == null)
            _colors = new LegendColorMap();
        return _colors.get(typeName);
    }
    
    private static class LegendColorMap {
        private Map<Object, Color> _colorMap;
        private Color[] _colorSequence;
        private int _last;
        
        private static final Color[] DefaultPalette = new Color[] {
            Color.decode("0xf26067"),
            Color.decode("0xffb359"),
            Color.decode("0x6fc866"),
            Color.decode("0x3863dc"),
            Color.decode("0x9a69ff"),
            Color.decode("0xa1624f"),
            Color.decode("0xff5998"),
            Color.decode("0xfff663"),
            Color.decode("0x83ffb2"),
            Color.decode("0x70e2e1"),
            Color.decode("0xffa7e7"),
            Color.decode("0xc0c0c0"),
            Color.decode("0xff7c49"),
            Color.decode("0xffda59"),
            Color.decode("0xc5ee6e"),
            Color.decode("0x5faad9"),
            Color.decode("0xcfc9ff"),
            Color.decode("0x808080")
        };
        
        private static final Color[] PrimaryColorPalette = new Color[] { 
            Color.blue, Color.orange, Color.cyan, Color.yellow, Color.magenta,
            Color.green, Color.pink, Color.red };

        public LegendColorMap() {
            this(DefaultPalette);
        }

        public LegendColorMap(Color[] colors) {
            _colorMap = new HashMap<Object, Color>();
            _colorSequence = colors;
        }
        
        /**
         * A new color is taken only for a key not seen before; after all 18 default colors are
         * used, later new types reuse earlier colors.
         */
        public Color get(Object obj) {
            Color color = _colorMap.get(obj);
            if(color == null) {
                color = getNextColor();
                _colorMap.put(obj, color);
            }
            
            return color;
        }

        private Color getNextColor() {
            // _last starts at 0 and is advanced before indexing, so the first new type gets
            // palette index 1; after index 17 it wraps to 0, which goes to the eighteenth new
            // type.
            _last++;
            if(_last > _colorSequence.length - 1)
                _last = 0;
            return _colorSequence[_last];
        }
    }
    
}
