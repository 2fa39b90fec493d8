/*
 * Translates group definitions between the typing model and the XML stubs in both directions, and
 * the overloaded translate methods choose the direction by argument type. Super groups map to
 * MainGroupStub together with their nested groups, and plain top-level groups map to SubGroupStub.
 * A display name or description is written only when it differs from the name or the display name
 * respectively, which keeps repeated values out of the XML.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.typing.Group;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.SuperGroup;

import java.util.List;

class GroupsTranslator
{
    public GroupsTranslator()
    {
    }
    
    public GroupDefinitions translate(FieldGroupsStub groupsStub)
    {
        // Null in gives null out, so an absent Groups element produces a configuration with no
        // group definitions.
        if(groupsStub == null)
            return null;
        
        GroupDefinitions groups = new GroupDefinitions();
        List<MainGroupStub> list = groupsStub.getMainGroups();
        if(list != null)
        {
            for(MainGroupStub mainGroupStub : list)
            {
                // Super groups are added before plain groups here, while the reverse method visits
                // plain groups first. The order within each list is kept.
                groups.getTopLevelSuperGroups().add(translate(mainGroupStub));
            }
        }
        
        List<SubGroupStub> subList = groupsStub.getSubGroups();
        if(subList != null)
        {
            for(SubGroupStub s : subList)
            {
                groups.getTopLevelGroups().add(translate(s));
            }
        }
        
        return groups;
    }
    
    private Group translate(SubGroupStub groupStub)
    {
        return new Group(groupStub.getName(), groupStub.getDisplayName(), groupStub.getDescription());
    }
    
    private SuperGroup translate(MainGroupStub mainGroupStub)
    {
        SuperGroup mg = new SuperGroup(mainGroupStub.getName(), mainGroupStub.getDisplayName(), mainGroupStub.getDescription());
        // The stub's getSubGroups creates an empty list on demand, so this loop does not meet a
        // null list.
        for (SubGroupStub subGroupStub : mainGroupStub.getSubGroups())
        {
            mg.getSubGroups().add(translate(subGroupStub));
        }
        return mg;
    }

    public FieldGroupsStub translate(GroupDefinitions groups)
    {
        if(groups == null)
            return null;
        
        FieldGroupsStub groupsStub = new FieldGroupsStub();
        if(groups.getTopLevelGroups() != null)
        {
            for (Group group : groups.getTopLevelGroups())
            {
                groupsStub.getSubGroups().add(translate(group));
            }
        }
        
        if(groups.getTopLevelSuperGroups()!= null)
        {
            for (Group group : groups.getTopLevelSuperGroups())
            {
                groupsStub.getMainGroups().add(translate((SuperGroup)group));
            }
        }
        return groupsStub;
    }
    
    private SubGroupStub translate(Group g)
    {
        SubGroupStub s = new SubGroupStub();
        update(s, g);
        return s;
    }

    private void update(FieldGroupStub stub, Group g)
    {
        stub.setName(g.getName());
        // For example, a group named "net" with display name "net" and description "Network" gets
        // only a name and a description on its stub, and its display name is left unset.
        if(!g.getName().equals(g.getDisplayName()))
        {
            stub.setDisplayName(g.getDisplayName());
        }
        // The description is compared with the display name, not with the name.
        if(!g.getDisplayName().equals(g.getDescription()))
        {
            stub.setDescription(g.getDescription());
        }
    }
    
    private MainGroupStub translate(SuperGroup g)
    {
        MainGroupStub s = new MainGroupStub();
        update(s, g);
        if(g.getSubGroups()!= null)
        {
            for (Group group : g.getSubGroups())
            {
                s.getSubGroups().add(translate(group));
            }
        }
        return s;
    }
    
}
