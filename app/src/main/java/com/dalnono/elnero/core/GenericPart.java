/*
 * Holds a graph part's type name, property descriptors and their values, and turns value writes
 * into change events. Values live in a DataSource keyed by PropertyDescriptor, and the descriptor
 * set says which properties exist. setValue coerces a value, stores it, clears or refreshes linked
 * properties and reports each name it touched. Two property names, _valuePropertyName and
 * _displayValueExpression, pick which stored values act as the main value and the display value.
 * General, notes and bookmark events each go through their own lazily built PropertyChangeSupport,
 * and all three are held back while a beginPropertyUpdating/endPropertyUpdating batch is open.
 */
package com.dalnono.elnero.core;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptorSet;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.openide.util.Utilities;

public abstract class GenericPart<ID extends Guid> implements ElneroPart<ID> {
    private static final Logger LOG = Logger.getLogger(GenericPart.class.getName());
    private GraphID _graphID;
    private String _typeName;
    private String _valuePropertyName;
    private String _displayValueExpression;
    private PropertyDescriptorSet _properties;
    private DataSource _data;
    private PropertyChangeSupport _changeSupport;
    private PropertyChangeSupport _notesChangeSupport;
    private PropertyChangeSupport _bookmarkChangeSupport;
    private ID _id;
    private DisplayInformationCollection _displayInformation;
    private String _notes;
    private Boolean _showNotes;
    private Integer _bookmark;
    /**
     * Nesting depth of beginPropertyUpdating calls; every fire method stays silent while it is
     * above zero.
     */
    private int _propertiesUpdating = 0;
    /**
     * Descriptors changed during an open batch; it exists only between the first begin and the
     * outermost end.
     */
    private PropertyDescriptorSet _updatedProperties;
    /**
     * The cached value string, display string and attachment flag are only stored here and
     * returned as set; nothing in this class computes them.
     */
    private String _cachedValueStr;
    private String _cachedDisplayStr;
    private Boolean _cachedHasAttachments;
    private boolean _labelReadonly = true;
    
    /**
     * Leaves the type name, notes, show-notes flag and value-property name null; the two-argument
     * constructor sets them to empty or false.
     */
    public GenericPart(ID id) {
        _id = id;
        
        _data = new DataSources.Map();
    }
    
    public GenericPart(ID id, String type) {
        this(id);
        
        _typeName = type;
        _showNotes = Boolean.FALSE;
        _bookmark = null;
        _notes = "";
        _valuePropertyName = "";
        _displayValueExpression = null;
    }
    
    public GenericPart(ID id, String type, PropertyDescriptorCollection props) {
        this(id, type);
        
        getProperties().addAll(props);
    }
    
    /**
     * Values are copied into a new map instead of sharing the source's DataSource, so later
     * setValue calls on one part don't change the values stored by the other.
     */
    protected GenericPart(ElneroPart<ID> part) {
        _typeName = part.getTypeName();
        _valuePropertyName = part.getValuePropertyName();
        _displayValueExpression = part.getDisplayValueExpression().orElse(null);
        _id = part.getID();
        
        PropertyDescriptorCollection props = part.getProperties();
        getProperties().addAll(props);
        DataSources.Map data = new DataSources.Map();
        DataSource partData = part.getData();
        // Only non-null values are copied, so a property whose value is null in the source gets no
        // entry here.
        for(PropertyDescriptor prop : props){
            Object value = partData.getValue(prop);
            if(value != null){
                data.put(prop, value);
            }            
        }
        _data = data;
        
        // Entries go into a collection owned by this part, and a null source leaves
        // _displayInformation null.
        if(part.getDisplayInformation() != null){
            getOrCreateDisplayInformation().addAll(part.getDisplayInformation());
        }
        _notes = part.getNotes();
        _showNotes = part.isShowNotesValue();
        _bookmark = part.getBookmarkValue();
        
        // These fields are private to this class, so they come over only from another GenericPart;
        // other implementations leave them at their defaults (null, and a read-only label).
        if(part instanceof GenericPart){
            GenericPart gp = (GenericPart) part;
            _cachedValueStr = gp._cachedValueStr;
            _cachedDisplayStr = gp._cachedDisplayStr;
            _cachedHasAttachments = gp._cachedHasAttachments;
            _labelReadonly = gp._labelReadonly;
        }
    }

    @Override
    public void setGraphID(GraphID id) {
        _graphID = id;
    }    
    
