/*
 * AdditionalField list adding a three-string append shortcut and a lookup by name.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.ArrayList;
import java.util.Objects;

public class AdditionalFieldCollection extends ArrayList<AdditionalField> {
    public void add(String name, String displayName, String value) {

        this.add(new AdditionalField(name, displayName, value));
    }

    /**
     * Linear scan returning the first matching field's value; Objects.equals lets a null name
     * match a null-named field; no match gives null.
     */
    public String get(String name) {

        for (AdditionalField field : this) {
            if (Objects.equals(field.getName(), name)) {
                return field.getValue();
            }
        }

        return null;
    }
}
