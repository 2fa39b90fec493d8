/*
 * Loads the application's link and service settings once from a classpath properties file beside
 * this class, and exposes each one as a string getter. getCurrent builds and caches a single
 * instance on its first call through loadElneroUrl. loadElneroUrl picks the Dev, QA or Staging
 * file only when the matching static flag is set on a dev build; otherwise it reads the default
 * file. Any key missing from the file becomes an empty string, and so does every key when reading
 * fails with an IOException. All fields are final, so the cached instance never changes, and flag
 * changes made after it is built have no effect.
 */
package com.dalnono.elnero.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Holds all Elnero URL values.
 * 
 */
public class ElneroUrl {

    // Flag for forcing local env to Dev env
    public static boolean ELNERO_ID_LICENSE_DEV_ENV_TESTING = false;
    // Flag for forcing local env to QA env
    public static boolean ELNERO_ID_LICENSE_QA_ENV_TESTING = false;
    // Flag for forcing local env to Staging env
    public static boolean ELNERO_ID_LICENSE_Staging_ENV_TESTING = false;
    
    
    /**
     * Used only in loadElneroUrl to record read failures: FINE for a missing file, WARNING for
     * other I/O errors.
     */
    private static final Logger LOG = Logger.getLogger(ElneroUrl.class.getName());
    /**
     * Cached instance. It stays null until the first getCurrent call and is read and written only
     * under the class lock that getCurrent holds.
     */
    private static ElneroUrl CURRENT = null;
    
    /**
     * Filled from elnero.goto.eula, elnero.goto.privacy.policy, elnero.news.splash and
     * elnero.error.report, in that order. Each field below is filled from exactly one property key
     * in loadElneroUrl.
     */
    private final String gotoEula;
    private final String gotoPrivacyPolicy;
    private final String newsSplash;
    private final String errorReport;
    /**
     * Filled from elnero.goto.offline.activation and the elneroId offline activation, profile and
     * configure encryption keys.
     */
    private final String gotoOfflineActivation;
    private final String gotoElneroIDOfflineActivation;
    private final String gotoElneroIDProfile;
    private final String gotoElneroIDConfigureEncryption;
    /**
     * Filled from elnero.goto.transform.hub.info and elnero.goto.ctas.user.guide.
     */
    private final String gotoTransformHubInfo;
    private final String gotoCtasUserGuide;
    /**
     * Filled from the elnero.goto about, bugs, blog, mailinglist, techsupport, userguide, academy
     * and ce.register keys.
     */
    private final String gotoAbout;
    private final String gotoBugs;
    private final String gotoBlog;
    private final String gotoMailinglist;
    private final String gotoTechSupport;
    private final String gotoUserGuide;
    private final String gotoAcademy;
    private final String gotoCeRegister;
    /**
     * Filled from elnero.notifications and the three elnero.hub keys: install, uninstall and
     * elneroId.event.
     */
    private final String notifications;
    private final String hubInstall;
    private final String hubUninstall;
    private final String hubElneroIdEvent;
    
    /**
     * Filled from elnero.license.activate and elnero.license.same.
     */
    private final String licenseActivate;
    private final String licenseSame;
    
    /**
     * Filled from elnero.license.hub.
     */
    private final String licenseHub;
    
    /**
     * Filled from elnero.license.hubjson, elnero.license.hubfilterjson, elnero.license.eula and
     * elnero.license.eulaperist, respectively.
     */
    private final String licenseHubJson;
    private final String licenseHubFilterJson;
    private final String licenseEula;
    private final String licenseEulaPersist;
    
    /**
     * Filled from elnero.license.elneroId.activate and elnero.license.elneroId.same.
     */
    private final String licenseElneroIdActivate;
    private final String licenseElneroIdSame;

    /**
     * Filled from elnero.gateway.base.
     */
    private final String gatewayBase;
    
    /**
     * Filled from the elnero.goto products, purchase, upgrade and renew keys.
     */
    private final String gotoProducts;
    private final String gotoPurchase;    
    private final String gotoUpgrade;
    private final String gotoRenew;

    /**
     * Filled from elnero.comms.public.fallback.
     */
    private final String commsPublicFallback;
    
    /**
     * Filled from elnero.cloud.sync, its .us and .eu variants, and elnero.cloud.schema.version.
     * The schema version is kept as text and is not parsed.
     */
    private final String cloudSync;
    private final String cloudSyncUS;
    private final String cloudSyncEU;
    private final String cloudSchemaVersion;

