/*
 * An annotated XML mirror of a transform seed for Simple XML. The TransformSeed root element
 * carries url, name, description and enabled attributes, an optional GlobalTransformProperties
 * element with property descriptors, and an optional GlobalTransformSettings list of per-property
 * value stubs. TransformSeedSerializer fills it when writing and reads it back when reading, and
 * the class holds no logic beyond field access.
 */
package com.dalnono.elnero.transform.repository.serializer;

import java.net.URL;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TransformSeed", strict = false)
class TransformSeedStub
{
    /**
     * url, name and enabled are required attributes, so a read fails when any of them is absent.
     */
    @Attribute(name = "url")
    private URL _url;

    @Attribute(name = "name")
    private String _displayName;

    @Attribute(name = "description", required = false)
    private String _description;

    @Attribute(name = "enabled")
    private boolean _enabled;

    /**
     * Null when the element is absent; the serializer's descriptor translation then receives null.
     */
    @Element(name = "GlobalTransformProperties", required = false)
    private PropertiesStub _globalTxProperties;

    /**
     * Null when the element is absent, and the serializer checks for that before it builds the
     * settings data source.
     */
    @ElementList(name = "GlobalTransformSettings", type = TransformSettingsPropertyStub.class, required = false)
    private List<TransformSettingsPropertyStub> _globalTxSettings;

    /**
     * Simple XML needs this no-argument constructor to create the stub while reading.
     */
    public TransformSeedStub()
    {
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    public URL getUrl()
    {
        return _url;
    }

    public void setUrl(URL url)
    {
        _url = url;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
    }

    public PropertiesStub getGlobalTxProperties()
    {
        return _globalTxProperties;
    }

    public void setGlobalTxProperties(PropertiesStub globalTxProperties)
    {
        _globalTxProperties = globalTxProperties;
    }

    public List<TransformSettingsPropertyStub> getGlobalTxSettings() {
        return _globalTxSettings;
    }

    public void setGlobalTxSettings(List<TransformSettingsPropertyStub> globalTxSettings) {
        this._globalTxSettings = globalTxSettings;
    }
}
