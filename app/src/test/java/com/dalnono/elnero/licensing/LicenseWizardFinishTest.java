package com.dalnono.elnero.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionResult;
import com.dalnono.elnero.licensing.ui.wizard.LicenseAgreementController;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;

import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.WizardDescriptor;

/**
 * The free offline product chosen in the product selection goes through the licence wizard's
 * finish path, with the discovery panels that the wizard looks up (the transform finder's).
 */
public class LicenseWizardFinishTest {

    @BeforeClass
    public static void userDir() throws Exception {
        // Only set when absent, so a user directory already given to the JVM is kept and every
        // test class shares one.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    /**
     * LicenseManager is a single shared instance, so all three flags are cleared or the choice
     * made here would carry into later tests.
     */
    @After
    public void clearChoice() {
        LicenseManager licMan = LicenseManager.getInstance();
        licMan.setUnlicensed(false);
        licMan.setFreeOnline(false);
        licMan.setLicensed(false);
    }

    @Test
    public void freeOfflineProductGivesCaseFileAndTheLicenceCheckHolds() {
        LicenseManager licMan = LicenseManager.getInstance();
        // Fails before any product is chosen, so the pass at the end comes from the finish alone.
        assertFalse(licMan.checkLicense(false, false));

        // The selection is static state that createSegment reads, so it must be set before the
        // segment is built.
        LicenseWizard.setProductSelectionResult(ProductSelectionResult.RUN_CASEFILE);
        WizardSegment segment = LicenseWizard.createSegment(0);
        // Starts with no pages; the segment supplies its own on initialize.
        WizardDescriptor descriptor = new WizardDescriptor(new WizardDescriptor.ArrayIterator());
        segment.initialize(descriptor);
        // the path is the licence agreement page alone
        assertTrue(segment.getIterator().current() instanceof LicenseAgreementController);
        assertFalse(segment.getIterator().hasNext());

        segment.handleFinish(descriptor);
        LicenseMode mode = licMan.getLicenseMode(false);
        assertEquals("CaseFile", mode.getModeName());
        assertTrue(licMan.checkLicense(false, false));
        assertFalse(LicenseFeatures.isTransformRunAllowed());
    }
}
