/*
 * Holds the Groups XML element as two inline lists, SuperGroup entries and Group entries, which
 * sit directly under Groups with no wrapper elements.
 */
package com.dalnono.elnero.typing.serializer;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Stub class for persisting.
 * 
 */
@Root(name="Groups", strict=false)
public class FieldGroupsStub {
    @ElementList(required=false, entry="SuperGroup", type=MainGroupStub.class, inline=true)
    private List<MainGroupStub> _mainGroups;
    
    @ElementList(required=false, entry="Group", type=SubGroupStub.class, inline=true)
    private List<SubGroupStub> _subGroups;

    public List<MainGroupStub> getMainGroups() {
        // Created on first access, so callers get a list to add to even when the XML had no
        // entries.
        if(_mainGroups == null){
            _mainGroups = new ArrayList<MainGroupStub>();
        }
        return _mainGroups;
    }
    
    public List<SubGroupStub> getSubGroups(){
        if(_subGroups == null){
            _subGroups = new ArrayList<SubGroupStub>();
        }
        return _subGroups;
    }
}
