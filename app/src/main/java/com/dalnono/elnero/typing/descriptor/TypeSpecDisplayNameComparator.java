/*
 * Orders specs by display name ignoring case, with the type name standing in when no display name
 * is set.
 */
package com.dalnono.elnero.typing.descriptor;

import java.io.Serializable;
import java.util.Comparator;

public class TypeSpecDisplayNameComparator implements Comparator<TypeSpec>, Serializable {
    public int compare(TypeSpec s1, TypeSpec s2) {
        return s1.getDisplayName().compareToIgnoreCase(s2.getDisplayName());
    }
}
