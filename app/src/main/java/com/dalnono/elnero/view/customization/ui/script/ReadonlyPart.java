/*
 * Wraps one graph part, or a collection, as a read-only object whose getters return plain strings,
 * arrays and values. Subclasses say whether the item is a collection and supply the part or the
 * collection type. Every public getter checks isCollection first and, if it is true, returns a
 * fixed result (an empty array, null, -1 or "Collection") without calling getPart. For a single
 * part, key and value arrays are filled from the same collection in the same iteration order, so
 * entries with equal index belong together. Equality and hash use only the runtime class, the
 * graph id and the part id.
 */
package com.dalnono.elnero.view.customization.ui.script;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.util.List;
import java.util.Objects;

/**
 * PartID is the id type and Part is the part type that getPart returns.
 */
public abstract class ReadonlyPart<PartID extends Guid,
                                    Part extends ElneroPart<PartID>> {
    private final GraphID _graphID;
    private final PartID _id;
    private final GraphWrapper _wrapper;
    private final SpecRegistry _registry;
    
    /**
     * Package-private, so only classes in this package can subclass it; the references are stored
     * as given, with no null checks.
     */
    ReadonlyPart(GraphID graphID, PartID id, GraphWrapper wrapper, SpecRegistry registry){
        _graphID = graphID;
        _id = id;
        _wrapper = wrapper;
        _registry = registry;
    }

    public abstract boolean isCollection();
    /**
     * Called again on every access and never cached, and only after isCollection has returned
     * false.
     */
    protected abstract Part getPart();
    protected abstract String getCollectionType();
    
    protected GraphID getGraphID(){
        return _graphID;
    }

    protected PartID getPartID(){
        return _id;
    }
    
    protected GraphWrapper getWrapper(){
        return _wrapper;
    }
    
    protected SpecRegistry getRegistry(){
        return _registry;
    }
    
    /**
     * Feeds getTypes, so a collection's inheritance list is looked up from its collection type
     * rather than from a part.
     */
    public String getType(){
        return isCollection() ? getCollectionType() : getPart().getTypeName();
    }
    
    public String[] getTypes(){
        // The list from InheritanceHelper is copied into a new array of the same size, in the same
        // order.
        List<String> types = InheritanceHelper.getInheritanceList(getRegistry(), getType());
        return types.toArray(new String[types.size()]);
    }
    
    public Object getValue(){
        return isCollection() ? null : InheritanceHelper.getValue(getRegistry(), getPart());
    }
    
    public String[] getPropertyKeys(){
        if(isCollection())
            return new String[0];
        
        PropertyDescriptorCollection properties = getPart().getProperties();
        String[] propertyKeys = new String[properties.size()];
        int i = 0;
        // Names are written by position, so index i here matches index i in getPropertyValues.
        for (PropertyDescriptor pd : properties) {
            propertyKeys[i] = pd.getName();
            i++;
        }
        return propertyKeys;
    }

    public Object[] getPropertyValues(){
        if(isCollection())
            return new Object[0];
        
        PropertyDescriptorCollection properties = getPart().getProperties();
        Object[] propertyValues = new Object[properties.size()];
        
        int i = 0;
        for (PropertyDescriptor pd : properties) {
            // getPart is called again for each property instead of reusing one reference.
            propertyValues[i] = getPart().getValue(pd);
            i++;
        }
        return propertyValues;
    }
    
    public Object getPropertyValue(final String key){
        if(isCollection())
            return null;
        
        final ElneroPart<PartID> part = getPart();
        final PropertyDescriptorCollection properties = part.getProperties();
        // An unknown key gives null, so a null result does not show whether the key is missing,
        // the value is null or the item is a collection.
        PropertyDescriptor property = properties.get(key);
        return property != null ? part.getValue(property) : null;
    }
    
    public String getNotes() {
        // A collection, or a part without notes, both give "", so the result is never null.
        String notes = isCollection() ? null : getPart().getNotes();
        return makeNullEmpty(notes);
    }

    public String[] getDisplayInfoKeys(){
        if(isCollection())
            return new String[0];
        
        DisplayInformationCollection displayInfos = getPart().getOrCreateDisplayInformation();
        String[] displayInfoKeys = new String[displayInfos.size()];
        int i = 0;
        for (DisplayInformation displayInfo : displayInfos) {
            // Null names become "", so callers never see null entries in the key array.
            displayInfoKeys[i] = makeNullEmpty(displayInfo.getName());
            i++;
        }
        return displayInfoKeys;
    }

    public String[] getDisplayInfoValues(){
        if(isCollection())
            return new String[0];
        
        DisplayInformationCollection displayInfos = getPart().getOrCreateDisplayInformation();
        String[] displayInfoValues = new String[displayInfos.size()];
        
        int i = 0;
        for (DisplayInformation displayInfo : displayInfos) {
            // Null values also become "", keeping the value array aligned with the key array and
            // free of nulls.
            displayInfoValues[i] = makeNullEmpty(displayInfo.getValue());
            i++;
        }
        return displayInfoValues;
    }

    public int getBookmark(){
        // -1 is the bookmark reported for a collection.
        return isCollection() ? -1 : getPart().getBookmark();
    }

    @Override
    public String toString() {
        return isCollection() ? "Collection" : getPart().toString();
    }

    private String makeNullEmpty(String text) {
        return text != null ? text : "";
    }

    @Override
    public int hashCode() {
        // Worked example: with both ids null, Objects.hashCode gives 0, so the hash is 19*5+0 =
        // 95, then 19*95+0 = 1805.
        int hash = 5;
        hash = 19 * hash + Objects.hashCode(_graphID);
        hash = 19 * hash + Objects.hashCode(_id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so two subclasses wrapping the same graph and
        // part ids are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ReadonlyPart<?, ?> other = (ReadonlyPart<?, ?>) obj;
        if (!Objects.equals(this._graphID, other._graphID)) {
            return false;
        }
        if (!Objects.equals(this._id, other._id)) {
            return false;
        }
        return true;
    }
}
