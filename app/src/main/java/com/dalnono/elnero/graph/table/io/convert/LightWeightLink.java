/*
 * Gives each of many links its own identity and its own property values while sharing one template
 * link for everything else. Almost every attribute call, listener registration and descriptor
 * change is forwarded to the template, so a change made through one wrapper is seen by every
 * wrapper built on the same template. Property values are the exception. getValue with a
 * descriptor reads this link's private store directly. Writes first point the template at that
 * store with setData, then let the template perform the write, so the order of those two calls
 * decides where the value lands. Until a non-null value is written, each link uses the one static
 * placeholder store instead of allocating its own.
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
import java.util.Optional;

/**
 * A link that keeps its own ID and property values but delegates every other attribute and change
 * to one shared template link, so many rows can reuse it.
 */
public class LightWeightLink implements ElneroLink {
    /**
     * Shared, never-written placeholder so links without values allocate no data of their own.
     */
    private static final LightWeightData EMPTY_DATA = new LightWeightData();
    
    /**
     * Created per instance, so two wrappers over the same template still report different IDs from
     * getID.
     */
    private final LinkID _id = LinkID.create();
    /**
     * Receives nearly every call; it is not copied, so the caller's template object is changed by
     * setters called on this link.
     */
    private final ElneroLink _templateLink;
    /**
     * Starts as the shared placeholder and is replaced at most once, on the first non-null write.
     * The code checks for the placeholder by identity (==), not equals.
     */
    private LightWeightData _data;

    /**
     * Allocates no value storage; the template is kept as passed.
     */
    public LightWeightLink(ElneroLink templateLink) {
        _templateLink = templateLink;
        _data = EMPTY_DATA;
    }
    
    @Override
    public ElneroLink createCopy() {
        // Copies the template, not this wrapper, so the copy carries the template's data rather
        // than this link's values.
        return _templateLink.createCopy();
    }

    public ElneroLink createClone() {
        // Returns the same instance rather than a new object.
        return this;
    }

    @Override
    public PropertyDescriptor getShowLabelProperty() {
        return _templateLink.getShowLabelProperty();
    }

    @Override
    public void setShowLabelProperty(PropertyDescriptor property) {
        _templateLink.setShowLabelProperty(property);
    }

    @Override
    public void setShowLabel(int showLabel) {
        _templateLink.setShowLabel(showLabel);
    }

    @Override
    public int getShowLabel() {
        return _templateLink.getShowLabel();
    }

    @Override
    public PropertyDescriptor getColorProperty() {
        return _templateLink.getColorProperty();
    }

    @Override
    public void setColorProperty(PropertyDescriptor property) {
        _templateLink.setColorProperty(property);
    }

    @Override
    public Color getColor() {
        return _templateLink.getColor();
    }

    @Override
    public void setColor(Color color) {
        _templateLink.setColor(color);
    }

    @Override
    public PropertyDescriptor getStyleProperty() {
        return _templateLink.getStyleProperty();
    }

    @Override
    public void setStyleProperty(PropertyDescriptor property) {
        _templateLink.setStyleProperty(property);
    }

    @Override
    public void setStyle(Integer style) {
        _templateLink.setStyle(style);
    }

    @Override
    public Integer getStyle() {
        return _templateLink.getStyle();
    }

    @Override
    public PropertyDescriptor getThicknessProperty() {
        return _templateLink.getThicknessProperty();
    }

    @Override
    public void setThicknessProperty(PropertyDescriptor property) {
        _templateLink.setThicknessProperty(property);
    }

    @Override
    public void setThickness(Integer thickness) {
        _templateLink.setThickness(thickness);
    }

    @Override
    public Integer getThickness() {
        return _templateLink.getThickness();
    }

    @Override
    public Boolean isReversed() {
        return _templateLink.isReversed();
    }

    @Override
    public void setReversed(Boolean wasReversed) {
        _templateLink.setReversed(wasReversed);
    }

    /**
     * The graph ID is stored on the template, so every wrapper of that template reports the same
     * graph.
     */
    @Override
    public void setGraphID(GraphID graphID) {
        _templateLink.setGraphID(graphID);
    }

    @Override
    public boolean isCopy(ElneroPart<LinkID> part) {
        return _templateLink.isCopy(part);
    }

