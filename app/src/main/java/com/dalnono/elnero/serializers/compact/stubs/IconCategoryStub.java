/*
 * A cat element: a required category name and the inline icon elements it holds. The no-argument
 * constructor lets the XML reader create instances and fill the fields.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "cat", strict = false)
public class IconCategoryStub {
    @Attribute(required = true, name = "name")
    @SerializedName("name")
    private String _name;
    
    /**
     * Marked required, so reading a cat element with no icon children fails.
     */
    @ElementList(inline = true, type = IconStub.class, required = true)
    @SerializedName("icons")
    private List<IconStub> _icons;
    
    public IconCategoryStub(){
    }
    
    public IconCategoryStub(String name){
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
    
    /**
     * The list field starts null and is reassigned from ListUtil.add on each call.
     */
    public void add(IconStub stub){
        _icons = ListUtil.add(_icons, stub);
    }
    
    public List<IconStub> getIcons(){
        return ListUtil.get(_icons);
    }
}
