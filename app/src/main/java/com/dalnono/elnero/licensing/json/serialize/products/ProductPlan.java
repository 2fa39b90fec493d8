package com.dalnono.elnero.licensing.json.serialize.products;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * The plan of a product, with the customer's own settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductPlan {
    private CustomerAttributes customerAttributes;

    public CustomerAttributes getCustomerAttributes() {
        return customerAttributes;
    }

    /**
     * Equality rests entirely on the customer attributes, so their class must override equals and
     * hashCode, or two identical plans compare unequal.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(customerAttributes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(customerAttributes, ((ProductPlan) obj).customerAttributes);
    }
}
