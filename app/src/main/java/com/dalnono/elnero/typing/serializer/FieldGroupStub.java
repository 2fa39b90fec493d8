package com.dalnono.elnero.typing.serializer;

import org.simpleframework.xml.Attribute;

/**
 * Name, display name and description of a Group or SuperGroup element; the last two are left
 * out when they repeat the name or display name.
 */
public abstract class FieldGroupStub
{
    /**
     * A missing name attribute fails deserialization; a missing displayName or description leaves
     * that field null.
     */
    @Attribute(name="name")
    private String _name;
    @Attribute(required=false, name="displayName")
    private String _displayName;
    @Attribute(required=false, name="description")
    private String _description;

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }
}
