package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.util.MachineIDProvider;

/**
 * How a transform server authenticates the client.
 */
public enum TransformServerAuthentication {
    /**
     * get matches these constant names, so renaming one makes stored names for it read as None.
     */
    None, License, MAC;

    public String getTypeName() {
        return name();
    }

    /**
     * The key sent to a server that authenticates this way: the licence key (null without a
     * licence), this machine's id, or none.
     */
    public String getToken(String url) {
        // The url is not used, so every server receives the same token.
        switch (this) {
            case License:
                return LicenseManager.getInstance().getLicenseKey();
            case MAC:
                return MachineIDProvider.getDefault().getUniqueID();
            default:
                return null;
        }
    }

    /**
     * Unknown or missing type names give None.
     */
    public static TransformServerAuthentication get(String typeName) {
        // Case is ignored, so "license" gives License.
        for (TransformServerAuthentication a : values()) {
            if (a.name().equalsIgnoreCase(typeName)) {
                return a;
            }
        }
        return None;
    }
}
