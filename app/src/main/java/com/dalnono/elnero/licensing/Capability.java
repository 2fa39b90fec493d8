/*
 * Describes one licensed entitlement: a numeric type code, a display name, a validity window from
 * fromMillis to toMillis plus a grace length, and an optional plan name. Type codes rise in steps
 * of 100, so family checks are range tests, and compareTo orders by descending code so that
 * sorting puts the highest tier first. getValidity binds the capability to an instant in a
 * CapabilityValidity, which does all time-based checks; equals and hashCode use all six fields.
 */
package com.dalnono.elnero.licensing;

import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;

import java.util.Objects;

public class Capability implements Comparable<Capability> {

    /**
     * Each grace code is its base code plus 100, which the range checks in isSubscriptionType and
     * isPerpetualType rely on.
     */
    public static final int TYPE_FREE = 100;
    public static final int TYPE_TRIAL = 200;
    public static final int TYPE_SUBSCRIPTION = 300;
    public static final int TYPE_SUBSCRIPTION_GRACE = 400;
    public static final int TYPE_PERPETUAL = 500;
    public static final int TYPE_PERPETUAL_GRACE = 600;
    public static final int TYPE_ENTERPRISE = 700;
    public static final int TYPE_ENTERPRISE_GRACE = 800;
    public static final int TYPE_LEGACY = 900;

    private final int typeCode;
    private final String displayName;
    private final long fromMillis;
    private final long toMillis;
    /**
     * Grace length in milliseconds, added to toMillis to get the grace end.
     */
    private final long graceMillis;
    private final String subscriptionPlan;

    public Capability(int value, String displayName, long fromMillis, long toMillis, long graceMillis, String subscriptionPlan) {
        this.typeCode = value;
        this.displayName = displayName;
        this.fromMillis = fromMillis;
        this.toMillis = toMillis;
        this.graceMillis = graceMillis;
        this.subscriptionPlan = subscriptionPlan;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getFromMillis() {
        return fromMillis;
    }

    public long getToMillis() {
        return toMillis;
    }

    public long getGraceMillis() {
        return graceMillis;
    }

    public String getSubscriptionPlan() {
        return subscriptionPlan;
    }

    /**
     * Same as getValidity, but the ElneroId license response is also kept on the result.
     */
    public CapabilityValidity getValidityWithLicense(long time, JsonLicenseResponse elneroIdLicense) {
        return new CapabilityValidity(this, time, elneroIdLicense);
    }

    public CapabilityValidity getValidity(long time) {
        return new CapabilityValidity(this, time);
    }

    /**
     * True for codes 300 to 400 inclusive, the subscription code and its grace variant.
     */
    public boolean isSubscriptionType() {
        return typeCode >= TYPE_SUBSCRIPTION &&
                typeCode <= TYPE_SUBSCRIPTION_GRACE;
    }

    public boolean isPerpetualType() {
        return typeCode >= TYPE_PERPETUAL &&
                typeCode <= TYPE_PERPETUAL_GRACE;
    }

    /**
     * Has no upper bound, so codes 700, 800 and 900 (legacy) all count.
     */
    public boolean isEnterpriseType() {
        return typeCode >= TYPE_ENTERPRISE;
    }

    /**
     * Only the three base codes pass; grace variants such as 400 return false.
     */
    public boolean isBaseType() {
        return typeCode == TYPE_SUBSCRIPTION ||
                typeCode == TYPE_PERPETUAL ||
                typeCode == TYPE_ENTERPRISE;
    }

    public boolean isLegacyType() {
        return typeCode == TYPE_LEGACY;
    }

    @Override
    public int compareTo(Capability o) {
        // The arguments are swapped to sort in descending order: comparing enterprise (700) with
        // trial (200) gives a negative result, so enterprise comes first. Only the type code is
        // compared, so two capabilities with equal codes but different windows compare as 0 while
        // equals returns false.
        return Integer.compare(o.getTypeCode(), getTypeCode());
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 11 * hash + this.typeCode;
        hash = 11 * hash + Objects.hashCode(this.displayName);
        // Folds the 64-bit value into an int by XORing its high and low halves, as Long.hashCode
        // does.
        hash = 11 * hash + (int) (this.fromMillis ^ (this.fromMillis >>> 32));
        hash = 11 * hash + (int) (this.toMillis ^ (this.toMillis >>> 32));
        hash = 11 * hash + (int) (this.graceMillis ^ (this.graceMillis >>> 32));
        hash = 11 * hash + Objects.hashCode(this.subscriptionPlan);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Capability other = (Capability) obj;
        if (this.typeCode != other.typeCode) {
            return false;
        }
        if (this.fromMillis != other.fromMillis) {
            return false;
        }
        if (this.toMillis != other.toMillis) {
            return false;
        }
        if (this.graceMillis != other.graceMillis) {
            return false;
        }
        if (!Objects.equals(this.displayName, other.displayName)) {
            return false;
        }
        return Objects.equals(this.subscriptionPlan, other.subscriptionPlan);
    }

}
