/*
 * The graph element: inline lists of entity and link stubs, plus OrderedStub's number and error.
 * Both lists start null, and every add or remove stores ListUtil's return value back into the
 * field, so the field object may be replaced on any change.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "graph")
public class GraphSnippetStub extends OrderedStub {
    @ElementList(inline = true, type = EntityStub.class, required = false)
    @SerializedName("entities")
    private List<EntityStub> _entities;
    
    @ElementList(inline = true, type = LinkStub.class, required = false)
    @SerializedName("links")
    private List<LinkStub> _links;

    public void add(EntityStub stub){
        _entities = ListUtil.add(_entities, stub);
    }
    
    public void addEntities(Collection<EntityStub> stubs){
        _entities = ListUtil.addAll(_entities, stubs);
    }
    
    /**
     * Which stubs match depends on ListUtil.removeAll and on the stubs' equals; no stub class here
     * overrides equals.
     */
    public void removeEntities(Collection<EntityStub> stubs){
        _entities = ListUtil.removeAll(_entities, stubs);
    }
    
    public List<EntityStub> getEntities(){
        return ListUtil.get(_entities);
    }
    
    public void add(LinkStub stub){
        _links = ListUtil.add(_links, stub);
    }
    
    public void addLinks(Collection<LinkStub> stubs){
        _links = ListUtil.addAll(_links, stubs);
    }
    
    public void removeLinks(Collection<LinkStub> stubs){
        _links = ListUtil.removeAll(_links, stubs);
    }
    
    public List<LinkStub> getLinks(){
        return ListUtil.get(_links);
    }
}
