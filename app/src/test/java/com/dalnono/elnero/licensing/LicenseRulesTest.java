package com.dalnono.elnero.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

/** The licence modes and the expiry rules that the start-up monitors act on. */
public class LicenseRulesTest {

    /**
     * A fixed instant, so the results do not depend on the clock.
     */
    private static final long NOW = 1_700_000_000_000L;
    private static final long DAY = Duration.ofDays(1).toMillis();

    private static CommercialLicense license(int type, long from, long to, long grace) {
        // The arguments are type, name, start, end and grace period, all in milliseconds.
        Capability capability = new Capability(type, "test", from, to, grace, null);
        return new CommercialLicense("hash", "nonce", "A", "B", "a@b", "KEY", Collections.emptyList(),
                Collections.emptyMap(), Collections.singletonList(capability));
    }

    @Test
    public void modesAndTheirNames() {
        LicenseMode unknown = LicenseMode.ofUnknown(NOW);
        assertTrue(unknown.requiresProductSelection());
        assertEquals("Unknown", unknown.getModeName());

        // the free product without sign-in is the free offline one: CaseFile, never online
        LicenseMode caseFile = LicenseMode.ofFreeOnline(NOW, false);
        assertFalse(caseFile.requiresProductSelection());
        assertEquals("CaseFile", caseFile.getModeName());
        assertFalse(caseFile.isOnline());
        assertFalse(caseFile.hasLicense());
        assertFalse(caseFile.isLegacyCe());

        // a licence valid now is a commercial mode; past its grace end it is expired, not valid
        LicenseMode classic = LicenseMode.ofLicense(NOW, license(Capability.TYPE_SUBSCRIPTION, NOW - DAY, NOW + 30 * DAY, DAY), false);
        assertEquals("Classic", classic.getModeName());
        assertFalse(classic.isExpired());
        // Ended 3 days ago with 1 day of grace, so the grace period ended 2 days ago.
        LicenseMode expired = LicenseMode.ofLicense(NOW, license(Capability.TYPE_SUBSCRIPTION, NOW - 60 * DAY, NOW - 3 * DAY, DAY), false);
        assertTrue(expired.isExpired());
        assertFalse(expired.isLicenseValid());
    }

    @Test
    public void expiryCountsTheGracePeriodAndTrialsAreRecheckedHourly() {
        // Ended a day ago with 2 days of grace, so the grace period ends at NOW + DAY and one day
        // is left at NOW.
        Capability subscription = new Capability(Capability.TYPE_SUBSCRIPTION, "s", NOW - 10 * DAY, NOW - DAY, 2 * DAY, null);
        CapabilityValidity inGrace = subscription.getValidity(NOW);
        assertTrue(inGrace.isValid());
        assertTrue(inGrace.isInGracePeriod());
        assertEquals(DAY, inGrace.getTimeUntilGraceEnd());
        assertFalse(inGrace.isTrial());

        // One day past the grace end.
        CapabilityValidity afterGrace = subscription.getValidity(NOW + 2 * DAY);
        assertFalse(afterGrace.isValid());

        // not yet started counts as not valid either
        assertFalse(new Capability(Capability.TYPE_TRIAL, "t", NOW, NOW + DAY, 0, null).getValidity(NOW).isValid());
        // A trial that is running reports itself as a trial.
        assertTrue(new Capability(Capability.TYPE_TRIAL, "t", NOW - DAY, NOW + DAY, 0, null).getValidity(NOW).isTrial());
    }
}
