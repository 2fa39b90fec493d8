/*
 * Represents a graph link that shares nearly all of its configuration, listeners and display state
 * with a template link, while keeping its own identifier and its own keyed property values. Most
 * methods forward straight to the template, so changing label, color, style or notes through one
 * lightweight link changes the template itself. Keyed property values take a different path: each
 * keyed write first hands this link's LightWeightData to the template through setData and then
 * delegates the write, while keyed reads come from that data directly. A nested parallel-array
 * store holds those values and grows by one slot per distinct property.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

/**
 * Per-link state is limited to an ID and a reference to a value store, which stays the shared
 * empty store until the first non-null keyed write.
 */
public class LightWeightLink implements ElneroLink {
    /**
     * One empty store shared by every instance; the identity checks in both keyed setValue
     * overloads depend on this being the same object for all links.
     */
    private static final LightWeightData EMPTY_DATA = new LightWeightData();
    private final LinkID _id;
    private final ElneroLink _templateLink;
    /**
     * Not final because it is swapped from EMPTY_DATA to a private store on the first non-null
     * keyed write.
     */
    private LightWeightData _data;

    /**
     * The ID is created fresh per instance, so two lightweight links built on the same template
     * still have distinct IDs, while most other state is read from the template.
     */
    public LightWeightLink(ElneroLink templateLink) {
        _id = LinkID.create();
        _templateLink = templateLink;
        _data = EMPTY_DATA;
    }

    @Override
    public ElneroLink createCopy() {
        // The copy is produced by the template, not built from this link's own ID or _data.
        return _templateLink.createCopy();
    }

    /**
     * Cloning returns this same instance rather than a new object, so changes made through the
     * "clone" change this link.
     */
    public ElneroLink createClone() {
        return this;
    }

    public PropertyDescriptor getShowLabelProperty() {
        return _templateLink.getShowLabelProperty();
    }

    public void setShowLabelProperty(PropertyDescriptor prop) {
        _templateLink.setShowLabelProperty(prop);
    }

    public void setShowLabel(int value) {
        _templateLink.setShowLabel(value);
    }

    public int getShowLabel() {
        return _templateLink.getShowLabel();
    }

    public PropertyDescriptor getColorProperty() {
        return _templateLink.getColorProperty();
    }

    public void setColorProperty(PropertyDescriptor prop) {
        _templateLink.setColorProperty(prop);
    }

    public Color getColor() {
        return _templateLink.getColor();
    }

    public void setColor(Color value) {
        _templateLink.setColor(value);
    }

    public PropertyDescriptor getStyleProperty() {
        return _templateLink.getStyleProperty();
    }

    public void setStyleProperty(PropertyDescriptor prop) {
        _templateLink.setStyleProperty(prop);
    }

    public void setStyle(Integer value) {
        _templateLink.setStyle(value);
    }

    public Integer getStyle() {
        return _templateLink.getStyle();
    }

    public PropertyDescriptor getThicknessProperty() {
        return _templateLink.getThicknessProperty();
    }

    public void setThicknessProperty(PropertyDescriptor prop) {
        _templateLink.setThicknessProperty(prop);
    }

    public void setThickness(Integer value) {
        _templateLink.setThickness(value);
    }

    public Integer getThickness() {
        return _templateLink.getThickness();
    }

    public Boolean isReversed() {
        return _templateLink.isReversed();
    }

    public void setReversed(Boolean value) {
        _templateLink.setReversed(value);
    }

    public void setGraphID(GraphID graphID) {
        _templateLink.setGraphID(graphID);
    }

    public boolean isCopy(ElneroPart<LinkID> part) {
        return _templateLink.isCopy(part);
    }

    /**
     * Keyed write with validation options; it follows the same lazy allocation and setData order
     * as the two-argument overload below, passing validate and includeNulls through unchanged.
     */
    public void setValue(PropertyDescriptor prop, Object value, boolean validate, boolean includeNulls) {
        // A null written while still on EMPTY_DATA keeps the shared store, so a link that only
        // ever receives nulls never allocates a store of its own.
        if (_data == EMPTY_DATA && value != null) {
            _data = new LightWeightData();
        }
        // The template is given this link's store immediately before the delegated write; later
        // keyed reads do not go through the template but read _data directly.
        _templateLink.setData(_data);
        _templateLink.setValue(prop, value, validate, includeNulls);
    }

    public void beginPropertyUpdating() {
        _templateLink.beginPropertyUpdating();
    }

    public void endPropertyUpdating(boolean notify) {
        _templateLink.endPropertyUpdating(notify);
    }

    /**
     * Returns this link's own store, or the shared EMPTY_DATA if no non-null keyed value has been
     * written yet.
     */
    public DataSource getData() {
        return _data;
    }

    @Override
    public void setData(DataSource data) {
        // Ignored: values are kept in the lightweight data of this link
    }

    public void setValueString(String valueString) {
        _templateLink.setValueString(valueString);
    }

    public String getValueString() {
        return _templateLink.getValueString();
    }

    public void setDisplayString(String strDisplayName) {
        _templateLink.setDisplayString(strDisplayName);
    }

    public String getDisplayString() {
        return _templateLink.getDisplayString();
    }

    public void setHasAttachments(Boolean hasAttachments) {
        _templateLink.setHasAttachments(hasAttachments);
    }

    public boolean hasAttachments() {
        return _templateLink.hasAttachments();
    }

    public void setLabelReadonly(boolean value) {
        _templateLink.setLabelReadonly(value);
    }

    public boolean isLabelReadonly() {
        return _templateLink.isLabelReadonly();
    }

    public String getTypeName() {
        return _templateLink.getTypeName();
    }

    public void setTypeName(String typeName) {
        _templateLink.setTypeName(typeName);
    }

