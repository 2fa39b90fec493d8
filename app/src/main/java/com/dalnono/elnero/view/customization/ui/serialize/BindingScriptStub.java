/*
 * XML mapping for a Script element. The engine name comes from the engine attribute and the script
 * body from the element text.
 */
package com.dalnono.elnero.view.customization.ui.serialize;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * With strict=false, content in the element that is not mapped here is ignored on read.
 */
@Root(name="Script", strict=false)
public class BindingScriptStub {
    @Attribute(name="engine")
    private String _engine;

    /**
     * data=true writes the script as a CDATA section.
     */
    @Text(data=true)
    private String _script;

    public String getEngine() {
        return _engine;
    }

    public void setEngine(String engine) {
        _engine = engine;
    }

    public String getText() {
        return _script;
    }

    public void setText(String script) {
        _script = script;
    }
}
