/*
 * Builds a LicenseMode snapshot for a commercial license or an Elnero ID activation, either
 * offline from the stored data or after asking the licensing service whether the local copy still
 * matches. When the server reports a change, the checker reactivates, keeps the current
 * activation, or clears it, and then queues a LicenseManager change event on the Swing thread so
 * the UI refreshes. An empty Optional means no snapshot was made. Authorization errors met during
 * Elnero ID checks feed the AuthGracePeriod denied-check counter through isCommunicationFailure.
 */
package com.dalnono.elnero.licensing.mode;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.ActivationException;
import com.dalnono.elnero.licensing.CommercialLicense;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.LicensingException;
import com.dalnono.elnero.licensing.free.CeLoginUpdater;
import com.dalnono.elnero.licensing.json.rest.JsonLicenseRestRequests;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.rest.LicenseRestClient;
import com.dalnono.elnero.licensing.serialize.ActivationManager;
import com.dalnono.elnero.licensing.serialize.LicenseLoader;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.keycloak.representations.AccessToken;

public class LicenseModeChecker {
    private static final Logger LOGGER = Logger.getLogger(LicenseModeChecker.class.getName());

    public static Optional<LicenseMode> checkLicense(long time, CommercialLicense license, boolean checkOnline) throws Exception {
        LicenseMode licenseMode = null;
        if (license != null) {
            if (!checkOnline) {
                // An offline check passes serverReached as true, so the snapshot's isOnline
                // reports true.
                licenseMode = LicenseMode.ofLicense(time, license, true);
                LOGGER.log(Level.FINE, "Offline license check: {0}", licenseMode.describe());
            } else {
                // isSame starts as true, so a failed server call keeps the local license, with
                // serverReached false so that the snapshot reports offline.
                boolean isSame = true;
                boolean serverReached = false;
                String licenseKey = license.getLicenseKey();
                try {
                    // checkLicenseChanged answers whether the license changed, hence the negation.
                    isSame = !LicenseRestClient.checkLicenseChanged(licenseKey, license.getHash());
                    serverReached = true;
                } catch (Exception ex) {
                    NormalException.logStackTrace(ex);
                }
                if (isSame) {
                    licenseMode = LicenseMode.ofLicense(time, license, serverReached);
                    LOGGER.log(Level.FINE, "License same as on server: {0}", licenseMode.describe());
                } else {
                    String msg = "License NOT same as on server, reactivating...";
                    LOGGER.log(Level.FINE, msg);
                    LicenseLoader.logMessage(msg);
                    Optional licenseOpt = null;
                    try {
                        // Only LicensingException is caught; any other exception from activation
                        // propagates out of checkLicense.
                        licenseOpt = LicenseActivator.activateLicenseKey(licenseKey);
                    } catch (LicensingException ex) {
                        LOGGER.log(Level.WARNING, "Failed to re-activate license after it changed on the server: {0}", ex.getMessage());
                    }
                    // licenseOpt stays null when activation threw, leaving licenseMode null and
                    // the result empty; serverReached is true here because the server was reached
                    // to detect the change.
                    if (null != licenseOpt  && licenseOpt.isPresent()) {
                        licenseMode = LicenseMode.ofLicense(time, (CommercialLicense)licenseOpt.get(), serverReached);
                    }
                    // let UI know in any case
                    SwingUtilities.invokeLater(() -> LicenseManager.getInstance().fireChange());
                }
            }
        }
        return Optional.ofNullable(licenseMode);
    }

