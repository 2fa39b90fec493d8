/*
 * XML form of a property tied to one table column. It adds the column number to the fields
 * inherited from PropertyStub.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "MappedProperty", strict = false)
public class MappedPropertyStub extends PropertyStub {
    @Attribute(name = "column")
    private int _column;

    public int getColumn() {
        return _column;
    }

    public void setColumn(int column) {
        this._column = column;
    }
}