    @Override
    public DataSource getData(){
        return _data;
    }
    
    @Override
    public void setData(DataSource data){
        _data = data;
    }
    
    protected void setId(ID id) {
        _id = id;
    }
    
    /**
     * True only for another GenericPart with the same type, special names, show-notes flag,
     * bookmark, display information and descriptor set, notes that differ at most between null and
     * empty, and equal values for each of this part's properties. Both sides' values are looked up
     * with this part's descriptors.
     */
    @Override
    public boolean isCopy(ElneroPart<ID> other) {
        if(other instanceof GenericPart){
            GenericPart o = (GenericPart) other;
            if(!Utilities.compareObjects(_typeName, o._typeName) ||
               !Utilities.compareObjects(_valuePropertyName, o._valuePropertyName) ||
               !Utilities.compareObjects(_displayValueExpression, o._displayValueExpression) ||
               !isCopy(_notes, o._notes) ||
               !Utilities.compareObjects(_showNotes, o._showNotes) ||
               !Utilities.compareObjects(_bookmark, o._bookmark)){
                return false;
            }
            
            if(!isCopy(_displayInformation, o._displayInformation)){
                return false;
            }
            
            // Descriptor sets match when they are the same object, including both being null;
            // otherwise this side must be non-null and report a copy.
            if(_properties != o._properties && 
               (_properties == null || !_properties.isCopy(o._properties))){
                return false;
            }
            
            if(_properties != null){
                for (PropertyDescriptor pd : _properties) {
                    if(!Utilities.compareObjects(getData().getValue(pd), o.getData().getValue(pd))){
                        return false;
                    }
                }
            }

        }else{
            return false;
        }
        
        return true;
    }

    /**
     * Null and the empty string count as the same, so isCopy(null, "") is true while isCopy("a",
     * null) is false.
     */
    public boolean isCopy(String a, String b) {
        if(StringUtilities.isNullOrEmpty(a)){
            return StringUtilities.isNullOrEmpty(b);
        }else if(StringUtilities.isNullOrEmpty(b)){
            return StringUtilities.isNullOrEmpty(a);
        }else{
            return a.equals(b);
        }
    }
    
    /**
     * Each side is asked in turn, so a null on one side is handed to the other side's isCopy
     * instead of failing.
     */
    public boolean isCopy(DisplayInformationCollection a, DisplayInformationCollection b) {
        return a == b || (a != null && a.isCopy(b)) || (b != null && b.isCopy(a));
    }
    
    private boolean isUpdating(){
        return _propertiesUpdating > 0;
    }

    /**
     * Returns null when the name is null or empty, or when no descriptor of that name exists.
     */
    protected Object getSpecialPropertyValue(String propName) {
        PropertyDescriptor prop = getSpecialProperty(propName);
        if(prop == null){
            return null;
        }else{
            return getValue(prop);
        }
    }
    
    /**
     * An unknown name with a non-null value creates a descriptor typed by the value's runtime
     * class, for example a String property for "abc". An unknown name with null adds nothing.
     */
    protected void setSpecialPropertyValue(String propName, Object value) {
        PropertyDescriptor prop = getSpecialProperty(propName);
        if(prop == null){
            if(value != null){
                PropertyDescriptor pd = new PropertyDescriptor(value.getClass(), propName);
                addProperty(pd);
                setValue(pd, value);
            }
        }else{
            setValue(prop, value);
        }
    }
    
    protected PropertyDescriptor getSpecialProperty(String propName){
        if(StringUtilities.isNullOrEmpty(propName)){
            return null;
        }else{
            return getProperties().get(propName);
        }
    }
    
    @Override
    public String getTypeName() {
        return _typeName;
    }
    
    @Override
    public void setTypeName(String value) {
        _typeName = value;
        firePropertyChange("type");
    }
    
    @Override
    public String getValuePropertyName() {
        return _valuePropertyName;
    }

    @Override
    public PropertyDescriptor getValueProperty(){
        return getSpecialProperty(_valuePropertyName);
    }
    
    /**
     * Fires "value" only when the stored name actually changes; passing null when the name is
     * already empty fires nothing.
     */
    @Override
    public void setValueProperty(PropertyDescriptor prop) {
        boolean fire;
        if (prop == null) {
            fire = !StringUtilities.isNullOrEmpty(_valuePropertyName);
            
            _valuePropertyName = "";
        } else {
            fire = !prop.getName().equals(_valuePropertyName);
            
            _valuePropertyName = prop.getName();
        }
        if (fire) {
            firePropertyChange("value");
        }
    }
    
