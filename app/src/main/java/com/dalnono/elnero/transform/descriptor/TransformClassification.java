/*
 * Two kinds of transform, each carrying a lower-case name that getTypeName returns; for example,
 * Search gives "search".
 */
package com.dalnono.elnero.transform.descriptor;

public enum TransformClassification {
    Search("search"),
    Enumeration("enumeration");

    private String _name;

    private TransformClassification(String name) {
        this._name = name;
    }

    public String getTypeName() {
        return _name;
    }
}
