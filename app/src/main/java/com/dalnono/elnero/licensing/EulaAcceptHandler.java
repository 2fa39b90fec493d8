/*
 * Records acceptance of a EULA. It marks the agreement accepted and saves it locally on the
 * calling thread, then reports it to the server from a background daemon thread.
 */
package com.dalnono.elnero.licensing;

import com.dalnono.elnero.licensing.rest.LicenseRestClient;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.serialize.EulaStorage;
import com.dalnono.elnero.util.NormalException;

/**
 * When a Eula Agreement is accepted, store it to disk and inform the
 * Gateway
 *
 */
public class EulaAcceptHandler {

    public static void eulaAccepted(EulaAgreement eula) {
        if (eula == null) {
            return;
        }
        // The flag is set before saving so that the stored copy records acceptance.
        eula.setAccepted(true);

        EulaStorage.saveEula(eula);

        // Resolved on the calling thread before the worker starts; it may be null when no key is
        // available.
        final String apiKey = ApiKeyProvider.get().orElse(null);

        final Thread thread = new Thread(() -> {
            try {
                LicenseRestClient.persistEulaAcceptance(apiKey, eula);
            } catch (Exception ex) {
                NormalException.logStackTrace(ex);
            }
        }, "EULA Accept");
        // A daemon thread, so a pending call does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();

    }

}