    @Override
    public void setValue(PropertyDescriptor descriptor, Object value, boolean refreshProperties, boolean resetIfSampleEntity) {
        // Same placeholder promotion as the two-argument setValue below. refreshProperties and
        // resetIfSampleEntity are passed to the template unchanged.
        if(_data == EMPTY_DATA && value != null) {
            _data = new LightWeightData();
        }
        // Must come before the template's write; without it the value would go to whatever store
        // the template last pointed at, possibly another link's.
        _templateLink.setData(_data);
        _templateLink.setValue(descriptor, value, refreshProperties, resetIfSampleEntity);
    }

    @Override
    public void beginPropertyUpdating() {
        _templateLink.beginPropertyUpdating();
    }

    @Override
    public void endPropertyUpdating(boolean fireChanges) {
        _templateLink.endPropertyUpdating(fireChanges);
    }

    /**
     * May return the shared placeholder object when no non-null value has been written yet.
     */
    public DataSource getData() {
        return _data;
    }

    /**
     * Ignored: the data is swapped onto the template only inside setValue.
     */
    @Override
    public void setData(DataSource dataSource) {
    }

    /**
     * Keeps the current store object, so after clearing, later writes reuse it rather than
     * returning to the placeholder.
     */
    public void clear() {
        _data.clear();
        // Clears the template's property collection, which is shared by every link built on that
        // template.
        getProperties().clear();
    }

    @Override
    public void setValueString(String valueStr) {
        _templateLink.setValueString(valueStr);
    }

    @Override
    public String getValueString() {
        return _templateLink.getValueString();
    }

    @Override
    public void setDisplayString(String displayStr) {
        _templateLink.setDisplayString(displayStr);
    }

    @Override
    public String getDisplayString() {
        return _templateLink.getDisplayString();
    }

    @Override
    public void setHasAttachments(Boolean hasAttachments) {
        _templateLink.setHasAttachments(hasAttachments);
    }

    @Override
    public boolean hasAttachments() {
        return _templateLink.hasAttachments();
    }

    @Override
    public void setLabelReadonly(boolean labelReadonly) {
        _templateLink.setLabelReadonly(labelReadonly);
    }

    @Override
    public boolean isLabelReadonly() {
        return _templateLink.isLabelReadonly();
    }

    @Override
    public String getTypeName() {
        return _templateLink.getTypeName();
    }

    @Override
    public void setTypeName(String value) {
        _templateLink.setTypeName(value);
    }

    @Override
    public String getValuePropertyName() {
        return _templateLink.getValuePropertyName();
    }

    @Override
    public PropertyDescriptor getValueProperty() {
        return _templateLink.getValueProperty();
    }

    @Override
    public void setValueProperty(PropertyDescriptor value) {
        _templateLink.setValueProperty(value);
    }

    @Override
    public Optional<String> getDisplayValueExpression() {
        return _templateLink.getDisplayValueExpression();
    }

    @Override
    public void setDisplayValueExpression(String displayExpr) {
        _templateLink.setDisplayValueExpression(displayExpr);
    }

    @Override
    public Object getValue() {
        // Forwards to the template's value, unlike getValue with a descriptor, which reads this
        // link's own store.
        return _templateLink.getValue();
    }

    @Override
    public void setValue(Object value) {
        _templateLink.setValue(value);
    }

    @Override
    public Object getDisplayValue() {
        return _templateLink.getDisplayValue();
    }

    @Override
    public void setDisplayValue(Object value) {
        _templateLink.setDisplayValue(value);
    }

    /**
     * Changes the template's descriptor collection, so the new property appears on every wrapper
     * sharing the template.
     */
    @Override
    public void addProperty(PropertyDescriptor propertyDescriptor) {
        _templateLink.addProperty(propertyDescriptor);
    }

    @Override
    public void removeProperty(String name) {
        _templateLink.removeProperty(name);
    }

    /**
     * Registered on the template, so the listener may fire for changes made through any wrapper of
     * that template.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        _templateLink.addPropertyChangeListener(propertyChangeListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        _templateLink.removePropertyChangeListener(propertyChangeListener);
    }

    @Override
    public PropertyDescriptorCollection getProperties() {
        return _templateLink.getProperties();
    }

    @Override
    public Integer getBookmarkValue() {
        return _templateLink.getBookmarkValue();
    }

    @Override
    public int getBookmark() {
        return _templateLink.getBookmark();
    }

    @Override
    public void setBookmark(Integer bookmark) {
        _templateLink.setBookmark(bookmark);
    }

    @Override
    public void addBookmarkListener(PropertyChangeListener propertyChangeListener) {
        _templateLink.addBookmarkListener(propertyChangeListener);
    }

    @Override
    public void removeBookmarkListener(PropertyChangeListener propertyChangeListener) {
        _templateLink.removeBookmarkListener(propertyChangeListener);
    }

    @Override
    public DisplayInformationCollection getDisplayInformation() {
        return _templateLink.getDisplayInformation();
    }

    @Override
    public DisplayInformationCollection getOrCreateDisplayInformation() {
        return _templateLink.getOrCreateDisplayInformation();
    }

    @Override
    public void setDisplayInformation(DisplayInformationCollection displayInformationCollection) {
        _templateLink.setDisplayInformation(displayInformationCollection);
    }

    /**
     * One of the few getters answered by this link instead of the template.
     */
    @Override
    public LinkID getID() {
        return _id;
    }

