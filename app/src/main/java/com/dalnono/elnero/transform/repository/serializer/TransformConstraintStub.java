/*
 * Simple XML mapping for one TransformConstraint element, forming a tree. Each node carries type
 * and operation attributes, may nest child nodes of the same class under Constraints, and may hold
 * one ConstrantProperty element with the match details. Reading fails when constraintType or
 * constraintOperation is missing. The other attributes and both child elements stay null when
 * absent, and unknown content is ignored because strict is false.
 */
package com.dalnono.elnero.transform.repository.serializer;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name= "TransformConstraint", strict = false)
public class TransformConstraintStub
{
    @Attribute(name="constraintType", required = true)
    private String _constraintType;
    @Attribute(name="compositeConstraintType", required = false)
    private String _compositeConstraintType;
    @Attribute(name="constraintTargetType", required = false)
    private String _constraintTargetType;
    @Attribute(name="constraintOperation", required = true)
    private String _constraintOperation;
    /**
     * Self-referencing list that lets a composite constraint hold nested constraints to any depth;
     * it is null, not empty, when the element is absent.
     */
    @ElementList(name="Constraints", type=TransformConstraintStub.class, required = false)
    private List<TransformConstraintStub> _constraints;
    /**
     * Matched by the exact name ConstrantProperty, so renaming it would stop existing XML with
     * that element from being read.
     */
    @Element(name="ConstrantProperty", required = false)
    private TransformConstrantPropertyStub _constraintProperties;

    public String getConstraintType()
    {
        return _constraintType;
    }

    public void setConstraintType(String _constraintType)
    {
        this._constraintType = _constraintType;
    }

    public String getCompositeConstraintType()
    {
        return _compositeConstraintType;
    }

    public void setCompositeConstraintType(String _compositeConstraintType)
    {
        this._compositeConstraintType = _compositeConstraintType;
    }

    public String getConstraintTargetType()
    {
        return _constraintTargetType;
    }

    public void setConstraintTargetType(String _constraintTargetType)
    {
        this._constraintTargetType = _constraintTargetType;
    }

    public String getConstraintOperation()
    {
        return _constraintOperation;
    }

    public void setConstraintOperation(String _constraintOperation)
    {
        this._constraintOperation = _constraintOperation;
    }

    public List<TransformConstraintStub> getConstraints()
    {
        return _constraints;
    }

    public void setConstraints(List<TransformConstraintStub> _constraints)
    {
        this._constraints = _constraints;
    }

    public TransformConstrantPropertyStub getConstraintProperties()
    {
        return _constraintProperties;
    }

    public void setConstraintProperties(TransformConstrantPropertyStub _constraintProperties)
    {
        this._constraintProperties = _constraintProperties;
    }
}
