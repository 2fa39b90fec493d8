/*
 * Builds group containers for form inputs by handing the work to a GroupFactory, which defaults to
 * a PanelGroupFactory. createGroup keeps one container per non-empty group name, so repeated
 * requests for the same name share a container. Unnamed requests always get a fresh untitled
 * container. createNewGroup takes the name, display name and description from the matching
 * top-level group definition, and falls back to the bare name when there is none.
 */
package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.typing.Group;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

class DefaultGroupFactory
{
    private GroupDefinitions _groupDefs;
    private GroupFactory _factoryDelegate;
    /**
     * Cache keyed by group name; empty or null names never enter it.
     */
    private Map<String, Container> _groups;
    
    public DefaultGroupFactory(GroupDefinitions groupDefs)
    {
        this(groupDefs, new PanelGroupFactory());
    }
    
    public DefaultGroupFactory(GroupDefinitions groupDefs, GroupFactory dialogFactoryDelegate)
    {
        _groupDefs = groupDefs;
        _factoryDelegate = dialogFactoryDelegate;
        _groups = new HashMap<>();
    }
    
    public Container createGroup(String groupName)
    {
        Container group;
        if(StringUtilities.isNullOrEmpty(groupName))
        {
            group = _factoryDelegate.createGroup("", "", "");
        }
        else
        {
            group = _groups.get(groupName);
            if(group == null)
            {
                group = createNewGroup(groupName);
                _groups.put(groupName, group);
            }
        }
        return group;
    }
        
    public Container createNewGroup(String groupName)
    {
        Container group;
        if(StringUtilities.isNullOrEmpty(groupName))
        {
            group = _factoryDelegate.createGroup("", "", "");
        }
        else
        {
            // With no definition for a name such as "Advanced", the delegate receives ("Advanced",
            // "Advanced", "").
            Group groupDef = _groupDefs.getTopLevelGroups().get(groupName);
            if(groupDef == null)
            {
                group = _factoryDelegate.createGroup(groupName, groupName, "");
            }
            else
            {
                group = _factoryDelegate.createGroup(groupDef.getName(), groupDef.getDisplayName(), groupDef.getDescription());
            }
        }
        
        return group;
    }
}
