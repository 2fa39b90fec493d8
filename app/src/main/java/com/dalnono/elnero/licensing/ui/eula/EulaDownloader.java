package com.dalnono.elnero.licensing.ui.eula;

import com.dalnono.elnero.licensing.rest.LicenseRestClient;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fetches the current License Agreement from the licence server.
 */
public class EulaDownloader {
    private static final Logger LOGGER = Logger.getLogger(EulaDownloader.class.getName());

    /**
     * Asks the server for its latest EULA (no version given). Empty when the server sends none or
     * cannot be reached; the failure is only logged, so callers go on without a EULA.
     */
    public Optional<EulaAgreement> downloadLatest() {
        try {
            // A null version asks for the latest agreement; a null reply becomes empty.
            return Optional.ofNullable(LicenseRestClient.acceptEula(null));
        } catch (Exception ex) {
            // Only the message is logged, not the stack trace.
            LOGGER.log(Level.WARNING, "Could not download the License Agreement: {0}", ex.getMessage());
            return Optional.empty();
        }
    }
}