    /**
     * Filled from elnero.goto.app, the three elnero.goto.vault keys (ui, cases, cases.text) and
     * elnero.goto.browser.graph.prefix.
     */
    private final String gotoApp;
    private final String gotoVaultUi;
    private final String gotoVaultCases;
    private final String gotoVaultCasesText;
    private final String gotoBrowserGraphPrefix;

    /**
     * Filled from elnero.auth.issuer.prefix, elnero.auth.realm and elnero.auth.clientid.
     */
    private final String authIssuerPrefix;
    private final String authRealm;
    private final String authClientId;

    /**
     * Filled from the five elnero.goto.onboarding.tour keys: first_graph, entity_selection,
     * graph_navigation, transform_menu and transform_running.
     */
    private final String gotoOnboardingFirstGraph;
    private final String gotoOnboardingEntitySelection;
    private final String gotoOnboardingGraphNavigation;
    private final String gotoOnboardingTransformMenu;
    private final String gotoOnboardingTransformRunning;
    
    /**
     * Each argument is stored as given, with no null or format checks; loadElneroUrl passes ""
     * for any missing key.
     */
    public ElneroUrl(
            String gotoEula, 
            String gotoPrivacyPolicy, 
            String newsSplash, 
            String errorReport,
            String gotoOfflineActivation,
            String gotoElneroIDOfflineActivation,
            String gotoElneroIDProfile,
            String gotoElneroIDConfigureEncryption,
            String gotoTransformHubInfo,
            String gotoCtasUserGuide,
            String gotoAbout,
            String gotoBugs,
            String gotoBlog,
            String gotoMailinglist,
            String gotoTechSupport,
            String gotoUserGuide,
            String gotoAcademy,
            String gotoCeRegister,
            String notifications, 
            String hubInstall,
            String hubUninstall,
            String hubElneroIdEvent, 
            String licenseActivate, 
            String licenseSame, 
            String licenseHub, 
            String licenseHubJson,
            String licenseHubFilterJson,
            String licenseEula,
            String licenseEulaPersist,
            String licenseElneroIdActivate, 
            String licenseElneroIdSame,  
            String gatewayBase, 
            String gotoProducts,
            String gotoPurchase,
            String gotoUpgrade,
            String gotoRenew,
            String commsPublicFallback,
            String cloudSync,
            String cloudSyncUS,
            String cloudSyncEU,
            String cloudSchemaVersion,
            String gotoApp,
            String gotoVaultUi,
            String gotoVaultCases,
            String gotoVaultCasesText,
            String gotoBrowserGraphPrefix,
            String authIssuerPrefix,
            String authRealm,
            String authClientId,
            String gotoOnboardingFirstGraph,
            String gotoOnboardingEntitySelection,
            String gotoOnboardingGraphNavigation,
            String gotoOnboardingTransformMenu,
            String gotoOnboardingTransformRunning) 
    {
        // Each parameter is copied into the field of the same name. Because every argument is a
        // plain String, a swapped pair in loadElneroUrl's call would still compile and would
        // silently mix up two links, so both lists must keep the same order.
        this.gotoEula = gotoEula;
        this.gotoPrivacyPolicy = gotoPrivacyPolicy;
        this.newsSplash = newsSplash;
        this.errorReport = errorReport;
        this.gotoOfflineActivation = gotoOfflineActivation;
        this.gotoElneroIDOfflineActivation = gotoElneroIDOfflineActivation;
        this.gotoElneroIDProfile = gotoElneroIDProfile;
        this.gotoElneroIDConfigureEncryption = gotoElneroIDConfigureEncryption;
        this.gotoTransformHubInfo = gotoTransformHubInfo;
        this.gotoCtasUserGuide = gotoCtasUserGuide;
        this.gotoAbout = gotoAbout;
        this.gotoBugs = gotoBugs;
        this.gotoBlog = gotoBlog;
        this.gotoMailinglist = gotoMailinglist;
        this.gotoTechSupport = gotoTechSupport;
        this.gotoUserGuide = gotoUserGuide;
        this.gotoAcademy = gotoAcademy;
        this.gotoCeRegister = gotoCeRegister;
        this.notifications = notifications;
        this.hubInstall = hubInstall;
        this.hubUninstall = hubUninstall;
        this.hubElneroIdEvent = hubElneroIdEvent;
        this.licenseActivate = licenseActivate;
        this.licenseSame = licenseSame;
        this.licenseHub = licenseHub;
        this.licenseHubJson = licenseHubJson;
        this.licenseHubFilterJson = licenseHubFilterJson;
        this.licenseEula = licenseEula;
        this.licenseEulaPersist = licenseEulaPersist;
        this.licenseElneroIdActivate = licenseElneroIdActivate;
        this.licenseElneroIdSame = licenseElneroIdSame;
        this.gatewayBase = gatewayBase;
        this.gotoProducts = gotoProducts;
        this.gotoPurchase = gotoPurchase;
        this.gotoUpgrade = gotoUpgrade;
        this.gotoRenew = gotoRenew;
        this.commsPublicFallback = commsPublicFallback;
        this.cloudSync = cloudSync;
        this.cloudSyncUS = cloudSyncUS;
        this.cloudSyncEU = cloudSyncEU;
        this.cloudSchemaVersion = cloudSchemaVersion;

        this.gotoApp = gotoApp;
        this.gotoVaultUi = gotoVaultUi;
        this.gotoVaultCases = gotoVaultCases;
        this.gotoVaultCasesText = gotoVaultCasesText;
        this.gotoBrowserGraphPrefix = gotoBrowserGraphPrefix;

        this.authIssuerPrefix = authIssuerPrefix;
        this.authRealm = authRealm;
        this.authClientId = authClientId;

        this.gotoOnboardingFirstGraph = gotoOnboardingFirstGraph;
        this.gotoOnboardingEntitySelection = gotoOnboardingEntitySelection;
        this.gotoOnboardingGraphNavigation = gotoOnboardingGraphNavigation;
        this.gotoOnboardingTransformMenu = gotoOnboardingTransformMenu;
        this.gotoOnboardingTransformRunning = gotoOnboardingTransformRunning;
    }

