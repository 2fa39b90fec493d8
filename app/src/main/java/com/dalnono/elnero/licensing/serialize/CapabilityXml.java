/*
 * Holds one Capability element read by the Simple XML framework, keeping its value, display name,
 * from/to bounds and grace period as raw strings. Because of strict=false, unknown attributes are
 * skipped, and nothing here parses the dates.
 */
package com.dalnono.elnero.licensing.serialize;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Capability", strict=false)
public class CapabilityXml {
    @Attribute(name="value")
    private String value;
    @Attribute(name="displayName")
    private String displayName;
    @Attribute(name="from")
    private String validFrom;
    @Attribute(name="to")
    private String validTo;

    /**
     * Simple XML attributes are required by default, so a Capability element without a grace
     * attribute fails to deserialize.
     */
    @Attribute(name = "grace")
    private String grace;

    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getGrace() {
        return grace;
    }
}
