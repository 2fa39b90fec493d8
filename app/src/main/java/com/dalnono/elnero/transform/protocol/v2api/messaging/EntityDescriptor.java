/*
 * Maps an Entity element: a type name and optional bookmark as attributes, value, weight and icon
 * URL as child elements, plus optional genealogy, additional fields, display information and
 * overlays. Genealogy, fields and display information are created empty on first get, so callers
 * can fill them in place. Entities are identified by type name plus value for equals, hashCode and
 * toString.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import com.dalnono.elnero.typing.serializer.OverlayStub;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Entity", strict = false)
public class EntityDescriptor
{
    /**
     * Type name and value start empty rather than null so hashCode, toString and equals can
     * concatenate and compare them on a fresh instance.
     */
    private String _typeName = "";
    private String _bookmark = null;
    private String _value = "";
    private String _iconUrl;
    /**
     * Weight is a primitive int, so an absent Weight element leaves 0.
     */
    private int _weight;
    @Element(name = "Genealogy", required = false)
    private Genealogy _genealogy;
    @ElementList(name = "AdditionalFields", type = AdditionalField.class, required = false)
    private AdditionalFieldCollection _fields;
    @ElementList(name = "DisplayInformation", type = DisplayInfo.class, required = false)
    private DisplayInfoCollection _displayInfo;
    @ElementList(name = "Overlays", type = OverlayStub.class, required = false)
    private List<OverlayStub> overlays;

    public EntityDescriptor()
    {
    }

    public EntityDescriptor(String type)
    {
        _typeName = type;
    }

    public Genealogy getGenealogy()
    {
        if (_genealogy == null) {
            _genealogy = new Genealogy();
        }
        return _genealogy;
    }

    public AdditionalFieldCollection getFields()
    {
        if (_fields == null) {
            _fields = new AdditionalFieldCollection();
        }
        return _fields;
    }

    public DisplayInfoCollection getDisplayInformation()
    {
        if (_displayInfo == null) {
            _displayInfo = new DisplayInfoCollection();
        }
        return _displayInfo;
    }
    
    /**
     * Returns the field as is, null when no Overlays element was read; unlike the other collection
     * getters it creates nothing.
     */
    public List<OverlayStub> getOverlays() {
        return overlays;
    }

    @Attribute(name = "Type")
    public String getTypeName()
    {
        return _typeName;
    }

    @Attribute(name = "Type")
    public void setTypeName(String name)
    {
        _typeName = name;
    }

    @Attribute(name = "Bookmark", required = false)
    public String getBookmark()
    {
        return _bookmark;
    }

    @Attribute(name = "Bookmark", required = false)
    public void setBookmark(String bookmark)
    {
        _bookmark = bookmark;
    }

    @Element(name = "Weight", required = false)
    public int getWeight()
    {
        return _weight;
    }

    @Element(name = "Weight", required = false)
    public void setWeight(int weight)
    {
        _weight = weight;
    }

    @Element(name = "IconURL", required = false)
    public String getIconUrl()
    {
        return _iconUrl;
    }

    @Element(name = "IconURL", required = false)
    public void setIconUrl(String url)
    {
        _iconUrl = url;
    }

    @Element(name = "Value", required = false)
    public String getValue()
    {
        return _value;
    }

    @Element(name = "Value", required = false)
    public void setValue(String value)
    {
        _value = value;
    }

    @Override
    public int hashCode()
    {
        // Hashes the concatenated type name and value, e.g. type "Phrase" and value "hi" hash as
        // the string "Phrasehi"; consistent with equals, which compares both parts.
        return (getTypeName() + getValue()).hashCode();
    }

    @Override
    public String toString()
    {
        return getTypeName() + "[" + getValue() + "]";
    }

    // <editor-fold defaultstate="collapsed" desc="Equals">
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof EntityDescriptor)
        {
            return equals((EntityDescriptor) o);
        }
        else
        {
            return false;
        }
    }

    public boolean equals(EntityDescriptor o)
    {
        // Both type name and value must match by equals, e.g. Phrase[hi] equals another Phrase[hi]
        // regardless of weight, bookmark or fields.
        return o.getTypeName().equals(getTypeName()) && o.getValue().equals(getValue());
    }
    // </editor-fold>
}
