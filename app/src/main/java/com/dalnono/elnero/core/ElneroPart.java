/*
 * Defines the contract shared by entities and links, generic over their ID type. It combines typed
 * properties, display information, identity, notes and bookmarks, and adds graph membership, a
 * data source, value and display strings, attachment and label-readonly flags, and paired begin
 * and end calls around property updates.
 */
package com.dalnono.elnero.core;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;

public interface ElneroPart<ID extends Guid> 
    extends TypedPropertyBag, DisplayInformationProvider, IdentityProvider<ID>, NotesProvider, BookmarkProvider {

    void setGraphID(GraphID id);
    boolean isCopy(ElneroPart<ID> part);

    public void setValue(PropertyDescriptor prop, Object val, boolean modify, boolean addNullProps);
    public void beginPropertyUpdating();
    public void endPropertyUpdating(boolean notify);

    public DataSource getData();
    public void setData(DataSource data);
    public void setValueString(String value);
    public String getValueString();
    public void setDisplayString(String displayString);
    public String getDisplayString();
    
    public void setHasAttachments(Boolean hasAttachments);
    public boolean hasAttachments();

    public void setLabelReadonly(boolean readonly);
    public boolean isLabelReadonly();
    
    void resetIfSamplePart();
}