    @Override
    public Optional<String> getDisplayValueExpression() {
        return Optional.ofNullable(_displayValueExpression);
    }
    
    @Override
    public void setDisplayValueExpression(String displayExpr) {
        // Blank text is stored as null, so "  " and null count as the same expression and
        // switching between them fires nothing.
        if(StringUtils.isBlank(displayExpr)){
            displayExpr = null;
        }
        if(!Objects.equals(displayExpr, _displayValueExpression)){
            _displayValueExpression = displayExpr;
            firePropertyChange("displayValue");
        }
    }
    
    @Override
    public Object getValue() {
        return getSpecialPropertyValue(_valuePropertyName);
    }

    /**
     * With no value property yet, the name "value" is picked without a "value" event for the
     * rename itself; the write then creates or updates that property.
     */
    @Override
    public void setValue(Object value) {
        if(StringUtilities.isNullOrEmpty(_valuePropertyName)){
            _valuePropertyName = "value";
        }
        setSpecialPropertyValue(_valuePropertyName, value);
    }
    
    @Override
    public Object getDisplayValue(){
        // A null expression finds no property and yields null, so the main value is used. A stored
        // empty string also falls back to it.
        Object displayValue = getSpecialPropertyValue(_displayValueExpression);
        if(!isNullOrEmpty(displayValue)){
            return displayValue;
        }else{
            return getValue();
        }
    }
    
    @Override
    public void setDisplayValue(Object value){
        // Picks "display-value" as the property name when none is set, as setValue(Object) does
        // with "value".
        if(StringUtilities.isNullOrEmpty(_displayValueExpression)){
            _displayValueExpression = "display-value";
        }
        setSpecialPropertyValue(_displayValueExpression, value);
    }
    
    @Override
    public void addProperty(PropertyDescriptor property) {
        // Fires only when the set reports the descriptor as new, so adding a duplicate is silent.
        if(getProperties().add(property)){
            if (!isUpdating()){
                firePropertiesChanged();
            }
        }
    }

    @Override
    public void removeProperty(String propertyName) {
        PropertyDescriptor p = getProperties().get(propertyName);
        if(p != null){
            // Setting the value to null first runs through setValue, so linked properties are
            // cleared or refreshed and value events fire before the descriptor is removed.
            setValue(p, null);
            if(getProperties().remove(p)){
                firePropertiesChanged();
            }
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }
    
    /**
     * Clears values and descriptors without any event; both special property names are kept.
     */
    public void clear() {
        _data.clear();
        getProperties().clear();
    }
    
    private PropertyChangeSupport getChangeSupport(){
        if(_changeSupport == null){
            _changeSupport = new PropertyChangeSupport(this);
        }
        return _changeSupport;
    }
    
    /**
     * The old value is null and the new value is the set, so this event is always delivered.
     */
    protected void firePropertiesChanged(){
        firePropertyChange("properties", null, getProperties());
    }
    
    protected void firePropertyChange(String propertyName){
        // PropertyChangeSupport does not treat null old and new values as equal, so these
        // name-only events always reach listeners.
        firePropertyChange(propertyName, null, null);
    }
    
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue){
        if (!isUpdating()) {
            getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
        }
    }
    
