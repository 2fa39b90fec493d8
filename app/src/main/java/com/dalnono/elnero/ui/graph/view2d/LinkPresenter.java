/*
 * Decides how a link is drawn: its style, its thickness and its colour. getDefault hands out one
 * shared presenter, which is an implementation registered in Lookup when one is found and
 * DefaultLinkPresenter otherwise. DefaultLinkPresenter uses the link's own values and fills gaps
 * with type-based defaults, a grey derived from a weight property, or black.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;

import java.awt.Color;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public abstract class LinkPresenter {
    private static LinkPresenter _default;
    
    /**
     * Synchronized so that concurrent first calls create a single instance; the result is cached,
     * so an implementation registered after the first call is never picked up.
     */
    public static synchronized LinkPresenter getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(LinkPresenter.class);
            if(_default == null) {
                _default = new DefaultLinkPresenter();
            }
        }
        return _default;
    }
    
    public abstract int getStyle(ElneroLink link);
    
    public abstract int getThickness(ElneroLink link);
    
    public abstract Color getColor(ElneroLink link);
    
    public static class DefaultLinkPresenter extends LinkPresenter {
        private static final String PREF_PROPS_FOR_APPEARANCE = "propertiesCanChangeLinkAppearance";

        private Preferences _prefs;

        public DefaultLinkPresenter() {
            _prefs = NbPreferences.forModule(LinkPresenter.class);
        }

        @Override
        public int getStyle(ElneroLink link) {
            // A null or negative style becomes 0.
            Integer style = link.getStyle();
            return style == null || style < 0 ? 0 : style;
        }

        @Override
        public int getThickness(ElneroLink link) {
            // A missing or negative thickness becomes 2 for links whose type name matches the
            // manual spec and 1 for every other type.
            Integer thickness = link.getThickness();
            if(thickness == null || thickness < 0) {
                if(ElneroLinkSpec.getManualSpec().getTypeName().equals(link.getTypeName())) {
                    return 2;
                } else {
                    return 1;
                }
            }
            return thickness;
        }

        /**
         * Tries, in order, the link's own colour, then a weight-based grey if the module
         * preference allows it (true unless set), then the manual or transform default for a
         * registered link type, and finally black when the type has no spec.
         */
        @Override
        public Color getColor(ElneroLink link) {
            Color color = link.getColor();
            if(color == null && _prefs.getBoolean(PREF_PROPS_FOR_APPEARANCE, true)) {
                color = getSearchEngineColor(link);
            }
            if (color == null) {
                ElneroLinkSpec spec = LinkRegistry.getDefault().get(link.getTypeName());
                if (spec != null) {
                    boolean isManualLink = spec.equals(ElneroLinkSpec.getManualSpec());
                    if (isManualLink) {
                        color = ElneroLinkSpec.getDefaultManualLinkColor();
                    } else {
                        color = ElneroLinkSpec.getDefaultTransformLinkColor();
                    }
                }
            }
            return color != null ? color : Color.BLACK;
        }

        /**
         * Only a link whose transform type property equals "SE" and that has a weight property
         * yields a colour. A Number weight is truncated by intValue and a String goes through
         * Integer.decode, so "0x20" counts as 32. An unparseable string or any other type leaves
         * -1, which, like a real weight of -1, yields null.
         */
        private Color getSearchEngineColor(ElneroLink link) {
            Color color = null;
            // the link should have a weight and be a SE link
            PropertyDescriptorCollection properties = link.getProperties();
            PropertyDescriptor transformTypePd = properties.get("elnero.transform.type");
            if (transformTypePd != null) {
                Object transformType = link.getValue(transformTypePd);
                if ("SE".equals(transformType)) {
                    PropertyDescriptor weightPd = properties.get("elnero.link.weight");
                    if (weightPd != null) {
                        Object weightObj = link.getValue(weightPd);
                        int weight = -1;
                        if (weightObj instanceof Number) {
                            weight = ((Number) weightObj).intValue();
                        }
                        else if (weightObj instanceof String) {
                            try {
                                weight = Integer.decode((String)weightObj);
                            }
                            catch (NumberFormatException nfe) {
                                // ignore
                            }
                        }
                        if (weight != -1) {
                            color = getLinkColorFromWeight(weight);
                        }
                    }
                }
            }
            return color;
        }
        
        /**
         * Clamps the weight to 0..100 and maps it to a grey that darkens as the weight rises: 0
         * gives 255 - 25 = 230, 40 gives 255 - (25 + 70) = 160, and 100 gives 255 - 200 = 55. The
         * sum never exceeds 200, so Math.abs never changes the value.
         */
        private Color getLinkColorFromWeight(int w) {
            if (w >= 100) {
                w = 100;
            }
            if (w <= 0) {
                w = 0;
            }
            int color = 25 + (int)Math.round(w * 1.75);
            color = Math.abs(255 - color);
            return new Color(color, color, color);
        }
    }
}
