package com.dalnono.elnero.licensing.json.serialize.products;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * A product assigned to or available for the Elnero ID account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {
    private String textId;
    private ProductPlan productPlan;

    public String getTextId() {
        return textId;
    }

    public ProductPlan getProductPlan() {
        return productPlan;
    }

    /**
     * Equal only when the text id and the whole plan match; plan equality in turn rests on the
     * customer attributes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(textId, productPlan);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a subclass never equals a Product.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Product other = (Product) obj;
        return Objects.equals(textId, other.textId) && Objects.equals(productPlan, other.productPlan);
    }
}
