/*
 * An annotated Simple XML mirror of a named transform set: a TransformSet element with name,
 * description and custom attributes and an optional Transforms list of Transform children, each
 * naming one transform. The getters and setters hide the Transform wrapper, so callers work with
 * plain collections of names. getTransforms returns a new list on every call, so callers cannot
 * change the stored entries through it.
 */
package com.dalnono.elnero.transform.repository.serializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TransformSet", strict = false)
class TransformSetStub
{
    @Attribute(name = "name")
    private String _name;
    @Attribute(name = "description", required = false)
    private String _description;
    /**
     * Defaults to true, so a set read without a custom attribute counts as custom.
     */
    @Attribute(name = "custom", required = false)
    private boolean _custom = true;
    @ElementList(name = "Transforms", type = TransformSetStub.Transform.class, required = false)
    private ArrayList<TransformSetStub.Transform> _transforms;

    public TransformSetStub()
    {
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }
    
    public boolean isCustom()
    {
        return _custom;
    }

    public void setCustom(boolean custom)
    {
        _custom = custom;
    }

    public List<String> getTransforms()
    {
        // the Transforms element is optional
        if (_transforms == null)
        {
            return new ArrayList<String>();
        }
        // Sized to the stored list, and the names keep the order of the Transform elements.
        List<String> transforms = new ArrayList<String>(_transforms.size());
        for (TransformSetStub.Transform transform : _transforms)
        {
            transforms.add(transform.getName());
        }
        return transforms;
    }

    /**
     * Replaces any earlier list with a new one built from the names in iteration order. transforms
     * must be non-null, and an empty collection stores an empty list rather than null.
     */
    public void setTransforms(Collection<String> transforms)
    {
        _transforms = new ArrayList<TransformSetStub.Transform>();
        for (String name : transforms)
        {
            TransformSetStub.Transform transform = new TransformSetStub.Transform();
            transform.setName(name);
            _transforms.add(transform);
        }
    }

    /**
     * With no explicit constructor, the implicit one serves both Simple XML reading and
     * setTransforms.
     */
    @Root(name = "Transform", strict = false)
    public static class Transform
    {
        @Attribute(name = "name")
        private String _name;

        public String getName()
        {
            return _name;
        }

        public void setName(String name)
        {
            _name = name;
        }
    }
}