    /**
     * The first call reads the properties file, and every later call returns that same object.
     * Because the method is synchronized on the class, two threads calling at once cannot both
     * load. The testing flags must be set before this first call to have any effect.
     */
    public static synchronized ElneroUrl getCurrent() {
        if (CURRENT == null) {
            CURRENT = loadElneroUrl(); 
        }
        return CURRENT;
    }
    
    /**
     * Each getter returns its final field as set in the constructor, with no lookup or default of
     * its own. For the instance from getCurrent, an absent key yields "" rather than null, so an
     * isEmpty check, not a null check, detects an unset value.
     */
    public String getGotoEula() {
        return gotoEula;
    }

    public String getGotoPrivacyPolicy() {
        return gotoPrivacyPolicy;
    }
    
    public String getNewsSplash() {
        return newsSplash;
    }

    public String getErrorReport() {
        return errorReport;
    }
    
    public String getGotoOfflineActivation() {
        return gotoOfflineActivation;
    }
    
    public String getGotoElneroIDOfflineActivation() {
        return gotoElneroIDOfflineActivation;
    }
    
    
    /**
     * @return the gotoElneroIDProfile
     */
    public String getGotoElneroIDProfile() {
        return gotoElneroIDProfile;
    }
    
    public String getGotoElneroIDConfigureEncryption() {
        return gotoElneroIDConfigureEncryption;
    }
    
    /**
     * Like every getter here, this returns the file's text unchanged, with no trimming or URL
     * validation.
     */
    public String getGotoTransformHubInfo() {
        return gotoTransformHubInfo;
    }
    
    public String getGotoCtasUserGuide() {
        return gotoCtasUserGuide;
    }
    
    public String getGotoAbout() {
        return gotoAbout;
    }
    
    public String getGotoBugs() {
        return gotoBugs;
    }

    public String getGotoBlog() {
        return gotoBlog;
    }

    public String getGotoMailinglist() {
        return gotoMailinglist;
    }

    public String getGotoTechSupport() {
        return gotoTechSupport;
    }

    public String getGotoUserGuide() {
        return gotoUserGuide;
    }

    public String getGotoAcademy() {
        return gotoAcademy;
    }

    public String getGotoCeRegister() {
        return gotoCeRegister;
    }

    /**
     * The notification and hub values follow the same rule: raw text, or "" when the key is
     * absent.
     */
    public String getNotifications() {
        return notifications;
    }

    public String getHubInstall() {
        return hubInstall;
    }

    public String getHubUninstall() {
        return hubUninstall;
    }

    public String getHubElneroIdEvent() {
        return hubElneroIdEvent;
    }

    /**
     * @return the licenseActivate
     */
    public String getLicenseActivate() {
        return licenseActivate;
    }

