/*
 * Holds the colors, fonts, stroke widths and border flag used when drawing selected entities,
 * links, value labels and the overview fog, read once from the look-and-feel theme by key. Callers
 * reach it through getDefault, which prefers an instance registered in the global Lookup and
 * otherwise builds one from the theme. The getters then return the cached values unchanged, so
 * theme changes made afterwards are not seen by this instance.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Font;

import org.openide.util.Lookup;

public class NodeRealizerSettings {
    private Color _overviewFogColor;
    private Color _linkSelectionColor;

    private Color _selectionBackgroundColor1;
    private Color _selectionBackgroundColor2;
    private Color _selectionBackgroundColor3;
    private Color _selectionBackgroundColor4;
    private Color _selectionBorderColor;
    private Color _selectionBorderColor1;
    private Color _selectionBorderColor2;
    private Color _selectionBorderColor3;
    private Color _selectionBorderColor4;
    private float _selectionBorderStrokeWidth;
    private float _selectionBorderStrokeWidthInner;
    private Color _selectionBallBackgroundColor1;
    private Boolean _drawBallSelectionBorder;
    private float _ballBorderStrokeWidth;

    private Color _valueLabelColor;
    private Font _valueLabelFont;
    private Font _valueLinkFont;
    
    /**
     * Cached shared instance; null until the first getDefault call.
     */
    private static NodeRealizerSettings _default;
    
    public static NodeRealizerSettings getDefault() {
        // The first call settles which instance is used, and every later call returns it without
        // consulting Lookup again.
        if(_default == null) {
            _default = Lookup.getDefault().lookup(NodeRealizerSettings.class);
            if(_default == null) {
                // Reached when nothing in the default Lookup is registered for this class.
                _default = new NodeRealizerSettings();
            }
        }
        return _default;
    }
    
    /**
     * Reads every setting once through ElneroLAF.Safe; the getters below never re-read the theme.
     */
    private NodeRealizerSettings () {
        ElneroLAF.Safe laf = new ElneroLAF.Safe();
        _overviewFogColor = laf.getColor("graph-overview-fog-color");
        _linkSelectionColor = laf.getColor("graph-link-selection-color");

        _selectionBackgroundColor1 = laf.getColor("graph-entity-selection-bg1");
        _selectionBackgroundColor2 = laf.getColor("graph-entity-selection-bg2");
        _selectionBackgroundColor3 = laf.getColor("graph-entity-selection-bg3");
        _selectionBackgroundColor4 = laf.getColor("graph-entity-selection-bg4");
        // This field takes the ball border color key, while the numbered border colors below use
        // the entity border keys.
        _selectionBorderColor = laf.getColor("graph-entity-selection-ball-border-color");
        _selectionBorderColor1 = laf.getColor("graph-entity-selection-border-color1");
        _selectionBorderColor2 = laf.getColor("graph-entity-selection-border-color2");
        _selectionBorderColor3 = laf.getColor("graph-entity-selection-border-color3");
        _selectionBorderColor4 = laf.getColor("graph-entity-selection-border-color4");
        _selectionBorderStrokeWidth = laf.getFloat("graph-entity-selection-border-stroke-width");
        _selectionBorderStrokeWidthInner = laf.getFloat("graph-entity-selection-inner-border-stroke-width");
        _selectionBallBackgroundColor1 = laf.getColor("graph-entity-selection-ball-bg1");
        // Left null when the key holds no value, so neither the enlarged highlight nor the border
        // is drawn.
        String drawBallBorder = laf.getString("graph-entity-selection-ball-draw-border");
        // Boolean.valueOf ignores case after trimming, so " TRUE " gives true, while any text
        // other than true, such as yes or 1, gives false.
        _drawBallSelectionBorder = drawBallBorder == null ? null : Boolean.valueOf(drawBallBorder.trim());
        _ballBorderStrokeWidth = laf.getFloat("graph-entity-ball-border-stroke-width");

        _valueLabelColor = laf.getColor("graph-entity-label-value-color");
        // Entity value labels and link value labels read separate keys, so their fonts can differ.
        _valueLabelFont = laf.getFont("graph-entity-label-value-font");
        _valueLinkFont = laf.getFont("graph-link-label-value-font");
    }

    public Color getOverviewFogColor() {
        return _overviewFogColor;
    }

    public Color getLinkSelectionColor() {
        return _linkSelectionColor;
    }

    public Color getSelectionBackgroundColor1() {
        return _selectionBackgroundColor1;
    }

    public Color getSelectionBackgroundColor2() {
        return _selectionBackgroundColor2;
    }

    public Color getSelectionBackgroundColor3() {
        return _selectionBackgroundColor3;
    }

    public Color getSelectionBackgroundColor4() {
        return _selectionBackgroundColor4;
    }

    public Color getSelectionBorderColor() {
        return _selectionBorderColor;
    }

    public Color getSelectionBorderColor1() {
        return _selectionBorderColor1;
    }

    public Color getSelectionBorderColor2() {
        return _selectionBorderColor2;
    }

    public Color getSelectionBorderColor3() {
        return _selectionBorderColor3;
    }

    public Color getSelectionBorderColor4() {
        return _selectionBorderColor4;
    }

    public float getSelectionBorderStrokeWidth() {
        return _selectionBorderStrokeWidth;
    }

    public float getSelectionBorderStrokeWidthInner() {
        return _selectionBorderStrokeWidthInner;
    }

    public Color getSelectionBallBackgroundColor1() {
        return _selectionBallBackgroundColor1;
    }

    /**
     * May return null, as set in the constructor, so callers must test for null before unboxing or
     * an unboxing NullPointerException follows.
     */
    public Boolean mustDrawBallSelectionBorder() {
        return _drawBallSelectionBorder;
    }

    public float getBallBorderStrokeWidth() {
        return _ballBorderStrokeWidth;
    }

    public Color getValueLabelColor() {
        return _valueLabelColor;
    }

    public Font getValueLabelFont() {
        return _valueLabelFont;
    }

    public Font getValueLinkFont() {
        return _valueLinkFont;
    }
}
