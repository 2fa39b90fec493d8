/*
 * Wraps a read-only list of input groups and compares by that list alone. toString renders each
 * group as a block with a name line and an inputs line that gives each input's display name and
 * type name.
 */
package com.dalnono.elnero.tx.inputs.global;

import com.dalnono.elnero.typing.DisplayDescriptor;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class GlobalTransformInputs {
    private final List<GlobalTransformInputGroup> _groups;

    public GlobalTransformInputs(List<GlobalTransformInputGroup> groups) {
        _groups = Collections.unmodifiableList(groups);
    }

    public List<GlobalTransformInputGroup> getGroups() {
        return _groups;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this._groups);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GlobalTransformInputs other = (GlobalTransformInputs) obj;
        if (!Objects.equals(this._groups, other._groups)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (GlobalTransformInputGroup group : _groups) {
            sb.append("=====\nName: ").append(group.getDisplayName()).append("\nInputs: ");
            for (GlobalTransformInputDescriptor descriptorInput : group.getInputs()) {
                DisplayDescriptor input = descriptorInput.getInput();
                sb.append(input.getDisplayName()).append(" (").append(input.getTypeDescriptor().getTypeName()).append(")").append(", ");
            }
            sb.append("\n");
        }  
        return sb.toString().replace(", \n", "\n");
    }
}
