package com.dalnono.elnero.licensing;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.mode.LicenseModeChecker;
import com.dalnono.elnero.licensing.serialize.ActivationManager;
import com.dalnono.elnero.licensing.serialize.LicenseLoader;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.NormalException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Optional;
import java.util.prefs.Preferences;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.NbPreferences;

/**
 * Entry point to the licensing state: builds a LicenseMode snapshot from the licence file
 * (LicenseLoader) or the Elnero ID activation (ActivationManager), checked by LicenseModeChecker.
 * Without either, the product chosen in the licence wizard decides: the free product when it was
 * chosen (online only while signed in), else the mode is unknown.
 */
public final class LicenseManager {
    private static final String PREF_LICENSE_KEY = "elnero.license.key";
    private static final String PREF_LICENSED = "elnero.license.licensed";
    private static final String PREF_UNLICENSED = "elnero.license.unlicensed";
    private static final String PREF_FREE_ONLINE = "elnero.license.free.online";
    private static final String PREF_GATEWAY_ELNERO_ID = "elnero.license.gateway.elneroid";
    private static final String PREF_OFFLINE_ACTIVATION = "elnero.license.activation.offline";
    private static final String PREF_ACTIVATED = "elnero.license.activated";

    /**
     * Created on first use inside the synchronized getInstance.
     */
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
        // One time for every check, so the whole snapshot refers to the same moment.
        long time = System.currentTimeMillis();
        try {
            // The licence file comes first. A licence that the checker turns down (empty result)
            // falls through to the activation.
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
            // The free product was chosen in the wizard. It is online only when free online was
            // chosen and the user is signed in now.
            if (getPrefs().getBoolean(PREF_UNLICENSED, false)) {
                return LicenseMode.ofFreeOnline(time, getPrefs().getBoolean(PREF_FREE_ONLINE, false) && isSignedIn());
            }
        } catch (Exception ex) {
            NormalException.logStackTrace(ex);
        }
        return LicenseMode.ofUnknown(time);
    }

    /**
     * The licensing is in order: a product is chosen, and a licence or activation held is valid.
     * With showDialog the licence error displayer tells the user when it is not.
     */
    public boolean checkLicense(boolean online, boolean showDialog) {
        LicenseMode mode = getLicenseMode(online);
        // An unknown mode counts as invalid just like an expired one.
        boolean valid = !mode.isUnknown() && !mode.isExpired();
        if (!valid && showDialog) {
            LicenseErrorDisplayer.getDefault().show("No valid licence: " + mode.describe());
        }
        return valid;
    }

    /**
     * The licence key last entered in the licence wizard, kept whatever the mode.
     */
    public String getStoredLicenseKey(LicenseMode mode) {
        return getPrefs().get(PREF_LICENSE_KEY, null);
    }

    public void setLicenseKey(String licenseKey) {
        // A null key removes the stored one rather than storing null.
        if (licenseKey == null) {
            getPrefs().remove(PREF_LICENSE_KEY);
        } else {
            getPrefs().put(PREF_LICENSE_KEY, licenseKey);
        }
    }

    public void setLicensed(boolean licensed) {
        getPrefs().putBoolean(PREF_LICENSED, licensed);
    }

    public void setUnlicensed(boolean unlicensed) {
        getPrefs().putBoolean(PREF_UNLICENSED, unlicensed);
    }

    public void setFreeOnline(boolean freeOnline) {
        getPrefs().putBoolean(PREF_FREE_ONLINE, freeOnline);
    }

    public void setGatewayElneroId(boolean gatewayElneroId) {
        getPrefs().putBoolean(PREF_GATEWAY_ELNERO_ID, gatewayElneroId);
    }

    public void setOfflineActivation(boolean offlineActivation) {
        getPrefs().putBoolean(PREF_OFFLINE_ACTIVATION, offlineActivation);
    }

    public void setActivated(boolean activated) {
        getPrefs().putBoolean(PREF_ACTIVATED, activated);
    }

    /**
     * The product choice set above is applied: the licensing is read again and the listeners are
     * told. previousMode is the mode from before the choice.
     */
    public void setLicenseMode(LicenseMode previousMode) {
        fireChange();
    }

    /**
     * Signed in to the cloud; false where no sign-in service is installed.
     */
    private boolean isSignedIn() {
        try {
            // A RuntimeException from the sign-in service counts as signed out.
            return getAccessToken() != null;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static Preferences getPrefs() {
        return NbPreferences.forModule(LicenseManager.class);
    }

    public String getLicenseKey() {
        // Offline snapshot: the licence server is not asked.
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
        // CloudAuth.getDefault() may give null; that and an unauthorized login both give null.
        return cloudAuth != null && cloudAuth.isAuthorized() ? cloudAuth.getAccessTokenString() : null;
    }

    /**
     * The Elnero ID licence endpoint answers (with any status); false when it cannot be reached.
     */
    public static boolean isElneroIdReachable() {
        try {
            // Can block the calling thread for about 10 s: 5 s to connect plus 5 s to read.
            HttpURLConnection connection = (HttpURLConnection) new URL(ElneroUrl.getCurrent().getLicenseElneroIdSame()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("HEAD");
            // Any HTTP status, 404 or 500 included, counts as reachable; only an IOException means
            // not reachable.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException ex) {
            return false;
        }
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
        // Cleared under the lock that guards getLicense, so a load in progress finishes first, and
        // the next call reads the file again.
        synchronized (this) {
            license = null;
        }
        // Listeners run outside the lock and see the cleared cache.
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
            // An empty result is cached too, so a missing licence is not looked for again until
            // fireChange.
            license = LicenseLoader.loadLicense(false);
        }
        return license;
    }
}
