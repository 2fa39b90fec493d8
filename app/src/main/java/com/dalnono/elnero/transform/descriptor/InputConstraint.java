package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.TypedPropertyBag;

import java.util.List;

/**
 * A node of an input constraint tree: a group of constraints or a leaf that tests one entity.
 */
public abstract class InputConstraint {
    private final LogicalOperation _operation;
    private final ConstraintTypeEnum _type;

    protected InputConstraint(LogicalOperation operation, ConstraintTypeEnum type) {
        _operation = operation;
        _type = type;
    }

    public LogicalOperation getConstraintOperation() {
        return _operation;
    }

    public ConstraintTypeEnum getConstraintType() {
        return _type;
    }

    /**
     * Defaults for nodes of the other kind: a group has no target type, and a leaf has no
     * composite type and no inner constraints.
     */
    public ConstraintTargetTypeEnum getConstraintTargetType() {
        return null;
    }

    public ConstraintTypeEnum getCompositeConstraintType() {
        return null;
    }

    public List<InputConstraint> getInnerConstraints() {
        return null;
    }

    /**
     * A group tests its inner constraints on the same entity; a leaf tests the entity itself.
     */
    public abstract boolean isSatisfiedBy(TypedPropertyBag entity);
}
