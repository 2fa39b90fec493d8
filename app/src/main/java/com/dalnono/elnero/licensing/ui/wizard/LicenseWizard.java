/*
 * Drives the license setup wizard, either as a segment inside a larger wizard through
 * createSegment or standalone through showOfflineWizard and showLoginWizard. Static state links
 * the two: _result holds the last product-selection choice and _showing marks a segment that is
 * open. A segment's initialize fills WizardDescriptor properties, taking them from the current
 * license mode when nothing was selected and from _result otherwise. It then lets its iterator
 * build the panels; if no panel is current, the segment is dropped. Finishing writes the chosen
 * flags back to LicenseManager and cancelling restores or resets them; both record that the wizard
 * has been shown and may reopen product selection when the mode is still unknown.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.LicenseCapability;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.manager.LicenseManagerController;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionResult;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.AbstractWizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.Image;
import java.util.prefs.Preferences;

import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;

public class LicenseWizard {
    /**
     * Preference key for the flag that finish and cancel set and hasShown reads, defaulting to
     * false.
     */
    private static final String PREF_SHOWN = "elnero.wizard.first-run.shown";
    /**
     * Last product-selection choice; createSegment, initialize and shouldInstallHubItem read it,
     * and only showWizard clears it.
     */
    private static ProductSelectionResult _result;
    /**
     * True from the start of a segment's initialize until it finishes, cancels or turns out to
     * have no current panel.
     */
    private static boolean _showing = false;
    
    /**
     * createSegment returns null until this has been called with a non-null result.
     */
    public static void setProductSelectionResult(ProductSelectionResult result){
        _result = result;
    }
    
    public static Image getDescriptionImage(){
        return ImageUtilities.loadImage(LicenseWizardConstants.KEY_ICON_48);
    }
    
    /**
     * Returns null when no result is set or when the license manager or product selection dialog
     * is open. Unlike showWizard it does not check _showing.
     */
    public static WizardSegment createSegment(int position){
        LicenseWizardSegment lws = null;
        if(_result != null && !LicenseManagerController.isShowing() && !ProductSelectionAction.isShowing()){
            // The offline flag is true for OFFLINE and OFFLINE_GATEWAY_ELNERO_ID; login-only is
            // never requested here.
            lws = new LicenseWizardSegment(position,  _result == ProductSelectionResult.OFFLINE || _result == ProductSelectionResult.OFFLINE_GATEWAY_ELNERO_ID, false);
            lws.initialize(new WizardDescriptor(new WizardDescriptor.ArrayIterator()));
            // initialize has already set _showing, so a segment whose iterator has no current
            // panel resets it and the caller gets null.
            if(lws.getIterator().current() == null){
                lws = null;
                _showing = false;
            }
        }
        return lws;
    }
    
    public static boolean isShowing(){
        return _showing;
    }
    
    /**
     * Runs a standalone offline-activation wizard; returns whether one was actually shown.
     */
    public static boolean showOfflineWizard(){
        return showWizard(true, false);
    }

    /**
     * Runs a standalone wizard with LOGIN_ONLY set, unless the last selection was NO_SELECTION, in
     * which case initialize ignores that flag.
     */
    public static boolean showLoginWizard(){
        return showWizard(false, true);
    }

    private static boolean showWizard(boolean offline, boolean loginOnly){
        boolean showed = false;
        // Refuses to open a second wizard while this one, the license manager or product selection
        // is showing.
        if(!_showing && !LicenseManagerController.isShowing() && !ProductSelectionAction.isShowing()){
            LicenseWizardSegment lws = new LicenseWizardSegment(0, offline, loginOnly);
            lws.initialize(new WizardDescriptor(new WizardDescriptor.ArrayIterator()));
            if(lws.getIterator().current() == null){
                lws = null;
                _showing = false;
            }else{
                WizardUtilities.runWizard(lws);
                showed = true;
            }
        }
        // Cleared on every path, shown or not. With _result null, initialize takes its else
        // branch, so showLoginWizard yields OFFLINE_ACTIVATION false, LICENSED false, FREE_ONLINE
        // false, LOGIN_ONLY true, and gateway and switch-org false.
        _result = null;
        return showed;
    }

    /**
     * Reads the module's preference node, so the answer persists across runs.
     */
    public static boolean hasShown(){
        return getPrefs().getBoolean(PREF_SHOWN, false);
    }
    
    private static void setShown(boolean shown){
        getPrefs().putBoolean(PREF_SHOWN, shown);
    }
    
    private static Preferences getPrefs(){
        return NbPreferences.forModule(LicenseWizard.class);
    }
    
    
    private static class LicenseWizardSegment extends AbstractWizardSegment {
        /**
         * Owns the panels and content data the segment hands out; initialize must run before they
         * are used.
         */
        private final LicenseWizardIterator<WizardDescriptor> _iterator = new LicenseWizardIterator<>();
        private final boolean _offlineActivation;
        private final boolean _loginOnly;

        public LicenseWizardSegment(int position, boolean offlineActivation, boolean loginOnly) {
            super(position);
            _offlineActivation = offlineActivation;
            _loginOnly = loginOnly;
        }        

        @Override
        public WizardDescriptor.Panel[] getPanels(){
            return _iterator.getPanels();
        }

        @Override
        public WizardDescriptor.Iterator getIterator(){
            return _iterator;
        }
        
        @Override
        public void initialize(WizardDescriptor descriptor) {
            // Set before any property is filled, so isShowing reports true even if the steps below
            // throw.
            _showing = true;

            try {
                // NO_SELECTION means the user picked nothing, so the flags below come from the
                // current license mode instead of the constructor's arguments.
                boolean noSelection = LicenseWizard._result  == ProductSelectionResult.NO_SELECTION;
                LicenseManager licMan = LicenseManager.getInstance();
                LicenseMode licenseMode = licMan.getLicenseMode(false);
                descriptor.putProperty(LicenseWizardConstants.NO_SELECTION, noSelection);
                descriptor.putProperty(LicenseWizardConstants.LICENSE_KEY, licMan.getLicenseKey());
                // The license key and the hub-item decision are set in both branches.
                descriptor.putProperty(LicenseWizardConstants.INSTALL_HUB_ITEM, shouldInstallHubItem(licenseMode));
                if(noSelection){
                    // This branch ignores the offline and login-only arguments and never sets
                    // SWITCH_ORG.
                    descriptor.putProperty(LicenseWizardConstants.OFFLINE_ACTIVATION, false);
                    descriptor.putProperty(LicenseWizardConstants.LICENSED, licenseMode.hasLicense());
                    descriptor.putProperty(LicenseWizardConstants.FREE_ONLINE, licenseMode.isOnline());
                    descriptor.putProperty(LicenseWizardConstants.LOGIN_ONLY, false);
                    descriptor.putProperty(LicenseWizardConstants.LICENSE_GATEWAY_ELNERO_ID, licenseMode.isGatewayElneroId());
                }else{
                    descriptor.putProperty(LicenseWizardConstants.OFFLINE_ACTIVATION, _offlineActivation);
                    // Offline activation counts as licensed, so an OFFLINE result gives LICENSED
                    // true even without an ACTIVATE choice.
                    descriptor.putProperty(LicenseWizardConstants.LICENSED, _offlineActivation || _result == ProductSelectionResult.ACTIVATE);
                    descriptor.putProperty(LicenseWizardConstants.FREE_ONLINE, _result == ProductSelectionResult.RUN_CE);
                    descriptor.putProperty(LicenseWizardConstants.LOGIN_ONLY, _loginOnly);
                    // ACTIVATE_GATEWAY_ELNERO_ID, SWITCH_ORG and OFFLINE_GATEWAY_ELNERO_ID all
                    // select the gateway Elnero ID path.
                    descriptor.putProperty(LicenseWizardConstants.LICENSE_GATEWAY_ELNERO_ID, _result == ProductSelectionResult.ACTIVATE_GATEWAY_ELNERO_ID || _result == ProductSelectionResult.SWITCH_ORG || _result == ProductSelectionResult.OFFLINE_GATEWAY_ELNERO_ID);
                    descriptor.putProperty(LicenseWizardConstants.SWITCH_ORG, _result == ProductSelectionResult.SWITCH_ORG);
                }
                // Runs after every property is in place, and hands the filled descriptor to the
                // iterator that supplies the segment's panels.
                _iterator.initialize(descriptor);
            } catch (Exception ex) {
                // Failures are only logged; initialize returns normally and leaves _showing true.
                Exceptions.printStackTrace(ex);
            }
        }       

        /**
         * Cancelling a switch-org flow resets cloud authentication. Cancelling in online or
         * Elnero ID mode without a stored key clears every license flag and then reapplies the
         * mode. Any other mode falls through to checkUnknown, which may reopen product selection.
         */
        @Override
        public void handleCancel(WizardDescriptor d) {
            // Base cancel handling runs first, then the shown preference is set and _showing
            // cleared before any license state changes.
            super.handleCancel(d);
            setShown(true);
            _showing = false;

            // SWITCH_ORG is absent when the wizard began with NO_SELECTION; Boolean.TRUE.equals
            // treats that as false.
            boolean switchOrg = Boolean.TRUE.equals(d.getProperty(LicenseWizardConstants.SWITCH_ORG));
            if (switchOrg) {
                try {
                    // A failure here is logged and not rethrown, so cancel still completes.
                    CloudAuth.getDefault().reset();
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            else {
                LicenseManager licMan = LicenseManager.getInstance();
                LicenseMode licenseMode = licMan.getLicenseMode(false);
                if (licenseMode.isOnline() || licenseMode.isElneroIdMode()) {
                    if (StringUtilities.isNullOrEmpty(licMan.getStoredLicenseKey(licenseMode))) {
                        licMan.setUnlicensed(false);
                        licMan.setFreeOnline(false);
                        licMan.setGatewayElneroId(false);
                        licMan.setOfflineActivation(false);
                        licMan.setLicensed(false);
                        // Reapplies the mode that was read before the flags were cleared.
                        licMan.setLicenseMode(licenseMode);
                    }
                }
                else {
                    checkUnknown();
                }
            }
        }
                     
        /**
         * Writes the wizard's choices back to the LicenseManager. Gateway Elnero ID wins over the
         * other flags: it forces unlicensed and free online off and licensed false. These casts
         * throw a NullPointerException if initialize never set the properties.
         */
        @Override
        public void handleFinish(WizardDescriptor d) {
            // Marked shown first, so even a finish that fails below leaves hasShown true.
            setShown(true);
            // Captured before any setter runs; it is passed back to setLicenseMode at the end.
            LicenseMode oldMode = LicenseManager.getInstance().getLicenseMode(false);
            String licenseKey = (String) d.getProperty(LicenseWizardConstants.LICENSE_KEY);
            boolean licensed = (boolean) d.getProperty(LicenseWizardConstants.LICENSED);
            boolean freeOnline = (boolean) d.getProperty(LicenseWizardConstants.FREE_ONLINE);
            boolean gatewayMalteoId = (boolean) d.getProperty(LicenseWizardConstants.LICENSE_GATEWAY_ELNERO_ID);

            LicenseManager licMan = LicenseManager.getInstance();
            licMan.setLicenseKey(licenseKey);
            // Example: licensed true and gateway false give unlicensed false. Licensed false and
            // gateway false give unlicensed true. Gateway true always gives false.
            licMan.setUnlicensed(!licensed && !gatewayMalteoId);
            licMan.setFreeOnline(freeOnline && !gatewayMalteoId);
            licMan.setGatewayElneroId(gatewayMalteoId);
            // Offline activation is recorded only for gateway Elnero ID.
            licMan.setOfflineActivation(gatewayMalteoId && _offlineActivation);
            
            // When none of gateway, licensed or freeOnline is true, setLicensed is not called and
            // the licensed flag keeps its earlier value.
            if(gatewayMalteoId){
                // Reads the mode again, after the setters above have run.
                LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
                // A Elnero ID mode with an activation response hands its API key and secret to
                // FreeApiKeys.
                if (licenseMode != null && licenseMode.isElneroIdMode() && licenseMode.getElneroIdLicense() != null) {
                    LicenseCapability capability = licenseMode.getElneroIdLicense().getCapability();
                    FreeApiKeys.setApiKey(capability.getApiKey());
                    FreeApiKeys.setApiSecret(capability.getApiSecret());
                }
                // Gateway Elnero ID is recorded with licensed false, even when LICENSED was true.
                licMan.setLicensed(false);
            }else if(licensed){
                // A licensed result without gateway Elnero ID sets licensed true.
                licMan.setLicensed(true);
            } else if (freeOnline) {
                // Free online alone keeps licensed false.
                licMan.setLicensed(false);
            }
            licMan.setLicenseMode(oldMode);

            // Cleared before checkUnknown, so isShowing already reports false if product selection
            // opens.
            _showing = false;
            checkUnknown();
        }

        private void checkUnknown() {
            LicenseManager licMan = LicenseManager.getInstance();
            LicenseMode licenseMode = licMan.getLicenseMode(false);
            if (licenseMode.isUnknown()) {
                // Gets the shared ProductSelectionAction instance and fires it with a null event
                // to reopen product selection.
                ProductSelectionAction psa = (ProductSelectionAction) SystemAction.get(ProductSelectionAction.class);
                psa.actionPerformed(null);
            }
        }
        
        @Override
        public String[] getContentPaneData(){
            // Step names come from the iterator, so they match the panels it built.
            return _iterator.getContentData();
        }
        
        private boolean shouldInstallHubItem(LicenseMode licenseMode){
            // Installing is wanted when activating a license the mode does not hold yet, or
            // gateway Elnero ID when the mode is not already using it.
            if((_result == ProductSelectionResult.ACTIVATE && !licenseMode.hasLicense()) ||
               (_result == ProductSelectionResult.ACTIVATE_GATEWAY_ELNERO_ID && !licenseMode.isGatewayElneroId())) {
                return true;
            }
            // Otherwise the decision rests on the hub seeds from the registry, fetched with false
            // as the argument.
            HubSeeds seeds = HubSeedRegistry.getDefault().getSeeds(false);
            final HubSeedSettings hubSeedSettings = HubSeedSettings.getDefault();
            // True only when no seed is installed; an empty seed list also gives true, because
            // anyMatch on nothing is false.
            return !seeds.getSeeds().stream().anyMatch(seed -> hubSeedSettings.isInstalled(seed));
        }
    }
}
