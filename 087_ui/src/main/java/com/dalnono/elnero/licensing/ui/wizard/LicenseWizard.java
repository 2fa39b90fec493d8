/*
 * Decides whether and how to run the licensing wizard, and applies its outcome. Static state holds
 * the last ProductSelectionResult and a showing flag. createSegment and showWizard both refuse to
 * start while the license manager or product selection dialog is showing, and both build a
 * LicenseWizardSegment that is dropped when its iterator has no current panel. The segment's
 * initialize fills the WizardDescriptor with licensing.* properties, which LicenseWizardIterator
 * reads to choose the visible panels. handleFinish reads them back into LicenseManager, and both
 * finish and cancel record in module preferences that the wizard was shown. showWizard clears the
 * stored result afterwards, so a later createSegment needs a new setProductSelectionResult call.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.A;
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
     * Preference key read by hasShown and set to true when the wizard is finished or cancelled.
     */
    private static final String PREF_SHOWN = "elnero.wizard.first-run.shown";
    
    /**
     * Last product choice. It picks offline mode in createSegment and steers the descriptor
     * properties in initialize, and showWizard sets it back to null.
     */
    private static ProductSelectionResult result;
    /**
     * Every initialize sets this to true; cancel, finish or an empty panel list set it back to
     * false. showWizard will not start while it is true.
     */
    private static boolean showing = false;
    
    public static void setProductSelectionResult(ProductSelectionResult result){
        LicenseWizard.result = result;
    }
    
    public static Image getDescriptionImage() {
        return ImageUtilities.loadImage("Key48.png");
    }
    
    /**
     * Builds a segment to embed in a larger wizard at the given position. It returns null when no
     * product result has been set, another licensing dialog is open, or no panel would be visible.
     * Login-only mode is never enabled here.
     */
    public static WizardSegment createSegment(int position) {
        LicenseWizardSegment segment = null;
        if(result != null && !LicenseManagerController.isShowing() && !ProductSelectionAction.isShowing()){
            segment = new LicenseWizardSegment(position, result == ProductSelectionResult.OFFLINE, false);
            segment.initialize(new WizardDescriptor(new WizardDescriptor.ArrayIterator()));
            // An empty visible panel list makes current() return null, so the segment is dropped
            // and the showing flag that initialize set is reset.
            if(segment.getIterator().current() == null){
                segment = null;
                showing = false;
            }
        }
        return segment;
    }
    
    public static boolean isShowing() {
        return showing;
    }
    
    public static boolean showOfflineWizard() {
        return showWizard(true, false);
    }

    public static boolean showLoginWizard() {
        return showWizard(false, true);
    }

    /**
     * Returns true only when WizardUtilities.runWizard was reached. The stored result is cleared
     * whether or not anything was shown.
     */
    private static boolean showWizard(boolean offlineActivation, boolean loginOnly) {
        boolean showed = false;
        if(!showing && !LicenseManagerController.isShowing() && !ProductSelectionAction.isShowing()) {
            LicenseWizardSegment licenseWizardSegment = new LicenseWizardSegment(0, offlineActivation, loginOnly);
            licenseWizardSegment.initialize(new WizardDescriptor(new WizardDescriptor.ArrayIterator()));
            if(licenseWizardSegment.getIterator().current() == null) {
                licenseWizardSegment = null;
                showing = false;
            } else {
                WizardUtilities.runWizard(licenseWizardSegment);
                showed = true;
            }
        }
        result = null;
        return showed;
    }

    public static boolean hasShown() {
        return getPrefs().getBoolean(PREF_SHOWN, false);
    }
    private static void setShown(boolean shown) {
        getPrefs().putBoolean(PREF_SHOWN, shown);
    }
    
    private static Preferences getPrefs() {
        return NbPreferences.forModule(LicenseWizard.class);
    }
    
    /**
     * Seeds the descriptor for LicenseWizardIterator, then writes the collected values back when
     * the user finishes or cancels.
     */
    private static class LicenseWizardSegment extends AbstractWizardSegment {
        private final LicenseWizardIterator<WizardDescriptor> iterator = new LicenseWizardIterator<>();
        private final boolean offlineActivation;
        private final boolean loginOnly;

        public LicenseWizardSegment(int position, boolean offlineActivation, boolean loginOnly) {
            super(position);
            this.offlineActivation = offlineActivation;
            this.loginOnly = loginOnly;
        }
        
        public WizardDescriptor.Panel[] getPanels() {
            return iterator.getPanels();
        }
        
        public WizardDescriptor.Iterator getIterator() {
            return iterator;
        }
        
        /**
         * Must run before getIterator().current() is used, since the iterator builds its visible
         * list from the properties written here. Any exception is printed and not rethrown.
         */
        public void initialize(WizardDescriptor descriptor) {
            showing = true;
            try{
                boolean noSelection = (result == ProductSelectionResult.NO_SELECTION);
                LicenseManager licMan = LicenseManager.A();
                A licenseMode = licMan.A(false);
                
                descriptor.putProperty("licensing.no-selection", noSelection);
                descriptor.putProperty("licensing.key", licMan.C());
                descriptor.putProperty("licensing.install-hub-item", shouldInstallHubItem(licenseMode));
                // With NO_SELECTION the values come from licenseMode.B() and L(). Otherwise they
                // come from the stored result: with offline off, ACTIVATE gives licensed=true and
                // online=false, and RUN_CE gives licensed=false and online=true.
                if(noSelection){
                    descriptor.putProperty("licensing.activation.offline", false);
                    descriptor.putProperty("licensing.licensed", licenseMode.B());
                    descriptor.putProperty("licensing.online", licenseMode.L());
                    descriptor.putProperty("licensing.login.only", false);
                }else{
                    descriptor.putProperty("licensing.activation.offline", offlineActivation);
                    // Offline activation always counts as licensed, whatever the stored result.
                    descriptor.putProperty("licensing.licensed", offlineActivation || result == ProductSelectionResult.ACTIVATE);
                    descriptor.putProperty("licensing.online", result == ProductSelectionResult.RUN_CE);
                    descriptor.putProperty("licensing.login.only", loginOnly);
                }
                iterator.initialize(descriptor);
            }catch(Exception ex){
                Exceptions.printStackTrace(ex);
            }
        }

        /**
         * When licenseMode.L() is true and licMan.F() is null or empty, it calls C(false) and
         * B(false) and then A(licenseMode). Otherwise checkUnknown may reopen product selection.
         */
        @Override
        public void handleCancel(WizardDescriptor descriptor) {
            super.handleCancel(descriptor);
            setShown(true);
            showing = false;
            LicenseManager licMan = LicenseManager.A();
            A licenseMode = licMan.A(false);
            if(licenseMode.L()){
                if(StringUtilities.isNullOrEmpty(licMan.F())){
                    licMan.C(false);
                    licMan.B(false);
                    licMan.A(licenseMode);
                }
            }else{
                checkUnknown();
            }
        }

        /**
         * Copies the key, licensed and online properties into LicenseManager, with licensed passed
         * inverted to C. The mode is read before these calls and passed to licMan.A afterwards.
         * initialize always sets both Boolean properties, and the unboxing casts here rely on
         * that.
         */
        public void handleFinish(WizardDescriptor descriptor) {
            setShown(true);
            A oldMode = LicenseManager.A().A(false);

            String licenseKey = (String)descriptor.getProperty("licensing.key");
            boolean licensed = (Boolean)descriptor.getProperty("licensing.licensed");
            boolean freeOnline = (Boolean)descriptor.getProperty("licensing.online");
            
            LicenseManager licMan = LicenseManager.A();
            licMan.A(licenseKey);
            licMan.C(!licensed);
            licMan.B(freeOnline);
            licMan.A(oldMode);
            showing = false;
            
            checkUnknown();
        }
        
        /**
         * Runs the product selection action when licenseMode.D() is true, so the user is asked
         * again after the wizard closes.
         */
        private void checkUnknown() {
            LicenseManager licMan = LicenseManager.A();
            A licenseMode = licMan.A(false);
            if(licenseMode.D()){
                ((ProductSelectionAction)SystemAction.get(ProductSelectionAction.class)).actionPerformed(null);
            }
        }
            
        public String[] getContentPaneData() {
            return iterator.getContentData();
        }
        
        /**
         * True when ACTIVATE was chosen and licenseMode.B() is false, or when no registry seed is
         * marked installed. For example, an empty seed list makes anyMatch false, so this returns
         * true.
         */
        private boolean shouldInstallHubItem(A licenseMode) {
            if(result == ProductSelectionResult.ACTIVATE){
                if(!licenseMode.B()){
                    return true;
                }
            }
            HubSeeds seeds = HubSeedRegistry.getDefault().getSeeds(false);
            HubSeedSettings hubSeedSettings = HubSeedSettings.getDefault();
            return !seeds.getSeeds().stream().anyMatch(seed -> hubSeedSettings.isInstalled(seed));

        }
    }
}
