package com.dalnono.elnero.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The product chosen in the licence wizard, with no licence file, activation or sign-in. */
public class LicenseManagerTest {

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @After
    public void clearChoice() {
        // The manager is a single shared instance; the choices are cleared so they do not carry
        // over into other tests.
        LicenseManager licMan = LicenseManager.getInstance();
        licMan.setUnlicensed(false);
        licMan.setFreeOnline(false);
        licMan.setLicensed(false);
    }

    @Test
    public void choiceNeverPassesTheLicenceChecks() {
        LicenseManager licMan = LicenseManager.getInstance();
        // With nothing chosen, a product has to be selected first.
        assertTrue(licMan.getLicenseMode(false).requiresProductSelection());

        // the licensed product chosen without a licence file: still unknown, nothing allowed
        licMan.setLicensed(true);
        // The mode is recomputed from the choice flags and set, as it is after the licence wizard.
        licMan.setLicenseMode(licMan.getLicenseMode(false));
        assertTrue(licMan.getLicenseMode(false).isUnknown());
        assertFalse(LicenseFeatures.isTransformRunAllowed());

        // the free online product chosen but not signed in: the free offline product, no transforms
        licMan.setLicensed(false);
        licMan.setUnlicensed(true);
        licMan.setFreeOnline(true);
        // Being chosen alone does not make the mode online; only the offline mode results.
        licMan.setLicenseMode(licMan.getLicenseMode(false));
        LicenseMode mode = licMan.getLicenseMode(false);
        assertTrue(mode.isFreeOfflineMode());
        assertFalse(mode.isOnline());
        assertFalse(LicenseFeatures.isTransformRunAllowed());
    }
}
