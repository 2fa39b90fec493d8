package com.dalnono.elnero.view.customization.ui.serialize;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * XML form of a viewlet (.mtvs): its name and its bindings in order.
 */
@Root(name="Viewlet", strict=false)
public class ViewletStub {
    @Attribute(name="name")
    private String _name;

    /**
     * The Bindings element may be absent from the file. getBindings returns the live list, so
     * changes to it change the stub.
     */
    @ElementList(name="Bindings", required=false)
    private List<BindingStub> _bindings = new ArrayList<BindingStub>();

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public List<BindingStub> getBindings() {
        return _bindings;
    }

    public void setBindings(List<BindingStub> bindings) {
        _bindings = bindings;
    }
}
