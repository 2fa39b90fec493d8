/*
 * An img element holding an icon size number as an attribute and the base64 image as element text.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "img", strict = false)
public class IconImageStub {
    /**
     * Stored as an int, so it cannot be absent. IconsSerializer.read maps it back through
     * IconSize.getSize.
     */
    @Attribute(required = true, name = "size")
    @SerializedName("size")
    private int _size;
    
    /**
     * Required text, so an img element with no content fails to read.
     */
    @Text(required = true)
    @SerializedName("base64")
    private String _base64Image;
    
    public IconImageStub(){
    }
    
    public IconImageStub(int size, String base64Image){
        _size = size;
        _base64Image = base64Image;
    }

    public int getSize() {
        return _size;
    }

    public void setSize(int size) {
        _size = size;
    }

    public String getBase64Image() {
        return _base64Image;
    }

    public void setBase64Image(String base64Image) {
        _base64Image = base64Image;
    }
}
