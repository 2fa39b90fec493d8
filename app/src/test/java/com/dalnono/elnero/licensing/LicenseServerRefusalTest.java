package com.dalnono.elnero.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnono.elnero.licensing.rest.LicenseRestClient;
import com.dalnono.elnero.licensing.ui.eula.EulaDownloader;
import com.dalnono.elnero.util.ElneroUrl;

import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.LicenseServer;

/** The licence requests against the licence server stand-in at the configured address, which refuses all. */
public class LicenseServerRefusalTest {

    private static LicenseServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Gives the run a user directory of its own when none is set.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Listens on the port of the configured activation address, so the client's requests reach
        // it without any change to the client.
        server = new LicenseServer(new URL(ElneroUrl.getCurrent().getLicenseActivate()).getPort());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once all tests are done, which frees the port.
        server.stop();
    }

    @Test
    public void refusalsAreNotTakenAsLicencesOrNetworkFailures() throws Exception {
        // activation: refused by the server, not a communication error, and no licence comes back
        try {
            // The key is never valid here; the server refuses every request.
            LicenseRestClient.activateLicense("ABCD-EFGH");
            fail("the licence server refused the activation");
        } catch (LicensingException ex) {
            assertFalse(ex.isCommunicationError());
        }
        // the held licence is never confirmed as the one on the server
        assertTrue(LicenseRestClient.checkLicenseChanged("ABCD-EFGH", "hash"));
        // no licence agreement is handed out
        assertFalse(new EulaDownloader().downloadLatest().isPresent());
    }
}