    /**
     * @return the licenseSame
     */
    public String getLicenseSame() {
        return licenseSame;
    }

    /**
     * @return the licenseHub
     */
    public String getLicenseHub() {
        return licenseHub;
    }

    /**
     * @return the licenseHubJson
     */
    public String getLicenseHubJson() {
        return licenseHubJson;
    }

    /**
     * @return the licenseHubFilterJson
     */
    public String getLicenseHubFilterJson() {
        return licenseHubFilterJson;
    }
    
    /**
     * @return the licenseEula
     */
    public String getLicenseEula() {
        return licenseEula;
    }

    public String getLicenseEulaPersist() {
        return licenseEulaPersist;
    }

    public String getLicenseElneroIdActivate() {
        return licenseElneroIdActivate;
    }

    public String getLicenseElneroIdSame() {
        return licenseElneroIdSame;
    }

    /**
     * Returned exactly as written in the file; no trailing slash is added or removed here.
     */
    public String getGatewayBase() {
        return gatewayBase;
    }
    
    public String getGotoProducts() {
        return gotoProducts;
    }
    
    public String getGotoPurchase() {
        return gotoPurchase;
    }

    public String getGotoUpgrade() {
        return gotoUpgrade;
    }
    
    public String getGotoRenew() {
        return gotoRenew;
    }

    public String getCommsPublicFallback() {
        return commsPublicFallback;
    }
    
    /**
     * getCloudSync, getCloudSyncUS and getCloudSyncEU read three independent keys. An empty
     * regional value does not fall back to the general one.
     */
    public String getCloudSync() {
        return cloudSync;
    }

    public String getCloudSyncUS() {
        return cloudSyncUS;
    }
    
    public String getCloudSyncEU() {
        return cloudSyncEU;
    }
    
    /**
     * Returned as text, so a caller that needs a number has to parse it and handle "" for a
     * missing key.
     */
    public String getCloudSchemaVersion() {
        return cloudSchemaVersion;
    }

    public String getGotoApp() {
        return this.gotoApp;
    }

    /**
     * The three vault getters each return one key's text; none is derived from getGotoApp.
     */
    public String getGotoVaultUi() {
        return this.gotoVaultUi;
    }

    public String getGotoVaultCases() {
        return this.gotoVaultCases;
    }

    public String getGotoVaultCasesText() {
        return this.gotoVaultCasesText;
    }

    public String getGotoBrowserGraphPrefix() {
        return this.gotoBrowserGraphPrefix;
    }

    /**
     * getAuthIssuerPrefix, getAuthRealm and getAuthClientId each return one key's text unchanged;
     * none is combined with the others here.
     */
    public String getAuthIssuerPrefix() {
        return this.authIssuerPrefix;
    }

    public String getAuthRealm() {
        return this.authRealm;
    }

    public String getAuthClientId() {
        return this.authClientId;
    }

    /**
     * Each onboarding getter returns its own tour key, and an empty string means that key was
     * absent from the file.
     */
    public String getGotoOnboardingFirstGraph() {
        return this.gotoOnboardingFirstGraph;
    }

    public String getGotoOnboardingEntitySelection() {
        return this.gotoOnboardingEntitySelection;
    }

    public String getGotoOnboardingGraphNavigation() {
        return this.gotoOnboardingGraphNavigation;
    }

    public String getGotoOnboardingTransformMenu() {
        return this.gotoOnboardingTransformMenu;
    }

    public String getGotoOnboardingTransformRunning() {
        return this.gotoOnboardingTransformRunning;
    }
    
