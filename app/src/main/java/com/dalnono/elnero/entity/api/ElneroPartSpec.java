/*
 * Extends the toolbox item spec with a plural display name and an optional list of action
 * descriptors. Both are carried over by the copy constructor and compared in isCopy before the
 * base-class comparison.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.descriptor.ToolboxItemSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entity or link Spec.
 */
public class ElneroPartSpec<ID extends Guid, T extends ElneroPart<ID>> 
        extends ToolboxItemSpec<T>
{
    private String pluralName;
    private List<SpecActionDescriptor> actions;
    
    public ElneroPartSpec()
    {
    }
    
    public ElneroPartSpec(String typeName, DisplayDescriptorCollection properties)
    {
        super(typeName, properties);
    }

    public ElneroPartSpec(String typeName, DisplayDescriptorCollection properties, GroupDefinitions groups)
    {
        super(typeName, properties, groups);
    }

    public ElneroPartSpec(String typeName, PropertyConfiguration configuration)
    {
        super(typeName, configuration);
    }

    /**
     * The action list is copied into a new ArrayList, so later changes to the source's list do not
     * reach the copy, though the descriptors themselves are shared. The copied plural is the
     * computed one, so it stays fixed even if the display name changes later.
     */
    public ElneroPartSpec(ElneroPartSpec<ID, T> entitySpec) 
    {
        super(entitySpec);
        this.pluralName = entitySpec.getDisplayNamePlural();
        if(entitySpec.getActions() != null)
            this.actions = new ArrayList<SpecActionDescriptor>(entitySpec.getActions());  
    }

    @Override
    public boolean isCopy(Object obj) {
        if(obj == null)
            return false;

        if(!(obj instanceof ElneroPartSpec))
            return false;

        ElneroPartSpec<ID, T> other = (ElneroPartSpec<ID, T>) obj;
        if(!getDisplayNamePlural().equals(other.getDisplayNamePlural()))
            return false;

        // getActions wraps the list anew on each call, so the reference test only short-circuits
        // when both are null. Otherwise, equal size plus mutual containsAll compares the lists
        // while ignoring order.
        List<SpecActionDescriptor> actions1 = getActions();
        List<SpecActionDescriptor> actions2 = other.getActions();
        if(actions1 != actions2){
            if(actions1 == null || actions2 == null) 
                return false;
            if(actions1.size() != actions2.size())
                    return false;
            if(!actions1.containsAll(actions2) ||
               !actions2.containsAll(actions1))
                    return false;
        }

        return super.isCopy(other);
    }
    
    public String getDisplayNamePlural()
    {
        // Without an explicit plural, one is derived from the display name: "Bus" becomes "Buses"
        // and "Link" becomes "Links". The test is case-sensitive and looks only for a lowercase s.
        if(pluralName == null)
        {
            if(getDisplayName().endsWith("s"))
                return getDisplayName() + "es";
            else
                return getDisplayName() + "s";
        }
        return pluralName;
    }

    public void setDisplayNamePlural(String pluralName)
    {
        this.pluralName = pluralName;
    }
    
    public List<String> getBaseEntitySpecs(){
        return new ArrayList<String>();
    }
    
    /**
     * The caller's list is stored as given, so changes the caller later makes to it stay visible
     * through getActions.
     */
    public void setActions(List<SpecActionDescriptor> actions){
        this.actions = actions;
    }
    
    public List<SpecActionDescriptor> getActions(){
        if(actions != null)
            return Collections.unmodifiableList(actions);
        return null;
    }
}
