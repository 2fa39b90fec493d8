/*
 * A path element: the view it belongs to as an attribute and the path for that view as optional
 * text.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "path", strict = false)
public class PathStub {
    /**
     * There is no required flag, so Simple's default of required applies and a path element
     * without view fails to read.
     */
    @Attribute(name = "view")
    @SerializedName("view")
    private String _view;
    
    @Text(required = false)
    @SerializedName("path")
    private String _path;
    
    public PathStub(){
    }
    
    /**
     * Both values are stored as given, with no checks.
     */
    public PathStub(String view, String path){
        _view = view;
        _path = path;
    }

    public String getView() {
        return _view;
    }

    public void setView(String view) {
        _view = view;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }
}