    /**
     * Builds a fresh instance from one properties resource. Only getCurrent calls it, so it runs
     * on the first getCurrent call, and again only if an earlier call threw before CURRENT was
     * set.
     */
    private static ElneroUrl loadElneroUrl() {
        // Starts empty. When loading fails, the "" defaults of getProperty stand in for every key
        // it lacks.
        final Properties props = new Properties();
        try {
            // The resource is picked in order Dev, QA, Staging, then the default, so when several
            // testing flags are set the first one wins. Each override also needs a dev build; on
            // any other build the flags are ignored and ElneroUrl.properties is read.
            try (InputStream is = ElneroUrl.class.getResourceAsStream(ELNERO_ID_LICENSE_DEV_ENV_TESTING && Version.getCurrent().isDevBuild()?"ElneroUrlDev.properties":ELNERO_ID_LICENSE_QA_ENV_TESTING && Version.getCurrent().isDevBuild()?"ElneroUrlQA.properties":ELNERO_ID_LICENSE_Staging_ENV_TESTING && Version.getCurrent().isDevBuild()?"ElneroUrlStaging.properties":"ElneroUrl.properties")) {
                // The resource name has no leading slash, so getResourceAsStream resolves it
                // relative to this class's package, com/dalnono/elnero/util. The
                // try-with-resources closes the stream even if load throws.
                props.load(is);
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so this catch must stay before
            // the next one or the class will not compile. It logs at FINE, also reports through
            // the platform's Exceptions handler, and loading then carries on with the empty
            // property set.
            LOG.log(Level.FINE, "Cannot open ElneroUrl propertie file", ex);
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            // Any other read error is logged at WARNING and reported the same way. Neither catch
            // rethrows, so a failed read still yields an instance, with every value "".
            LOG.log(Level.WARNING, "Error opening ElneroUrl properties file", ex);
            Exceptions.printStackTrace(ex);
        }
        
        // Each key is looked up with "" as its default, so a missing key never gives null. The 54
        // arguments are positional and must stay in the constructor's parameter order.
        return new ElneroUrl(
                props.getProperty("elnero.goto.eula", ""), 
                props.getProperty("elnero.goto.privacy.policy", ""), 
                props.getProperty("elnero.news.splash", ""), 
                props.getProperty("elnero.error.report", ""), 
                props.getProperty("elnero.goto.offline.activation", ""),
                props.getProperty("elnero.goto.elneroId.offline.activation", ""),
                props.getProperty("elnero.goto.elneroId.profile", ""), 
                props.getProperty("elnero.goto.elneroId.configure.encryption",""), 
                props.getProperty("elnero.goto.transform.hub.info", ""), 
                props.getProperty("elnero.goto.ctas.user.guide", ""), 
                props.getProperty("elnero.goto.about", ""), 
                props.getProperty("elnero.goto.bugs", ""), 
                props.getProperty("elnero.goto.blog", ""), 
                props.getProperty("elnero.goto.mailinglist", ""), 
                props.getProperty("elnero.goto.techsupport", ""), 
                props.getProperty("elnero.goto.userguide", ""), 
                props.getProperty("elnero.goto.academy", ""), 
                props.getProperty("elnero.goto.ce.register", ""), 
                props.getProperty("elnero.notifications", ""), 
                props.getProperty("elnero.hub.install", ""), 
                props.getProperty("elnero.hub.uninstall", ""), 
                props.getProperty("elnero.hub.elneroId.event", ""),
                props.getProperty("elnero.license.activate", ""), 
                props.getProperty("elnero.license.same", ""), 
                props.getProperty("elnero.license.hub", ""), 
                props.getProperty("elnero.license.hubjson", ""),
                props.getProperty("elnero.license.hubfilterjson", ""), 
                props.getProperty("elnero.license.eula", ""), 
                props.getProperty("elnero.license.eulaperist", ""), 
                props.getProperty("elnero.license.elneroId.activate", ""), 
                props.getProperty("elnero.license.elneroId.same", ""),  
                props.getProperty("elnero.gateway.base", ""), 
                props.getProperty("elnero.goto.products",""),
                props.getProperty("elnero.goto.purchase",""),
                props.getProperty("elnero.goto.upgrade",""),
                props.getProperty("elnero.goto.renew",""),
                props.getProperty("elnero.comms.public.fallback",""),
                props.getProperty("elnero.cloud.sync",""),
                props.getProperty("elnero.cloud.sync.us",""),
                props.getProperty("elnero.cloud.sync.eu",""),
                props.getProperty("elnero.cloud.schema.version",""),
                props.getProperty("elnero.goto.app",""),
                props.getProperty("elnero.goto.vault.ui",""),
                props.getProperty("elnero.goto.vault.cases",""),
                props.getProperty("elnero.goto.vault.cases.text",""),
                props.getProperty("elnero.goto.browser.graph.prefix",""),
                props.getProperty("elnero.auth.issuer.prefix",""),
                props.getProperty("elnero.auth.realm",""),
                props.getProperty("elnero.auth.clientid",""),
                props.getProperty("elnero.goto.onboarding.tour.first_graph",""),
                props.getProperty("elnero.goto.onboarding.tour.entity_selection",""),
                props.getProperty("elnero.goto.onboarding.tour.graph_navigation",""),
                props.getProperty("elnero.goto.onboarding.tour.transform_menu",""),
                props.getProperty("elnero.goto.onboarding.tour.transform_running",""));
    }
    
    
}
