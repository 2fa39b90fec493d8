/*
 * XML form of a super group: a SuperGroup element that carries the shared group fields plus its
 * nested groups, written inline as Group children.
 */
package com.dalnono.elnero.typing.serializer;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="SuperGroup", strict=false)
public class MainGroupStub extends FieldGroupStub
{
    @ElementList(entry="Group", inline=true, type=SubGroupStub.class, required=false)
    private ArrayList<SubGroupStub> _subGroups;

    /**
     * The list is created on first use, so callers can add to it directly and never get null.
     */
    public ArrayList<SubGroupStub> getSubGroups()
    {
        if(_subGroups == null)
            _subGroups = new ArrayList<SubGroupStub>();
        
        return _subGroups;
    }

    public void setSubGroups(ArrayList<SubGroupStub> subGroups)
    {
        this._subGroups = subGroups;
    }

}
