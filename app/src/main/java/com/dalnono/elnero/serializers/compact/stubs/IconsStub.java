/*
 * The root icons element: the inline cat elements, with the field starting null and being
 * reassigned from ListUtil.add on each add.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "icons", strict = false)
public class IconsStub {
    /**
     * Required, so a document with no categories fails to read; IconsSerializer.toString never
     * writes an empty collection.
     */
    @ElementList(inline = true, type = IconCategoryStub.class, required = true)
    @SerializedName("cats")
    private List<IconCategoryStub> _categories;
    
    public void add(IconCategoryStub stub){
        _categories = ListUtil.add(_categories, stub);
    }
    
    public List<IconCategoryStub> getCategories(){
        return ListUtil.get(_categories);
    }
}
