package com.dalnono.elnero.licensing.mode;

import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.CommercialLicense;
import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;

/**
 * This class is a snapshot of the state of the licensing of Elnero Desktop. If
 * the state changes, or some time has passed (which could affect the validity
 * of the licensing), a new instance should be created.
 *
 * Total list of states: - Unknown. - Free Online. - Free Offline. - Classic
 * Online. - Classic Offline. - XL Online. - XL Offline. - One Online. - One
 * Offline. - Gateway ElneroID Online. - Gateway ElneroID Offline.
 */
public class LicenseMode {
    private static final String MODE_UNKNOWN = "Unknown";
    private static final String MODE_FREE = "Free"; //internal use
    private static final String MODE_CLASSIC = "Classic";
    private static final String MODE_XL = "XL";
    private static final String MODE_CE = "CE";
    private static final String MODE_KALI = "Kali";
    private static final String MODE_CASE_FILE = "CaseFile"; //CaseFile = Free Offline
    public static final String MODE_ONE = "One";

    public static final String MODE_GATEWAY_ELNERO_ID = "GatewayElneroID";

    private static final String STATUS_ONLINE = "Online";
    private static final String STATUS_OFFLINE = "Offline";

    private final long snapshotTimeMillis;

    private final CommercialLicense license;
    private final boolean unknown;
    private final boolean licenseServerReached;
    private final boolean freeOnline;
    private final boolean elneroIdOffline;
    private final JsonLicenseResponse elneroIdLicense;

    /**
     * Precedence between the flags is decided by the query methods: unknown overrides everything,
     * then a commercial license, then a ElneroID license.
     */
    public LicenseMode(long snapshotTimeMillis, CommercialLicense license, boolean unknown, boolean licenseServerReached, boolean freeOnline, boolean elneroIdOffline, JsonLicenseResponse elneroIdLicense) {
        this.snapshotTimeMillis = snapshotTimeMillis;
        this.unknown = unknown;
        this.licenseServerReached = licenseServerReached;
        this.freeOnline = freeOnline;
        this.license = license;
        this.elneroIdOffline = elneroIdOffline;
        this.elneroIdLicense = elneroIdLicense;
    }

    public static LicenseMode ofUnknown(long snapshotTimeMillis) {
        // Unknown snapshots carry no license of either kind and never count as online.
        return new LicenseMode(snapshotTimeMillis, null, true, false, false, false, null);
    }

    public static LicenseMode ofLicense(long snapshotTimeMillis, CommercialLicense license, boolean licenseServerReached) {
        if (license == null) {
            throw new IllegalArgumentException("License may not be null.");
        }
        // Commercial license snapshots always clear freeOnline and carry no ElneroID license, so
        // isFree and isElneroIdMode are false.
        return new LicenseMode(snapshotTimeMillis, license, false, licenseServerReached, false, false, null);
    }

    public static LicenseMode ofFreeOnline(long snapshotTimeMillis, boolean online) {
        // Here online only sets freeOnline; licenseServerReached stays false, so isOnline reports
        // false for free modes.
        return new LicenseMode(snapshotTimeMillis, null, false, false, online, false, null);
    }

    public static LicenseMode ofElneroId(long snapshotTimeMillis, JsonLicenseResponse elneroIdLicense,
            boolean licenseServerReached, boolean elneroIdOffline) {
        if (elneroIdLicense == null) {
            throw new IllegalArgumentException("ElneroID License may not be null.");
        }
        // The commercial license is null, which is what lets isElneroIdMode return true.
        return new LicenseMode(snapshotTimeMillis, null, false, licenseServerReached, false, elneroIdOffline, elneroIdLicense);
    }

    public long getSnapshotTimeMillis() {
        return snapshotTimeMillis;
    }

    public CommercialLicense getLicense() {
        return license;
    }

    public boolean isUnknown() {
        return unknown;
    }

    /**
     * With no licence and no chosen product the mode is unknown, and the user must pick a product
     * before going on.
     */
    public boolean requiresProductSelection() {
        return isUnknown();
    }

    public boolean hasLicense() {
        return !unknown && license != null;
    }

    public boolean isLicenseValid() {
        // Validity is evaluated at the snapshot time, not the current time, so a stale snapshot
        // keeps its old answer.
        return hasLicense() && license.isValidAt(snapshotTimeMillis);
    }

    /**
     * A commercial or Elnero ID licence is held but not valid at the snapshot time.
     */
    public boolean isExpired() {
        return (hasLicense() && !isLicenseValid()) || (isElneroIdMode() && !isElneroIdValid());
    }

    /**
     * A commercial licence below the One product can be upgraded.
     */
    public boolean canUpgrade() {
        return hasLicense() && !isOneMode();
    }

    public CapabilityValidity getCapabilityValidity() {
        return hasLicense() ? license.getCapabilityAt(snapshotTimeMillis) : null;
    }

