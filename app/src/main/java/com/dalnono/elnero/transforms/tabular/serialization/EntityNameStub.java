/*
 * Maps one EntityName XML element, which pairs an entity's first column with its name. The setter
 * stores the name XML-escaped and the getter unescapes it, so callers see plain text while the
 * field holds the escaped form.
 */
package com.dalnono.elnero.transforms.tabular.serialization;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.XMLEscapeUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "EntityName", strict = false)
class EntityNameStub {
    @Attribute(name = "firstColumn")
    private int firstColumn;
    @Attribute(name = "name")
    private String name;

    public String getName() {
        return XMLEscapeUtils.unescape(name);
    }

    public void setName(String name) {
        Args.notNullOrBlank(name, "name");
        this.name = XMLEscapeUtils.escape(name);
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public void setFirstColumn(int firstColumn) {
        this.firstColumn = firstColumn;
    }
}
