package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.TypedPropertyBag;

import java.util.List;

/**
 * A group whose inner constraints combine by its operation (AND: all hold, OR: any holds).
 */
public class CompositeInputConstraint extends InputConstraint {
    private final List<InputConstraint> _constraints;
    private final ConstraintTypeEnum _compositeType;

    public CompositeInputConstraint(List<InputConstraint> constraints, LogicalOperation operation, ConstraintTypeEnum compositeType) {
        super(operation, ConstraintTypeEnum.GROUP_CONSTRAINT);
        // Stores the given list itself; it is not copied.
        _constraints = constraints;
        _compositeType = compositeType;
    }

    @Override
    public ConstraintTypeEnum getCompositeConstraintType() {
        return _compositeType;
    }

    @Override
    public List<InputConstraint> getInnerConstraints() {
        return _constraints;
    }

    @Override
    public boolean isSatisfiedBy(TypedPropertyBag entity) {
        // Any operation other than OR, null included, counts as AND.
        boolean and = getConstraintOperation() != LogicalOperation.OR;
        for (InputConstraint c : _constraints) {
            // Stops at the first deciding result: AND returns false on the first false, and OR
            // returns true on the first true.
            if (c.isSatisfiedBy(entity) != and) {
                return !and;
            }
        }
        // An empty group holds under AND and fails under OR.
        return and;
    }
}
