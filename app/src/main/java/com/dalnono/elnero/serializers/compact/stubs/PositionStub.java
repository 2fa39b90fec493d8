/*
 * A pos element: the view it belongs to as an attribute and the entity's center in that view as
 * optional text.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "pos", strict = false)
public class PositionStub {
    /**
     * There is no required flag, so Simple's default of required applies and a pos element without
     * view fails to read.
     */
    @Attribute(name = "view")
    @SerializedName("view")
    private String _view;
    
    @Text(required = false)
    @SerializedName("pos")
    private String _center;
    
    public PositionStub(){
    }
    
    /**
     * Both values are stored as given; EntityStub.addCenter collects these stubs one per view.
     */
    public PositionStub(String view, String center){
        _view = view;
        _center = center;
    }

    public String getView() {
        return _view;
    }

    public void setView(String view) {
        _view = view;
    }

    public String getCenter() {
        return _center;
    }

    public void setCenter(String center) {
        _center = center;
    }
}