    public boolean isOnline() {
        // Free and unknown modes never report online, whatever was passed for
        // licenseServerReached.
        return (hasLicense() || isElneroIdMode()) && licenseServerReached;
    }

    public boolean isOneMode() {
        return hasLicense() && license.isEnterpriseValidAt(snapshotTimeMillis);
    }

    public boolean isXlMode() {
        return hasLicense() && license.isTrialValidAt(snapshotTimeMillis);
    }

    public boolean isClassicMode() {
        return hasLicense() && license.isSubscriptionValidAt(snapshotTimeMillis);
    }

    public boolean isXlOrOneMode() {
        return isXlMode() || isOneMode();
    }

    public boolean isFree() {
        return !unknown && license == null && elneroIdLicense == null;
    }

    public boolean isOnlineCapable() {
        // Any non-free snapshot, including unknown, counts as online capable.
        return !isFree() || freeOnline;
    }

    /**
     * No valid licence of either kind: unknown, free and expired modes.
     */
    public boolean isRestricted() {
        return !isLicenseValid() && !isElneroIdValid();
    }

    public boolean isFreeOnlineMode() {
        return isFree() && isOnlineCapable();
    }

    public boolean isFreeOfflineMode() {
        return isFree() && !isOnlineCapable();
    }
    
    /**
     * A free mode with a stored login session that has not ended (FreeApiKeys).
     */
    public boolean hasSession() {
        return isFree() && FreeApiKeys.hasSession();
    }

    /**
     * The CE of the generation before Elnero ID. The CE of this build signs in with Elnero ID
     * already (LicenseManager), so no snapshot is a legacy CE one.
     */
    public boolean isLegacyCe() {
        return false;
    }

    public boolean isKaliOs(){
        String ver = System.getProperty("os.version");
        // Throws NullPointerException if the os.version property is unset.
        return ver.toLowerCase().contains("kali");
        
    }

    public JsonLicenseResponse getElneroIdLicense() {
        return elneroIdLicense;
    }

    public boolean isElneroIdMode() {
        // A commercial license takes precedence: when both are present this returns false.
        return !hasLicense() && !unknown && elneroIdLicense != null;
    }

    public boolean isElneroIdOffline() {
        return isElneroIdMode() && elneroIdOffline;
    }

    public boolean isElneroIdValid() {
        // Guarded by isElneroIdMode, so elneroIdLicense is non-null when dereferenced.
        return isElneroIdMode() && elneroIdLicense.isValid(snapshotTimeMillis);
    }

    public CapabilityValidity getElneroIdCapabilityValidity() {
        return isElneroIdMode() ? elneroIdLicense.getCapabilityValidity(snapshotTimeMillis) : null;
    }

    public boolean isGatewayElneroId() {
        return isElneroIdMode() && elneroIdLicense.isGatewayElneroId(snapshotTimeMillis);
    }

    /**
     * Branch order sets precedence when several license predicates are true at once, e.g. a
     * license valid as both Classic and XL reports Classic.
     */
    public String getModeName() {
        if (isUnknown()) {
            return MODE_UNKNOWN;
        } else if (isFree() && isFreeOnlineMode()) {
            if (this.isKaliOs())
                return MODE_KALI;
            
            return MODE_CE; 
        } else if (isFree() && isFreeOfflineMode()) {
            return MODE_CASE_FILE;
        } else if (isClassicMode()) {
            return MODE_CLASSIC;
        } else if (isXlMode()) {
            return MODE_XL;
        } else if (isOneMode()) {
            return MODE_ONE;            
        } else if (isGatewayElneroId()) {
            return MODE_GATEWAY_ELNERO_ID;
        } else {
            // Reached for example by an expired commercial license or a ElneroID license that is
            // not a gateway one, so callers must expect this exception.
            throw new IllegalStateException("Unknown License Mode: " + describe());
        }
    }

    public String describe() {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (isUnknown()) {
            sb.append(MODE_UNKNOWN);
        } else if (isFree()) {
            sb.append(MODE_FREE);
            sb.append(" (").append(isOnlineCapable() ? STATUS_ONLINE : STATUS_OFFLINE).append(")");
        } else if (isGatewayElneroId()) {
            sb.append(MODE_GATEWAY_ELNERO_ID);
            sb.append(" (").append(isElneroIdOffline() ? STATUS_OFFLINE : STATUS_ONLINE).append(" activated").append(" - currently ").append(isOnline() ? STATUS_ONLINE : STATUS_OFFLINE).append(")");
        } else if (isOneMode()) {
            sb.append(MODE_ONE);
            sb.append(" (").append(isOnline() ? STATUS_ONLINE : STATUS_OFFLINE).append(")");
        } else {
            // Any remaining commercial case, including an expired one, is labelled XL when it is
            // not Classic.
            sb.append(isClassicMode() ? MODE_CLASSIC : MODE_XL);
            sb.append(" (").append(isOnline() ? STATUS_ONLINE : STATUS_OFFLINE).append(")");
        }

        return sb.toString();
    }
}