    /**
     * Maps a changed descriptor to a "value" or "displayValue" event when its name is one of the
     * two special names; any other name fires nothing.
     */
    protected void checkSpecialPropertyUpdate(PropertyDescriptor pd) {
        if (pd.getName().equals(_valuePropertyName)) {
            firePropertyChange("value");
        } else if (pd.getName().equals(_displayValueExpression)) {
            firePropertyChange("displayValue");
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(listener);
    }

    @Override
    public PropertyDescriptorSet getProperties() {
        if(_properties == null){
            _properties = new PropertyDescriptorSet();
        }
        return _properties;
    }

    public Object getValue(PropertyDescriptor param) {
        return getData().getValue(param);
    }

    public void setValue(PropertyDescriptor param, Object value) {
        setValue(param, value, true, false);
    }
    
    /**
     *
     * @param param
     * @param value
     * @param refresh
     * @param ifSample true to first reset all properties to their defaults
     * when the part still holds only sample values.
     */
    @Override
    public void setValue(PropertyDescriptor param, Object value, boolean refresh, boolean ifSample) {
        // A descriptor already registered under the same name replaces the argument, so the type
        // check uses the registered type and the value is stored under that descriptor.
        PropertyDescriptor old = getProperties().get(param.getName());
        if (old != null) {
            param = old;
        }

        // Coercion: any value can be stored into a String property. Float and Double are accepted
        // for each other without conversion. Otherwise a String value is parsed, and a non-String
        // value of a wrong type fails with the message below.
        if (value != null) {
            Object oldValue = value;
            Class paramType = param.getType();
            boolean ok = Converter.isAssignableFrom(paramType, value.getClass());
            if (!ok) {
                Class valueRef = Converter.getReferenceType(value.getClass());
                Class paramRef = Converter.getReferenceType(paramType);
                if (paramType.equals(String.class)) {
                    value = Converter.convert(value, String.class);
                    ok = true;
                } else if (paramRef != null && paramRef.equals(Float.class)
                        && valueRef != null && valueRef.equals(Double.class)) {
                    ok = true;
                } else if (paramRef != null && paramRef.equals(Double.class)
                        && valueRef != null && valueRef.equals(Float.class)) {
                    ok = true;
                } else if (value instanceof String) {
                    value = Converter.convertFrom((String) value, paramType);
                    // When convertFrom returns null, the value counts as compatible only for
                    // FastURL properties; for any other type the exception below is thrown.
                    ok = value != null || isNullAcceptableReturnType(paramType);
                }
            }
            if (!ok) {
                StringBuilder sb = new StringBuilder();
                sb.append("The property \"");
                sb.append(param.getName());
                sb.append("\" of type \"");
                sb.append(paramType.getSimpleName());
                sb.append("\" is not compatible with value \"");
                sb.append(oldValue);
                sb.append("\" of type \"");
                sb.append(oldValue.getClass().getSimpleName());
                sb.append("\"");
                throw new IllegalArgumentException(sb.toString());
            }
        }

        // Writing an equal value changes nothing: no sample reset, no linked refresh and no event.
        Object oldValue = getData().getValue(param);
        if (!Objects.equals(value, oldValue)) {
            // The sample reset runs before the write, so the new value is stored on top of the
            // defaults.
            if (ifSample) {
                resetIfSamplePart();
            }
            // A descriptor new to this part is registered here without the properties-changed
            // event that addProperty would fire.
            if (old == null) {
                getProperties().add(param);
            }
            getData().setValue(param, value);

            // Collects the written descriptor plus every linked property that refresh touches, so
            // one event follows for each affected name.
            PropertyDescriptorSet updated = new PropertyDescriptorSet();
            updated.add(param);
            if (refresh) {
                refreshProperties(param, updated, oldValue);
            }
            // Inside a batch, names are queued in _updatedProperties, which beginPropertyUpdating
            // must already have created; they are reported at the outermost endPropertyUpdating.
            if (!isUpdating()) {
                firePropertiesUpdated(updated);
            } else {
                _updatedProperties.addAll(updated);
            }
        }
    }
    
    @Override
    public void resetIfSamplePart(){
        if(isSamplePart()){
            for(PropertyDescriptor pd : getProperties()){
                clearProperty(pd);
            }
        }
    }

    /**
     * True when every property either has linked properties or still holds its sample value, and
     * an empty set counts as a sample. Only a DisplayDescriptor can hold a sample value, so any
     * other unlinked property makes this false.
     */
    private boolean isSamplePart(){
        for(PropertyDescriptor pd : getProperties()){
            if(pd.getLinkedProperties().isEmpty() && !isSampleValue(pd)){
                return false;
            }
        }
        return true;
    }
    
    private boolean isNullAcceptableReturnType(Class paramType) {
        return paramType == FastURL.class;
    }
    
    /**
     * For each other property, it is reset to its type default if the changed descriptor lists it
     * as linked. Otherwise, if it lists the changed descriptor among its own links, its
     * refreshValues gets the current data. With A linking to B and C linking to A, a change to A
     * clears B and refreshes C, and both join the updated set.
     */
    protected void refreshProperties(PropertyDescriptor changed, PropertyDescriptorSet updated, Object oldValue){
        List changedToProps = changed.getLinkedProperties();
        for(PropertyDescriptor pd : getProperties()){
            if(changed != pd){
                boolean clear = false, refresh = false;
                List linkedProps = null;
                
                clear = changedToProps.contains(pd);
                
                if(!clear){
                    if(linkedProps == null){
                        linkedProps = pd.getLinkedProperties();
                    }
                    refresh = linkedProps.contains(changed);
                }
                
                if(clear) {
                    clearProperty(pd);
                    updated.add(pd);
                } else if(refresh){
                    pd.refreshValues(getData());
                    updated.add(pd);
                }
            }
        }
    }
    
    private boolean isSampleValue(PropertyDescriptor pd, Object value){
        if(pd instanceof DisplayDescriptor){
            DisplayDescriptor dd = (DisplayDescriptor) pd;
            return Utilities.compareObjects(dd.getSampleValue(), value);
        }
        
        return false;
    }
    
    private boolean isSampleValue(PropertyDescriptor pd){
        return isSampleValue(pd, getData().getValue(pd));
    }

    /**
     * Writes the type default from TypeRegistry straight into the data source, bypassing coercion,
     * refresh and events.
     */
    private void clearProperty(PropertyDescriptor pd) {
        getData().setValue(pd, TypeRegistry.getDefault().getType(pd.getType()).getDefaultValue());
    }
    
    @Override
    public DisplayInformationCollection getDisplayInformation() {
        return _displayInformation;
    }
    
    @Override
    public DisplayInformationCollection getOrCreateDisplayInformation(){
        if(_displayInformation == null){
            _displayInformation = new DisplayInformationCollection();
        }
        return _displayInformation;
    }

    @Override
    public void setDisplayInformation(DisplayInformationCollection displayInfo) {
        _displayInformation = displayInfo;
        firePropertyChange("displayInformationChanged");
    }
    
    @Override
    public ID getID() {
        return _id;
    }
    
    /**
     * Equality uses the ID alone, so two parts with the same ID are equal even if their types or
     * values differ; isCopy is what compares content.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(!(obj instanceof GenericPart)){
            return false;
        }
        
        final GenericPart other = (GenericPart) obj;
        return _id == other._id || (_id != null && _id.equals(other._id));
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    private boolean isNullOrEmpty(Object value){
        if(value == null){
            return true;
        }else if(value instanceof String){
            return ((String) value).isEmpty();
        }else{
            return false;
        }
    }
    
    @Override
    public String getNotes() {
        return _notes;
    }

    @Override
    public void setNotes(String notes) {
        if(!Objects.equals(notes, _notes)){
            String oldNotes = _notes;
            _notes = notes;
            fireNotesChange("notesChanged", oldNotes, _notes);
        }
    }

    @Override
    public Boolean isShowNotesValue() {
        return _showNotes;
    }
    
    /**
     * An unset (null) flag counts as hidden.
     */
    @Override
    public boolean isShowNotes(){
        return _showNotes != null ? _showNotes : false;
    }

    @Override
    public void setShowNotes(Boolean showNotes) {
        if(!Utilities.compareObjects(_showNotes, showNotes)){
            Boolean old = _showNotes;
            _showNotes = showNotes;
            fireNotesChange("showNotesChanged", old, _showNotes);
        }
    }

    /**
     * Notes events have their own support object, so general listeners never see them. While a
     * batch is open they are dropped rather than queued.
     */
    protected void fireNotesChange(String name, Object oldValue, Object newValue){
        if (!isUpdating()) {
            getNotesChangeSupport().firePropertyChange(name, oldValue, newValue);
        }
    }
    
    @Override
    public void addNotesListener(PropertyChangeListener listener) {
        getNotesChangeSupport().addPropertyChangeListener(listener);
    }
    
    private PropertyChangeSupport getNotesChangeSupport(){
        if(_notesChangeSupport == null){
            _notesChangeSupport = new PropertyChangeSupport(this);
        }
        return _notesChangeSupport;
    }

    @Override
    public void removeNotesListener(PropertyChangeListener listener) {
        getNotesChangeSupport().removePropertyChangeListener(listener);
    }    

    @Override
    public Integer getBookmarkValue() {
        return _bookmark;
    }
    
    @Override
    public int getBookmark() {
        // An unset bookmark reads as -1.
        return _bookmark != null ? _bookmark : -1;
    }

    @Override
    public void setBookmark(Integer bookmarkId) {
        if(!Objects.equals(bookmarkId, _bookmark)){
            Integer oldBookmark = _bookmark;
            _bookmark = bookmarkId;
            fireBookmarkChange("bookmarkChanged", oldBookmark, _bookmark);
        }
    }
    
    protected void fireBookmarkChange(String name, Object oldValue, Object newValue) {
        if (!isUpdating()) {
            getBookmarkChangeSupport().firePropertyChange(name, oldValue, newValue);
        }
    }
    
    @Override
    public void addBookmarkListener(PropertyChangeListener listener) {
        getBookmarkChangeSupport().addPropertyChangeListener(listener);
    }

    @Override
    public void removeBookmarkListener(PropertyChangeListener listener) {
        getBookmarkChangeSupport().removePropertyChangeListener(listener);
    }
    
    private PropertyChangeSupport getBookmarkChangeSupport() {
        if (_bookmarkChangeSupport == null) {
            _bookmarkChangeSupport = new PropertyChangeSupport(this);
        }
        return _bookmarkChangeSupport;
    }
    
    /**
     * Calls nest: only the first begin creates the queue and only the matching outermost end
     * flushes it, so each begin needs exactly one end.
     */
    @Override
    public void beginPropertyUpdating() {
        _propertiesUpdating++;
        if (_updatedProperties == null) {
            _updatedProperties = new PropertyDescriptorSet();
        }
    }

    @Override
    public void endPropertyUpdating(boolean firePropertiesModified) {
        _propertiesUpdating--;
        if (!isUpdating()) {
            // With firePropertiesModified false, the queued names are discarded without any event.
            if (firePropertiesModified) {
                firePropertiesUpdated(_updatedProperties);
            }
            _updatedProperties = null;
        }
    }
    
    /**
     * Fires one event per queued name, then always fires "value" and "displayValue", even when
     * neither special property was touched.
     */
    private void firePropertiesUpdated(PropertyDescriptorSet updatedProperties) {
        for (PropertyDescriptor pd : updatedProperties) {
            firePropertyChange(pd.getName());
        }
        
        firePropertyChange("value");
        firePropertyChange("displayValue");
    }
    
    @Override
    public void setValueString(String valueStr) {
        _cachedValueStr = valueStr;
    }

    @Override
    public String getValueString() {
        return _cachedValueStr;
    }

    @Override
    public void setDisplayString(String displayStr) {
        _cachedDisplayStr = displayStr;
    }

    @Override
    public String getDisplayString() {
        return _cachedDisplayStr;
    }

    @Override
    public void setHasAttachments(Boolean hasAttachments) {
        _cachedHasAttachments = hasAttachments;
    }

    /**
     * An unset (null) cached flag counts as no attachments.
     */
    @Override
    public boolean hasAttachments() {
        return _cachedHasAttachments != null ? _cachedHasAttachments : false;
    }

    @Override
    public void setLabelReadonly(boolean labelReadonly) {
        _labelReadonly = labelReadonly;
    }

    @Override
    public boolean isLabelReadonly() {
        return _labelReadonly;
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // The base-36 identity hash tells apart instances that share an ID; an identity hash of
        // 1295 prints as "ZZ".
        String id = Integer.toString(System.identityHashCode(this), Character.MAX_RADIX).toUpperCase();
        result.append(getTypeName()).append("@").append(getID()).append(":").append(id);

        boolean multiline = true;
        result.append("\n");
        
        String tab = "   ";
        for (PropertyDescriptor propertyDescriptor : getProperties()) {
            String name = propertyDescriptor.getName();
            Object value = getValue(propertyDescriptor);
            result.append(tab).append(name).append("=").append(value).append("\n");
        }

        if(getNotes() != null) result.append(tab).append("notes=").append(getNotes()).append("\n");
        if(isShowNotesValue() != null) result.append(tab).append("showNotes=").append(isShowNotesValue()).append("\n");
        if(getBookmarkValue() != null) result.append(tab).append("bookmark=").append(getBookmarkValue()).append("\n");
        if(getValuePropertyName() != null) result.append(tab).append("valuePropertyName=").append(getValuePropertyName()).append("\n");
        if(getDisplayValueExpression() != null) result.append(tab).append("displayValueExpression=").append(getDisplayValueExpression().orElse(null)).append("\n");
        // Parts that are also an ElneroEntity add their image expression as the last line.
        if(this instanceof ElneroEntity){
            ElneroEntity me = (ElneroEntity) this;
            result.append(tab).append("imageExpression=").append(me.getImageExpression().orElse(null)).append("\n");
        }
        return result.toString();
    }
}
