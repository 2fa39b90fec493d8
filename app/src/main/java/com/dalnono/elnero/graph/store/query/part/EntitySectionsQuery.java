/*
 * Section flags for entity queries. It inherits the shared part flags and adds weight and image
 * property name, both false by default.
 */
package com.dalnono.elnero.graph.store.query.part;

public class EntitySectionsQuery extends PartSectionsQuery {
    private boolean _queryWeight = false;
    private boolean _queryImagePropertyName = false;

    public boolean isQueryWeight() {
        return _queryWeight;
    }

    public void setQueryWeight(boolean queryWeight) {
        this._queryWeight = queryWeight;
    }

    public boolean isQueryImagePropertyName() {
        return _queryImagePropertyName;
    }

    public void setQueryImagePropertyName(boolean queryImagePropertyName) {
        this._queryImagePropertyName = queryImagePropertyName;
    }
}
