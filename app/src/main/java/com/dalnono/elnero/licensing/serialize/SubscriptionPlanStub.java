/*
 * Simple XML mapping of a SubscriptionPlan element with optional text content.
 */
package com.dalnono.elnero.licensing.serialize;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "SubscriptionPlan", strict = false)
public class SubscriptionPlanStub {

    @Text(required = false)
    private String value;

    /**
     * Returns trimmed text, or "" when the element has none, and never null.
     */
    public String getValue() {
        return value != null ? value.trim() : "";
    }
}