    public String getValuePropertyName() {
        return _templateLink.getValuePropertyName();
    }

    public PropertyDescriptor getValueProperty() {
        return _templateLink.getValueProperty();
    }

    public void setValueProperty(PropertyDescriptor prop) {
        _templateLink.setValueProperty(prop);
    }

    public String getDisplayValuePropertyName() {
        return _templateLink.getDisplayValuePropertyName();
    }

    public PropertyDescriptor getDisplayValueProperty() {
        return _templateLink.getDisplayValueProperty();
    }

    public void setDisplayValueProperty(PropertyDescriptor prop) {
        _templateLink.setDisplayValueProperty(prop);
    }

    /**
     * Unlike getValue(prop), the unkeyed value and display value come from the template, not from
     * _data.
     */
    public Object getValue() {
        return _templateLink.getValue();
    }

    public void setValue(Object value) {
        _templateLink.setValue(value);
    }

    public Object getDisplayValue() {
        return _templateLink.getDisplayValue();
    }

    public void setDisplayValue(Object value) {
        _templateLink.setDisplayValue(value);
    }

    public void addProperty(PropertyDescriptor property) {
        _templateLink.addProperty(property);
    }

    public void removeProperty(String propName) {
        _templateLink.removeProperty(propName);
    }

    public void addPropertyChangeListener(PropertyChangeListener pl) {
        _templateLink.addPropertyChangeListener(pl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pl) {
        _templateLink.removePropertyChangeListener(pl);
    }

    public PropertyDescriptorCollection getProperties() {
        return _templateLink.getProperties();
    }

    public Integer getBookmarkValue() {
        return _templateLink.getBookmarkValue();
    }

    public int getBookmark() {
        return _templateLink.getBookmark();
    }

    public void setBookmark(Integer bookmark) {
        _templateLink.setBookmark(bookmark);
    }

    public void addBookmarkListener(PropertyChangeListener pl) {
        _templateLink.addBookmarkListener(pl);
    }

    public void removeBookmarkListener(PropertyChangeListener pl) {
        _templateLink.removeBookmarkListener(pl);
    }

    public DisplayInformationCollection getDisplayInformation() {
        return _templateLink.getDisplayInformation();
    }

    public DisplayInformationCollection getOrCreateDisplayInformation() {
        return _templateLink.getOrCreateDisplayInformation();
    }

    public void setDisplayInformation(DisplayInformationCollection info) {
        _templateLink.setDisplayInformation(info);
    }

    /**
     * The one identity that is not the template's; it is fixed at construction.
     */
    public LinkID getID() {
        return _id;
    }

    public String getNotes() {
        return _templateLink.getNotes();
    }

    public void setNotes(String value) {
        _templateLink.setNotes(value);
    }

    public Boolean isShowNotesValue() {
        return _templateLink.isShowNotesValue();
    }

    public boolean isShowNotes() {
        return _templateLink.isShowNotes();
    }

    public void setShowNotes(Boolean value) {
        _templateLink.setShowNotes(value);
    }

    public void addNotesListener(PropertyChangeListener l) {
        _templateLink.addNotesListener(l);
    }

    public void removeNotesListener(PropertyChangeListener l) {
        _templateLink.removeNotesListener(l);
    }

    /**
     * Reads this link's store without going through the template; returns null both when the
     * property was never set and when it was set to null.
     */
    public Object getValue(PropertyDescriptor prop) {
        return _data.getValue(prop);
    }

    @Override
    public void setValue(PropertyDescriptor prop, Object value) {
        // Same lazy switch away from the shared empty store as the four-argument overload: only a
        // non-null value triggers allocation.
        if (_data == EMPTY_DATA && value != null) {
            _data = new LightWeightData();
        }
        _templateLink.setData(_data);
        _templateLink.setValue(prop, value);
    }

    /**
     * Property values kept in two parallel arrays, where _values[i] belongs to _properties[i];
     * lookups are linear scans using PropertyDescriptor.equals.
     */
    private static class LightWeightData implements DataSource {
        /**
         * Null until the first setValue; after that both arrays have the same length, every slot
         * is filled, and no two entries hold equal properties.
         */
        private PropertyDescriptor[] _properties;

        private Object[] _values;

        /**
         * A null _properties means nothing was stored yet, so the result is null; once anything is
         * stored the argument must be non-null because equals is called on it.
         */
        public Object getValue(PropertyDescriptor property) {
            if (_properties != null) {
                for (int i = 0; i < _properties.length; i++) {
                    if (property.equals(_properties[i])) {
                        return _values[i];
                    }
                }
            }
            return null;
        }

        /**
         * Overwrites the slot of an equal property, otherwise appends. Example: setting A on an
         * empty store creates arrays of length 1 with A at index 0; setting B finds no match, so
         * index becomes 1 and both arrays are copied to length 2; setting A again finds index 0
         * and only its value is replaced.
         */
        public void setValue(PropertyDescriptor property, Object value) {
            int index = -1;
            if (_properties != null) {
                for (int i = 0; i < _properties.length; i++) {
                    if (property.equals(_properties[i])) {
                        index = i;
                        break;
                    }
                }
            } else {
                // First write: allocate one slot in each array and use index 0 directly, with no
                // search needed.
                _properties = new PropertyDescriptor[1];
                _values = new Object[1];
                index = 0;
            }
            // The value -1 remains only when the arrays already exist and no equal property was
            // found.
            if (index == -1) {
                // Enlarge the array
                index = _properties.length;
                // Each new property copies both arrays, so adding n distinct properties costs on
                // the order of n squared element copies in total.
                _properties = Arrays.copyOf(_properties, _properties.length + 1);
                _values = Arrays.copyOf(_values, _values.length + 1);
            }
            _properties[index] = property;
            _values[index] = value;
        }

    }
}
