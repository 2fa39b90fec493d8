/*
 * Simple XML mapping of an EULA element with a required version attribute, an optional accepted
 * attribute that defaults to false, and its text content. Unknown parts are ignored, since strict
 * is false.
 */
package com.dalnono.elnero.licensing.serialize;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "EULA", strict = false)
public class EulaStub {
    
    @Attribute(name = "version")
    private String version;
    
    @Attribute(name = "accepted", required = false)
    private boolean accepted = false;
    
    @Text
    private String text;

    public String getText() {
        return text;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
