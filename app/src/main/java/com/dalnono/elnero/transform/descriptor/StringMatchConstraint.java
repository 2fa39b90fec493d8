package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.TypedPropertyBag;

/**
 * Matches the entity's type name or value against a string; a null match type means EQUALS.
 */
public class StringMatchConstraint extends InputConstraint {
    private final String _value;
    private final ConstraintStringMatchTypeEnum _matchType;
    private final boolean _ignoreCase;
    private final ConstraintTargetTypeEnum _targetType;

    public StringMatchConstraint(String value, ConstraintStringMatchTypeEnum matchType, boolean ignoreCase, ConstraintTargetTypeEnum targetType, ConstraintTypeEnum type) {
        // The operation is fixed at AND, and isSatisfiedBy never reads it.
        super(LogicalOperation.AND, type);
        _value = value;
        _matchType = matchType;
        _ignoreCase = ignoreCase;
        _targetType = targetType;
    }

    public String getValue() {
        return _value;
    }

    public ConstraintStringMatchTypeEnum getMatchType() {
        return _matchType;
    }

    public boolean getIgnoreCase() {
        return _ignoreCase;
    }

    @Override
    public ConstraintTargetTypeEnum getConstraintTargetType() {
        return _targetType;
    }

    @Override
    public boolean isSatisfiedBy(TypedPropertyBag entity) {
        // The value is compared through toString. With a value of 42, CONTAINS "4" matches.
        Object target = _targetType == ConstraintTargetTypeEnum.ENTITY_VALUE ? entity.getValue() : entity.getTypeName();
        // A null target or a null match string never matches, not even under EQUALS.
        if (target == null || _value == null) {
            return false;
        }
        String s = target.toString();
        String v = _value;
        if (_ignoreCase) {
            // Lowercases in the default locale, applied to both sides.
            s = s.toLowerCase();
            v = v.toLowerCase();
        }
        // An empty match string satisfies CONTAINS, STARTS_WITH and ENDS_WITH for any target that
        // is not null.
        switch (_matchType == null ? ConstraintStringMatchTypeEnum.EQUALS : _matchType) {
            case CONTAINS:
                return s.contains(v);
            case STARTS_WITH:
                return s.startsWith(v);
            case ENDS_WITH:
                return s.endsWith(v);
            default:
                return s.equals(v);
        }
    }
}
