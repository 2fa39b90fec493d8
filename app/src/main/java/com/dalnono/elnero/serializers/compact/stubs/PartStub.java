/*
 * Fields shared by entity and link stubs: id, type, value property name and display expression
 * attributes, plus inline lists of property, dynamic property and display-info elements. Each list
 * field starts null and is reassigned from ListUtil on every add or remove, and the getters read
 * through ListUtil.get. isDataEmpty adds this class's checks to OrderedStub's.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.serializers.util.ListUtil;

import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public abstract class PartStub extends OrderedStub {
    @Attribute(required = false, name = "id")
    @SerializedName("id")
    private String _id;
    
    @Attribute(required = false, name = "type")
    @SerializedName("type")
    private String _type;
    
    @Attribute(required = false, name = "val")
    @SerializedName("val")
    private String _valuePropertyName;
    
    @Attribute(required = false, name = "disp")
    @SerializedName("disp")
    private String _displayValueExpression;

    /**
     * Ordinary properties. DynamicPropertyStub extends PropertyStub, but its instances go in the
     * separate list below and are written as dprop elements.
     */
    @ElementList(inline = true, type = PropertyStub.class, required = false)
    @SerializedName("props")
    private List<PropertyStub> _properties;
    
    /**
     * Filled by add(DynamicPropertyStub), which overload resolution picks over add(PropertyStub)
     * whenever the argument's static type is DynamicPropertyStub.
     */
    @ElementList(inline = true, type = DynamicPropertyStub.class, required = false)
    @SerializedName("dprops")
    private List<DynamicPropertyStub> _dynamicProperties;
    
    @ElementList(inline = true, type = DisplayInfoStub.class, required = false)
    @SerializedName("di")
    private List<DisplayInfoStub> _displayInfo;
    
    public void add(PropertyStub stub){
        _properties = ListUtil.add(_properties, stub);
    }
    
    /**
     * Stores back whatever ListUtil.removeAll returns; which stubs are removed depends on that
     * method and the stubs' equals.
     */
    public void removeProperties(Collection<PropertyStub> stubs){
        _properties = ListUtil.removeAll(_properties, stubs);
    }
    
    public List<PropertyStub> getProperties(){
        return ListUtil.get(_properties);
    }
    
    public void add(DisplayInfoStub stub){
        _displayInfo = ListUtil.add(_displayInfo, stub);
    }
    
    public List<DisplayInfoStub> getDisplayInfo(){
        return ListUtil.get(_displayInfo);
    }
    
    /**
     * A stub passed through a PropertyStub-typed reference goes to add(PropertyStub) instead, and
     * so to the ordinary list.
     */
    public void add(DynamicPropertyStub stub){
        _dynamicProperties = ListUtil.add(_dynamicProperties, stub);
    }
    
    public void removeDynamicProperties(Collection<DynamicPropertyStub> stubs){
        _dynamicProperties = ListUtil.removeAll(_dynamicProperties, stubs);
    }
    
    public List<DynamicPropertyStub> getDynamicProperties(){
        return ListUtil.get(_dynamicProperties);
    }
    
    public String getID() {
        return _id;
    }

    public void setID(String id) {
        _id = id;
    }
    
    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }
    
    public String getValuePropertyName() {
        return _valuePropertyName;
    }
    
    public void setValuePropertyName(String valuePropertyName){
        _valuePropertyName = valuePropertyName;
    }
    
    public String getDisplayValueExpression(){
        return _displayValueExpression;
    }
    
    /**
     * Stores the display value expression written as the disp attribute.
     */
    public void setDisplayValueExpression(String dislpayValuePropertyName){
        _displayValueExpression = dislpayValuePropertyName;
    }
    
    /**
     * _id is not checked, so a part that carries only an id still counts as data-empty. Every
     * other field of this class must be null.
     */
    @Override
    public boolean isDataEmpty() {
        return super.isDataEmpty() 
                && _displayInfo == null
                && _displayValueExpression == null
                && _dynamicProperties == null
                && _properties == null
                && _type == null
                && _valuePropertyName == null;
    }
}
