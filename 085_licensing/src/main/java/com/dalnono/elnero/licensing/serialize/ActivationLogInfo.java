/*
 * Builds a one-line summary of the current activation for logging. It formats the singleton's
 * parsed activation with the default cloud session, and returns null when no activation is held or
 * any step throws.
 */
package com.dalnono.elnero.licensing.serialize;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.ElneroIdActivationInfo;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;

import java.util.Optional;

public class ActivationLogInfo implements ElneroIdActivationInfo {
    @Override
    public String getStandardLogMessage() {
        try {
            // On first use, getInstance reads and verifies the stored activation file if one
            // exists.
            Optional<JsonLicenseResponse> activationOpt = ActivationManager.getInstance().getActivation();
            if (!activationOpt.isPresent()) {
                return null;
            }
            JsonLicenseResponse activation = activationOpt.get();

            return ActivationManager.describeActivation(activation, CloudAuth.getDefault());
        } catch (Exception ex) { // any failure yields no log message
            return null;
        }
    }
}
