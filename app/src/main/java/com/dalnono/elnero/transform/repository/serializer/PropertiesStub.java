/*
 * Simple XML mapping for a Properties element that holds an optional Groups element and an
 * optional Fields list of TransformPropertyStub entries; because strict is false, reading skips
 * unknown content.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.typing.serializer.FieldGroupsStub;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Properties", strict=false)
public class PropertiesStub
{
    @Element(name="Groups", required = false)
    private FieldGroupsStub _groups;
    /**
     * Left null when the Fields element is absent, so callers of getFields must handle null as
     * well as an empty list.
     */
    @ElementList(name="Fields", type=TransformPropertyStub.class, required = false)
    private List<TransformPropertyStub> _fields;    

    public PropertiesStub() {
    }

    public PropertiesStub(List<TransformPropertyStub> fields, FieldGroupsStub groups) {
        this._groups = groups;
        this._fields = fields;
    }

    public FieldGroupsStub getGroups()
    {
        return _groups;
    }

    public void setGroups(FieldGroupsStub groups)
    {
        this._groups = groups;
    }

    public List<TransformPropertyStub> getFields()
    {
        return _fields;
    }

    public void setFields(List<TransformPropertyStub> fields)
    {
        this._fields = fields;
    }
}
