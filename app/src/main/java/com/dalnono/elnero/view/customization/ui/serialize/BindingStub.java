package com.dalnono.elnero.view.customization.ui.serialize;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML form of a binding: the name of the customizable it sets and the script that gives the value.
 */
@Root(name="Binding", strict=false)
public class BindingStub {
    @Attribute(name="customizable")
    private String _customizable;

    @Element(name="Script")
    private BindingScriptStub _script;

    public String getCustomizable() {
        return _customizable;
    }

    public void setCustomizable(String customizable) {
        _customizable = customizable;
    }

    public BindingScriptStub getScript() {
        return _script;
    }

    public void setScript(BindingScriptStub script) {
        _script = script;
    }
}
