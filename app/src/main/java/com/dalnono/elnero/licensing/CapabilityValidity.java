/*
 * Evaluates one Capability at a fixed instant. The capability and time are captured at
 * construction, and every predicate and countdown is recomputed from them on each call. The window
 * has three boundaries, fromMillis, toMillis and toMillis plus graceMillis. All comparisons are
 * strict, so an instant exactly on a boundary does not count as past it.
 */
package com.dalnono.elnero.licensing;

import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;

import java.time.Duration;

public class CapabilityValidity {

    private final Capability capability;
    private final long time;
    private final JsonLicenseResponse elneroIdLicense;

    /**
     * Package-private; instances come from Capability.getValidity and getValidityWithLicense.
     */
    CapabilityValidity(Capability capability, long time) {
        this(capability, time, null);
    }

    CapabilityValidity(Capability capability, long time, JsonLicenseResponse elneroIdLicense) {
        this.capability = capability;
        this.time = time;
        this.elneroIdLicense = elneroIdLicense;
    }

    public Capability getCapability() {
        return capability;
    }

    public long getTime() {
        return time;
    }

    public JsonLicenseResponse getElneroIdLicense() {
        return elneroIdLicense;
    }

    public long getGraceEnd() {
        // For example, toMillis 1000 with graceMillis 500 gives a grace end of 1500.
        return capability.getToMillis() + capability.getGraceMillis();
    }

    public long getTimeUntilExpiry() {
        // Negative once the instant is past toMillis.
        return capability.getToMillis() - time;
    }

    public int getDaysUntilExpiry() {
        return millisToDays(getTimeUntilExpiry());
    }

    public long getTimeUntilGraceEnd() {
        return getGraceEnd() - time;
    }

    public int getDaysUntilGraceEnd() {
        return millisToDays(getTimeUntilGraceEnd());
    }

    /**
     * Includes the grace period: valid from just after fromMillis up to and including the grace
     * end.
     */
    public boolean isValid() {
        return isAfterFrom() && !isAfterGraceEnd();
    }
    
    public boolean isAfterGrace(){
        return isAfterGraceEnd();
    }

    public boolean isTrial() {
        return capability.getTypeCode() == Capability.TYPE_TRIAL;
    }

    /**
     * True only strictly after toMillis and no later than the grace end.
     */
    public boolean isInGracePeriod() {
        return isAfterTo() && !isAfterGraceEnd();
    }

    public boolean isNotYetValid() {
        return !isAfterFrom();
    }

    public boolean isAfterFrom() {
        return time > capability.getFromMillis();
    }

    public boolean isAfterTo() {
        return time > capability.getToMillis();
    }

    public boolean isAfterGraceEnd() {
        return time > getGraceEnd();
    }

    /**
     * True for any time after toMillis minus 28 days, including times after toMillis itself.
     */
    public boolean isInRenewalPeriod() {
        // in the last 4 weeks
        return time > capability.getToMillis() - Duration.ofDays(28).toMillis();
    }

    private int millisToDays(long millis) {
        // Duration.toDays truncates toward zero, so 36 hours gives 1 and minus 36 hours gives
        // minus 1.
        return (int) Duration.ofMillis(millis).toDays();
    }

    @Override
    public String toString() {
        return "Capability " + capability.getDisplayName() + ": " +
                "valid=" + isValid() + ", " +
                "afterFrom=" + isAfterFrom() + ", " +
                "afterTo=" + isAfterTo() + ", " +
                "afterGrace=" + isAfterGraceEnd();
    }

}
