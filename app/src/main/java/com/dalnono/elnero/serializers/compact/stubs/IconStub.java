/*
 * An icon element: a required name, inline img elements, and an optional aliases element that
 * holds one alias entry per name.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "icon", strict = false)
public class IconStub {
    @Attribute(required = true, name = "name")
    @SerializedName("name")
    private String _name;
    
    /**
     * Required, so an icon element with no img child is rejected when read.
     */
    @ElementList(inline = true, type = IconImageStub.class, required = true)
    @SerializedName("imgs")
    private List<IconImageStub> _iconImages;
    
    @ElementList(name = "aliases", entry = "alias", required = false)
    @SerializedName("aliases")
    private List<String> _aliases;
    
    public IconStub(){
    }
    
    public IconStub(String name){
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
    
    public void add(IconImageStub stub){
        _iconImages = ListUtil.add(_iconImages, stub);
    }
    
    public List<IconImageStub> getIconImages(){
        return ListUtil.get(_iconImages);
    }
    
    /**
     * Returns a new LinkedHashSet, so duplicate aliases from the XML collapse while file order is
     * kept: [a, b, a] gives {a, b}. With no aliases element it returns an immutable empty set.
     */
    public Set<String> getAliases(){
        return _aliases != null ? new LinkedHashSet<String>(_aliases) : Collections.<String>emptySet();
    }
    
    /**
     * Copies the set into a list in iteration order; a null argument throws NullPointerException
     * from the ArrayList constructor.
     */
    public void setAliases(Set<String> aliases){
        _aliases = new ArrayList<String>(aliases);
    }
}
