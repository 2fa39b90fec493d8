/*
 * Matches typed property bags against an optional type name and optional property constraints, and
 * counts how many bags in a sequence match. isSatisfiedByAny applies the type check to each
 * entity, then every property constraint, and stops once enough have matched. getDisplay renders
 * the same settings as compact text. A null type name or a null property list places no
 * restriction on that part.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.TypedPropertyBag;

import java.util.Collection;

/**
 * Represents a constraint on an entity property bag.
 *
 */
public class EntityConstraint implements Constraint {
    /**
     * A null type name accepts every type name, including a null one.
     */
    private String _typeName;
    private int _minimum = 0;
    private int _maximum = 0;
    private Collection<PropertyConstraint> _properties;
    
    public EntityConstraint() {
    }
    
    /**
     * Means exactly one: the minimum and maximum are both 1, with no property constraints.
     */
    public EntityConstraint(String typeName) {
        this(typeName, 1, 1);
    }
    
    public EntityConstraint(String typeName, int minimum, int maximum) {
        this(typeName, minimum, maximum, null);
    }
    
    public EntityConstraint(String typeName, int minimum, int maximum, Collection<PropertyConstraint> properties) {
        this._typeName = typeName;
        this._minimum = minimum;
        this._maximum = maximum;
        this._properties = properties;
    }
    
    public String getTypeName() {
        return _typeName;
    }
    
    public void setTypeName(String typeName) {
        this._typeName = typeName;
    }
    
    public int getMinimum() {
        return _minimum;
    }
    
    public void setMinimum(int minimum) {
        this._minimum = minimum;
    }
    
    public int getMaximum() {
        return _maximum;
    }
    
    public void setMaximum(int maximum) {
        this._maximum = maximum;
    }
    
    public Collection<PropertyConstraint> getProperties() {
        return _properties;
    }
    
    public void setProperties(Collection<PropertyConstraint> properties) {
        this._properties = properties;
    }
    
    @Override
    public boolean isSatisfiedByAny(Iterable<? extends TypedPropertyBag> entities) {
        // A minimum below 1 is raised to 1, so at least one match is needed and an empty sequence
        // gives false. For example, minimum 0 with one matching bag gives true.
        int minimum = this._minimum < 1 ? 1 : this._minimum;
        int count = 0;
        for (TypedPropertyBag entity : entities) {
            // This runs before the next entity is examined, so the loop stops as soon as enough
            // have matched. The final return covers a match on the last entity.
            if (count >= minimum)
                return true;
            
            // The type check runs first, and the property checks run only when the type matches.
            if (isSatisfiedByType(entity) && isSatisfiedByProperties(entity)) {
                count++;
            }
        }
        
        return count >= minimum;
    }
    
    private boolean isSatisfiedByType(TypedPropertyBag entity) {
        if (_typeName == null)
            return true;
        
        return _typeName.equals(entity.getTypeName());
    }
    
    private boolean isSatisfiedByProperties(TypedPropertyBag entity) {
        if (_properties == null)
            return true;
        
        // Every property constraint must hold. An empty collection passes like a null one.
        for (PropertyConstraint property : _properties) {
            if (!property.isSatisfiedBy(entity)) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public String getDisplay() {
        StringBuilder result = new StringBuilder();
        if (_typeName != null) {
            result.append(_typeName);
        }
        // "Any" appears only when neither the type nor the properties restrict anything.
        if ((_typeName == null) && ((_properties == null) || _properties.isEmpty())) {
            result.append("Any");
        }
        // For example, "Person" for 1..1, "Person(3)" for 3..3, and "Person(0:2)" for 0..2.
        if (_minimum == _maximum) {
            if (_minimum != 1) {
                result.append("(" + _minimum + ")");
            }
        } else {
            result.append("(" + _minimum + ":" + _maximum + ")");
        }
        if ((_properties != null) && !_properties.isEmpty()) {
            result.append("[");
            int i = 0;
            for (PropertyConstraint property : _properties) {
                result.append(property.getDisplay());
                // This puts a space between items and none after the last one, giving for example
                // "[a? b]".
                if (i < _properties.size() - 1) {
                    result.append(" ");
                }
                i++;
            }
            result.append("]");
        }
        
        return result.toString();
    }
    
    @Override
    public String toString() {
        return getDisplay();
    }
}
