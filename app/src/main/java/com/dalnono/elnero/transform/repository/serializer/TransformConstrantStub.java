/*
 * Simple XML mapping with the same root name, attributes and child elements as
 * TransformConstraintStub, so either class can read the same TransformConstraint XML. A node needs
 * constraintType and constraintOperation, may nest children of this same class under Constraints,
 * and may carry one ConstrantProperty element. Absent optional parts stay null, and unknown
 * content is skipped because strict is false.
 */
package com.dalnono.elnero.transform.repository.serializer;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name= "TransformConstraint", strict = false)
public class TransformConstrantStub
{
    /**
     * Required: reading an element without this attribute fails instead of leaving the field null.
     */
    @Attribute(name="constraintType", required = true)
    private String _constraintType;
    @Attribute(name="compositeConstraintType", required = false)
    private String _compositeConstraintType;
    @Attribute(name="constraintTargetType", required = false)
    private String _constraintTargetType;
    @Attribute(name="constraintOperation", required = true)
    private String _constraintOperation;
    /**
     * Nested children are read as TransformConstrantStub, so a tree read through this class stays
     * in this class at every depth; the list is null when the element is absent.
     */
    @ElementList(name="Constraints", type=TransformConstrantStub.class, required = false)
    private List<TransformConstrantStub> _constraints;
    /**
     * Holds the value, matchType and ignoreCase attributes; null when the element is absent.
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

    public List<TransformConstrantStub> getConstraints()
    {
        return _constraints;
    }

    public void setConstraints(List<TransformConstrantStub> _constraints)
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