    @Override
    public String getNotes() {
        return _templateLink.getNotes();
    }

    @Override
    public void setNotes(String notes) {
        _templateLink.setNotes(notes);
    }

    @Override
    public Boolean isShowNotesValue() {
        return _templateLink.isShowNotesValue();
    }

    @Override
    public boolean isShowNotes() {
        return _templateLink.isShowNotes();
    }

    @Override
    public void setShowNotes(Boolean show) {
        _templateLink.setShowNotes(show);
    }

    @Override
    public void addNotesListener(PropertyChangeListener propertyChangeListener) {
        _templateLink.addNotesListener(propertyChangeListener);
    }

    @Override
    public void removeNotesListener(PropertyChangeListener propertyChangeListener) {
        _templateLink.removeNotesListener(propertyChangeListener);
    }
    
    @Override
    public Object getValue(PropertyDescriptor propertyDesc) {
        // Reads only this link's own values, not the template's.
        return _data.getValue(propertyDesc);
    }

    @Override
    public void setValue(PropertyDescriptor propertyDesc, Object value) {
        // Leaves the shared placeholder on the first non-null value; a null into an empty link
        // keeps the placeholder.
        if(_data == EMPTY_DATA && value != null) {
            _data = new LightWeightData();
        }
        // Points the template at this link's data just before the write so the value lands in this
        // link's store; the template stays pointed here afterwards.
        _templateLink.setData(_data);
        // After setData above, the template stores the value in this link's store, and getValue
        // with the same descriptor returns it.
        _templateLink.setValue(propertyDesc, value);
    }
    
    /**
     * Parallel arrays of descriptors and values with linear lookup, kept small for links with few
     * properties.
     */
    private static class LightWeightData implements DataSource {
        /**
         * Parallel to _values: slot i of _values holds the value for descriptor i. Both are null
         * until the first setValue and after clear.
         */
        private PropertyDescriptor[] _properties;
        private Object[] _values;

        /**
         * Compares with equals on the requested descriptor, so a null descriptor throws
         * NullPointerException once values exist.
         */
        public Object getValue(PropertyDescriptor propertyDesc) {
            if (_properties != null) {
                for (int i = 0; i < _properties.length; i++) {
                    if (propertyDesc.equals(_properties[i])) {
                        return _values[i];
                    }
                }
            }
            // Reached for an unknown descriptor or an empty store. Callers cannot tell this from a
            // stored null.
            return null;
        }

        /**
         * Searches for the descriptor, then either overwrites its slot or appends one. Example:
         * with [A, B], setting C finds no match, so index becomes 2 and both arrays grow to length
         * 3. Setting A again finds index 0 and replaces only its value.
         */
        public void setValue(PropertyDescriptor propertyDesc, Object value) {
            int index = -1;
            if (_properties != null) {
                for (int i = 0; i < _properties.length; i++) {
                    if (propertyDesc.equals(_properties[i])) {
                        index = i;
                        break;
                    }
                }
            }
            else {
                // The first write on an empty store creates one-slot arrays and takes slot 0
                // without searching.
                _properties = new PropertyDescriptor[1];
                _values = new Object[1];
                index = 0;
            }

            // Unknown descriptor: grows both arrays by one, so each new property costs a full
            // copy.
            if (index == -1) {
                // The new slot is the old length, which is the last index after the arrays grow by
                // one.
                index = _properties.length;
                _properties = Arrays.copyOf(_properties, _properties.length + 1);
                _values = Arrays.copyOf(_values, _values.length + 1);
            }

            // Replaces the value when the descriptor already exists, keeping one slot per
            // descriptor.
            _properties[index] = propertyDesc;
            _values[index] = value;
        }

        public void clear() {
            // After this the next setValue starts again with one-element arrays.
            _properties = null;
            _values = null;
        }
    }

}
