package com.dalnono.elnero.collab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.licensing.LicenseManager;

import java.awt.Component;
import java.nio.file.Files;

import javax.swing.JRadioButton;

import org.junit.After;
import org.junit.Test;

/** In CaseFile, a connect attempt that ends leaves the private and other servers as the licence allows. */
public class SessionInfoFormLicenceTest {

    /**
     * The licence choice is put back after each test, so later tests in the same JVM run licensed.
     */
    @After
    public void clearChoice() {
        LicenseManager.getInstance().setUnlicensed(false);
    }

    @Test
    public void serverChoicesStayDisallowedAfterAConnectAttempt() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Without a licence the mode is CaseFile.
        LicenseManager.getInstance().setUnlicensed(true);
        assertEquals("CaseFile", LicenseManager.getInstance().getLicenseMode(false).getModeName());
        SessionInfoForm form = new SessionInfoForm();
        // Working on and then off re-enables the form's controls, and that must still honour the
        // licence.
        form.setIsWorking(true);
        form.setIsWorking(false);
        for (Component c : form.getComponents()) {
            if (c instanceof JRadioButton) {
                // Only "Default server" may be enabled. The button text is the failure message.
                assertEquals(((JRadioButton) c).getText(), "Default server".equals(((JRadioButton) c).getText()), c.isEnabled());
            }
        }
    }
}
