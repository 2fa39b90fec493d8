package com.dalnono.elnero.licensing;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.mode.LicenseModeChecker;
import com.dalnono.elnero.licensing.serialize.ActivationManager;
import com.dalnono.elnero.licensing.serialize.LicenseLoader;
import com.dalnono.elnero.util.NormalException;

import java.util.Optional;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

/**
 * Entry point to the licensing state: builds a LicenseMode snapshot from the licence file
 * (LicenseLoader) or the Elnero ID activation (ActivationManager), checked by LicenseModeChecker.
 * Without either the mode is unknown.
 */
public final class LicenseManager {

    private static LicenseManager instance;

    private final ChangeSupport changeSupport = new ChangeSupport(this);
    // The verified licence file, read once and again after each change; null = not read yet.
    private Optional<CommercialLicense> license;

    private LicenseManager() {
    }

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public static LicenseManager getDefault() {
        return getInstance();
    }

    /**
     * A new snapshot at the current time; online also asks the licence server (LicenseModeChecker).
     */
    public LicenseMode getLicenseMode(boolean online) {
        long time = System.currentTimeMillis();
        try {
            Optional<CommercialLicense> commercialLicense = getLicense();
            if (commercialLicense.isPresent()) {
                Optional<LicenseMode> mode = LicenseModeChecker.checkLicense(time, commercialLicense.get(), online);
                if (mode.isPresent()) {
                    return mode.get();
                }
            }
            Optional<JsonLicenseResponse> activation = ActivationManager.getInstance().getActivation();
            if (activation.isPresent()) {
                Optional<LicenseMode> mode = LicenseModeChecker.checkElneroIdLicense(time, activation.get(), online, false);
                if (mode.isPresent()) {
                    return mode.get();
                }
            }
        } catch (Exception ex) {
            NormalException.logStackTrace(ex);
        }
        return LicenseMode.ofUnknown(time);
    }

    public String getLicenseKey() {
        LicenseMode mode = getLicenseMode(false);
        return mode.hasLicense() ? mode.getLicense().getLicenseKey() : null;
    }

    /**
     * The branding sent with outgoing page addresses: the name of the current licence mode.
     */
    public String getBranding() {
        return getBranding(getLicenseMode(false));
    }

    /**
     * Null when the mode has no name (for example an expired licence), so no branding is sent.
     */
    public String getBranding(LicenseMode mode) {
        try {
            return mode.getModeName();
        } catch (IllegalStateException ex) {
            return null;
        }
    }

    /**
     * The login token that Elnero ID licence requests carry; null when not logged in.
     */
    public String getAccessToken() {
        CloudAuth cloudAuth = CloudAuth.getDefault();
        return cloudAuth != null && cloudAuth.isAuthorized() ? cloudAuth.getAccessTokenString() : null;
    }

    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
    }

    /**
     * The licensing changed: the licence file is read again and the listeners are told.
     */
    public void fireChange() {
        synchronized (this) {
            license = null;
        }
        changeSupport.fireChange();
    }

    /**
     * The capability monitor saw the licence change (for example after a purchase in the browser):
     * the licensing is read again and the listeners are told.
     */
    public void handleCapabilityChange() {
        fireChange();
    }

    private synchronized Optional<CommercialLicense> getLicense() {
        if (license == null) {
            license = LicenseLoader.loadLicense(false);
        }
        return license;
    }
}