    public static Optional<LicenseMode> checkElneroIdLicense(long time, JsonLicenseResponse license, boolean checkOnline,
            boolean elneroIdOffline) throws Exception {
        LicenseMode licenseMode = null;
        if (license != null) {
            // An offline ElneroID activation is never checked against the server; serverReached
            // is passed as true.
            if (!checkOnline || elneroIdOffline) {
                licenseMode = LicenseMode.ofElneroId(time, license, true, elneroIdOffline);
                LOGGER.log(Level.FINE, "Offline elnero ID license check: {0}", licenseMode.describe());
            } else {
                boolean isSameAccordingToServer = true;
                boolean isSameInfoAndCapabilities = true;
                boolean serverReached = false;
                // When CloudAuth is not authorized, no check runs and licenseMode stays null, so
                // the result is empty even though a license was given.
                if (CloudAuth.getDefault().isAuthorized()) {
                    LOGGER.fine("Checking activation is same on server");
                    String msg = "License NOT same as on server, reactivating...";
                    try {
                        String activationId = license.getActivationId();
                        JsonLicenseResponse licenseResponse = JsonLicenseRestRequests.isSameWithElneroID(activationId);
                        isSameAccordingToServer = licenseResponse.getActivationId().equalsIgnoreCase(activationId);
                        if (isSameAccordingToServer) {
                            LOGGER.log(Level.FINE, "Activation is the same on server: {0}", activationId);
                        } else {
                            LOGGER.log(Level.WARNING, "Activation is NOT same - on this machine : {0}, on server: {1}",
                                    new Object[]{activationId, licenseResponse.getActivationId()});
                        }
                        // Runs whatever the activation-id result; when details differ, the
                        // server's response replaces license and is used for the snapshot built
                        // below.
                        isSameInfoAndCapabilities = license.equalInfoAndCapabilities(licenseResponse);
                        if (!isSameInfoAndCapabilities) {
                            //replace with current
                            license = licenseResponse;
                        }
                        
                        serverReached = true;
                    } catch (ActivationException ex) {
                        // Communication failures leave isSameAccordingToServer true, so the stored
                        // activation is kept with serverReached false; other activation errors
                        // force reactivation and build the reason in msg.
                        if (!isCommunicationFailure(ex)) {
                            isSameAccordingToServer = false;
                            String message = ex.getDisplayMessage();
                            if (StringUtilities.isNullOrEmpty(message)) {
                                message = ex.getMessage();
                                if (StringUtilities.isNullOrEmpty(message)) {
                                    message = "Error checking Elnero ID activation, reactivating...";
                                } else {
                                    message += ", reactivating...";
                                }
                            } else {
                                // Example: display message "Seat revoked" becomes "Seat revoked.
                                // Reactivating..."; with no display message, a message "Denied"
                                // becomes "Denied, reactivating...".
                                if (!message.trim().endsWith(".")) {
                                    message += ".";
                                }
                                message += " Reactivating...";
                            }
                            msg = message;
                        }
                        LOGGER.log(Level.WARNING, "Error checking Elnero ID activation: {0}", ex.getMessage());
                        NormalException.logStackTrace(ex);
                    } catch (Exception ex) {
                        // Other failures keep the flags as they were set before the failure, with
                        // serverReached still false.
                        NormalException.logStackTrace(ex);
                    }
                    // serverReached is false here when the check failed to reach the service.
                    if (isSameAccordingToServer) {
                        licenseMode = LicenseMode.ofElneroId(time, license, serverReached, elneroIdOffline);
                        if (isSameInfoAndCapabilities) {
                            LOGGER.log(Level.FINE, "License same as on server: {0}", licenseMode.describe());
                        } else {
                            LOGGER.log(Level.FINE, "License same as on server, but details changed: {0}", licenseMode.describe());
                            SwingUtilities.invokeLater(() -> LicenseManager.getInstance().fireChange());
                        }
                    } else {
                        LOGGER.log(Level.FINE, msg);
                        Optional licenseOpt = null;
                        ActivationException activationFailure = null;
                        try {
                            // activateWithElneroId never returns empty, so licenseOpt is null only
                            // after an ActivationException; other exceptions propagate out of this
                            // method.
                            licenseOpt = LicenseActivator.activateWithElneroId();
                        } catch (ActivationException ex) {
                            activationFailure = ex;
                            LOGGER.log(Level.WARNING, "Failed to re-activate license after it changed on the server: {0}", ex.getMessage());
                        }
                        if (null != licenseOpt && licenseOpt.isPresent()) {
                            licenseMode = LicenseMode.ofElneroId(time, (JsonLicenseResponse) licenseOpt.get(), serverReached, elneroIdOffline);
                        } else if (activationFailure != null && isCommunicationFailure(activationFailure)) {
                            LOGGER.log(Level.WARNING, "Keeping the current activation: re-activation did not reach the licensing service");
                            licenseMode = LicenseMode.ofElneroId(time, license, serverReached, elneroIdOffline);
                        } else {
                            // Any other failure clears the activation with msg as the reason, and
                            // the result is empty.
                            ActivationManager.getInstance().clearActivation(msg);
                        }
                        // let UI know in any case
                        SwingUtilities.invokeLater(() -> {
                            LicenseManager.getInstance().fireChange();
                            //reload user info
                            try {
                                // Runs on the Swing thread after fireChange; a failure to read the
                                // token or update user info is only logged.
                                AccessToken accessToken = CloudAuth.getDefault().getAccessToken();
                                CeLoginUpdater.getInstance().updateFromToken(accessToken);
                            } catch (Exception ex1) {
                                LOGGER.log(Level.WARNING, "Failed to update display user info after re-activation: {0}", ex1.getMessage());
                            }
                        });
                    }
                }
            }
        }
        return Optional.ofNullable(licenseMode);
    }


    /**
     * Returns true only for communication errors. An authorization error counts one denied check
     * but still returns false, so the caller reactivates or clears the activation.
     */
    private static boolean isCommunicationFailure(ActivationException ex) {
        if (ex.isCommunicationError()) {
            return true;
        }
        if (ex.isAuthError()) {
            // counts the denied check; its result does not change the outcome
            AuthGracePeriod.checkGracePeriod();
        }
        return false;
    }
}
