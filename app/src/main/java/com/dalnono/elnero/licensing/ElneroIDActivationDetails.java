/*
 * Builds a one-line activation description for logging from the current activation and the default
 * cloud auth, falling back to null when none is available.
 */
package com.dalnono.elnero.licensing;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.serialize.ActivationManager;

import java.util.Optional;

public final class ElneroIDActivationDetails {
    private static final ElneroIDActivationDetails INSTANCE;

    static {
        INSTANCE = new ElneroIDActivationDetails();
    }

    private ElneroIDActivationDetails() {
    }

    public static ElneroIDActivationDetails getInstance() {
        return INSTANCE;
    }

    /**
     * Callers must handle null, which covers both a missing activation and a failed lookup.
     */
    public String getStandardLogMessage() {
        try {
            final Optional<JsonLicenseResponse> lic = ActivationManager.getInstance().getActivation();
            if (lic.isPresent()) {
                return ActivationManager.describeActivation(lic.get(), CloudAuth.getDefault());
            }
            return null;
        }
        catch (Exception ex) {
            // Any exception from the lookup or the description is swallowed here rather than
            // passed to the caller.
            return null;
        }
    }
}
