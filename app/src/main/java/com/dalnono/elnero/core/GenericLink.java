/*
 * Implements a link on top of GenericPart whose show-label, color, style and thickness values live
 * in ordinary properties. Each field remembers the name of the property holding that value. The
 * set...Property methods point a field at a descriptor's name, or clear it, and fire a change
 * event only when the name changes. The value setters fall back to a default name such as "color"
 * when none was chosen, then store through setSpecialPropertyValue. The getters read back through
 * getSpecialPropertyValue and cast the result. A reversed flag is kept apart and is the only field
 * isCopy compares beyond the parent's check.
 */
package com.dalnono.elnero.core;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;

import java.awt.Color;

import org.openide.util.Utilities;

public class GenericLink extends GenericPart<LinkID> implements ElneroLink {

    /**
     * Each of these four names the property that holds the matching value. Null means none has
     * been chosen yet, and the getters then pass null on to getSpecialProperty or
     * getSpecialPropertyValue.
     */
    private String _propNameShowLabel;
    private String _propNameColor;
    private String _propNameStyle;
    private String _propNameThickness;
    /**
     * This is a Boolean, so null is distinct from false, and compareObjects in isCopy treats null
     * and false as different.
     */
    private Boolean _reversed;

    public GenericLink(LinkID id) {
        super(id);
    }

    public GenericLink(LinkID id, String typeName) {
        super(id, typeName);
    }

    public GenericLink(LinkID id, String typeName, PropertyDescriptorCollection props) {
        super(id, typeName, props);
    }

    public GenericLink(ElneroLink orig) {
        super(orig);
        // The property names and reversed flag are only copied from another GenericLink; other
        // ElneroLink sources leave them null.
        if (orig instanceof GenericLink) {
            GenericLink gl = (GenericLink) orig;
            _propNameShowLabel = gl._propNameShowLabel;
            _propNameColor = gl._propNameColor;
            _propNameStyle = gl._propNameStyle;
            _propNameThickness = gl._propNameThickness;
            _reversed = gl._reversed;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return createClone();
    }

    @Override
    public GenericLink createCopy() {
        // Delegates with a freshly created ID. The overload below lets a caller supply the ID
        // instead.
        return createCopy(LinkID.create());
    }

    public GenericLink createCopy(LinkID id) {
        GenericLink ent = new GenericLink(this);
        ent.setId(id);
        return ent;
    }

    @Override
    public GenericLink createClone() {
        return new GenericLink(this);
    }

    @Override
    public boolean isCopy(ElneroPart<LinkID> o) {
        if (o instanceof GenericLink) {
            GenericLink genericLink = (GenericLink) o;
            if (Utilities.compareObjects(_reversed, genericLink._reversed)) {
                return super.isCopy(o);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public PropertyDescriptor getShowLabelProperty() {
        return getSpecialProperty(_propNameShowLabel);
    }

    @Override
    public void setShowLabelProperty(PropertyDescriptor prop) {
        // The event fires only when the stored name changes. Clearing a name that is already null,
        // or passing a descriptor with the same name, stays silent.
        boolean fire;
        if (prop == null) {
            fire = _propNameShowLabel != null;
            _propNameShowLabel = null;
        } else {
            fire = !prop.getName().equals(_propNameShowLabel);
            _propNameShowLabel = prop.getName();
        }

        if (fire) {
            firePropertyChange("show-label");
        }
    }

    @Override
    public int getShowLabel() {
        Object value = getSpecialPropertyValue(_propNameShowLabel);
        // A missing value reads as 0.
        return value != null ? (Integer) value : 0;
    }

    @Override
    public void setShowLabel(int value) {
        // With no property chosen, the value goes under the default name "show-label". This
        // assignment fires no change event, unlike setShowLabelProperty.
        if (_propNameShowLabel == null) {
            _propNameShowLabel = "show-label";
        }
        // Out-of-range values are ignored. Example: if ShowLabel had 3 entries, 3 or -1 would
        // change nothing, though the default name above is still assigned.
        if (value >= 0 && value < ElneroLink.ShowLabel.length) {
            setSpecialPropertyValue(_propNameShowLabel, (Integer) value);
        }
    }

    @Override
    public PropertyDescriptor getColorProperty() {
        return getSpecialProperty(_propNameColor);
    }

    @Override
    public void setColorProperty(PropertyDescriptor prop) {
        boolean fire;
        if (prop == null) {
            fire = _propNameColor != null;
            _propNameColor = null;
        } else {
            fire = !prop.getName().equals(_propNameColor);
            _propNameColor = prop.getName();
        }

        if (fire) {
            firePropertyChange("color");
        }
    }

    @Override
    public Color getColor() {
        // Unlike getShowLabel, there is no fallback: whatever getSpecialPropertyValue returns,
        // null included, is cast and passed on.
        return (Color) getSpecialPropertyValue(_propNameColor);
    }

    @Override
    public void setColor(Color value) {
        // Uses the same default-name fallback as setShowLabel, but the value gets no range check.
        if (_propNameColor == null) {
            _propNameColor = "color";
        }
        setSpecialPropertyValue(_propNameColor, value);
    }

    @Override
    public PropertyDescriptor getStyleProperty() {
        return getSpecialProperty(_propNameStyle);
    }

    @Override
    public void setStyleProperty(PropertyDescriptor prop) {
        boolean fire;
        if (prop == null) {
            fire = _propNameStyle != null;
            _propNameStyle = null;
        } else {
            fire = !prop.getName().equals(_propNameStyle);
            _propNameStyle = prop.getName();
        }

        if (fire) {
            firePropertyChange("style");
        }
    }

    @Override
    public Integer getStyle() {
        // The result stays an Integer, so a null from getSpecialPropertyValue comes back as null
        // rather than 0.
        return (Integer) getSpecialPropertyValue(_propNameStyle);
    }

    @Override
    public void setStyle(Integer value) {
        if (_propNameStyle == null) {
            _propNameStyle = "style";
        }
        setSpecialPropertyValue(_propNameStyle, value);
    }

    @Override
    public PropertyDescriptor getThicknessProperty() {
        return getSpecialProperty(_propNameThickness);
    }

    @Override
    public void setThicknessProperty(PropertyDescriptor prop) {
        boolean fire;
        if (prop == null) {
            fire = _propNameThickness != null;
            _propNameThickness = null;
        } else {
            fire = !prop.getName().equals(_propNameThickness);
            _propNameThickness = prop.getName();
        }

        if (fire) {
            firePropertyChange("thickness");
        }
    }

    @Override
    public Integer getThickness() {
        return (Integer) getSpecialPropertyValue(_propNameThickness);
    }

    @Override
    public void setThickness(Integer value) {
        // Uses the same fallback as the other value setters, with "thickness" as the default
        // property name.
        if (_propNameThickness == null) {
            _propNameThickness = "thickness";
        }
        setSpecialPropertyValue(_propNameThickness, value);
    }

    @Override
    public Boolean isReversed() {
        return _reversed;
    }

    @Override
    public void setReversed(Boolean wasReversed) {
        // This is a plain assignment: unlike the property setters, it fires no change event.
        _reversed = wasReversed;
    }
}
