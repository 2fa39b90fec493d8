/*
 * Drives a NetBeans wizard through the licensing steps by showing an ordered, filtered subset of a
 * fixed pool of panels. initialize stores the descriptor and builds the pool once through
 * getPanels. After that, and after every next or previous move, updateVisiblePanels rereads
 * boolean descriptor properties to choose which panels show and in what order. The index points
 * into that visible list, so current, hasNext and hasPrevious all depend on the list built at the
 * last move. Each rebuild also pushes the step names and each panel's position into that panel's
 * component, which keeps the wizard's step list in sync.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.licensing.ui.wizard.browser.BrowserLoginController;
import com.dalnono.elnero.licensing.ui.wizard.browser.BrowserLoginOptionsController;
import com.dalnono.elnero.licensing.ui.wizard.licensed.LicenseActivationController;
import com.dalnono.elnero.licensing.ui.wizard.licensed.LicenseKeyController;
import com.dalnono.elnero.licensing.ui.wizard.licensed.ElneroIdActivationController;
import com.dalnono.elnero.licensing.ui.wizard.licensed.RequestLicenseController;
import com.dalnono.elnero.licensing.ui.wizard.offline.OfflineActivationController;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

/**
 * Panels are held as raw Panel types and cast to Panel<Data> only in current, so the casts are
 * unchecked.
 */
public class LicenseWizardIterator<Data> implements WizardDescriptor.Iterator<Data> {
    /**
     * Its properties select the visible flow. It is set by initialize and read on every rebuild,
     * so it must be set before any navigation.
     */
    private WizardDescriptor wd;

    private LicenseModeController panelLicenseMode;
    private LicenseAgreementController panelLicenseAgreement;
    private LicenseKeyController panelLicenseKey;
    private RequestLicenseController panelRequestLicense;
    private LicenseActivationController panelLicenseActivation;
    private ElneroIdActivationController panelElneroIdActivation;
    private OfflineActivationController panelOfflineActivation;
    private BrowserLoginController panelLoginRequest;
    private BrowserLoginOptionsController panelLoginOptions;
    /**
     * These four come from DiscoveryControllerProvider rather than being built here. They are
     * appended only when a hub item install is requested together with a mode flag.
     */
    private WizardDescriptor.Panel panelChooseSeeds;
    private WizardDescriptor.Panel panelInitialUpdate;
    private WizardDescriptor.Panel panelUpdateDisclaimers;
    private WizardDescriptor.Panel panelInitialInstallTransforms;
    /**
     * The panels actually shown, in order. Each rebuild replaces the list with a new one rather
     * than editing it in place.
     */
    private List<WizardDescriptor.Panel> panelsVisible;

    /**
     * Position within panelsVisible, not within the array returned by getPanels.
     */
    private int index = 0;

    /**
     * Must run before current or any navigation, because it sets the descriptor and builds the
     * first visible list.
     */
    public void initialize(WizardDescriptor wd) {
        this.wd = wd;
        createPanels();
    }

    /**
     * Builds every panel once, using a null panelLicenseMode as the "not yet built" test, then
     * returns a fresh array each call. Repeat calls reuse the same instances. This order is the
     * pool's order, not the shown order, which updateVisiblePanels decides.
     */
    public WizardDescriptor.Panel[] getPanels() {
        if(panelLicenseMode == null) {
            panelLicenseMode = new LicenseModeController();
            panelLicenseKey = new LicenseKeyController();
            panelRequestLicense = new RequestLicenseController();
            panelLicenseActivation = new LicenseActivationController();
            panelElneroIdActivation = new ElneroIdActivationController();
            panelOfflineActivation = new OfflineActivationController();
            panelLoginOptions = new BrowserLoginOptionsController();
            panelLoginRequest = new BrowserLoginController();
            panelLicenseAgreement = new LicenseAgreementController();
            
            // The discovery panels come from the provider's default instance, so only their Panel
            // type is relied on here.
            DiscoveryControllerProvider provider = DiscoveryControllerProvider.getDefault();
            panelChooseSeeds = provider.getChooseSeedsController();
            panelInitialUpdate = provider.getInitialUpdateController();
            panelUpdateDisclaimers = provider.getUpdateDisclaimerController();
            panelInitialInstallTransforms = provider.getInstallInitialTransformsController();
        }
        return new WizardDescriptor.Panel[]{
            panelLicenseMode,
            panelLicenseKey,
            panelRequestLicense,
            panelOfflineActivation,
            panelLoginOptions,
            panelLoginRequest,
            panelLicenseAgreement,
            panelLicenseActivation,
            panelElneroIdActivation,
            panelChooseSeeds,
            panelInitialUpdate,
            panelUpdateDisclaimers,
            panelInitialInstallTransforms,
        };
    }

    private void createPanels() {
        // Hands the whole pool to WizardUtilities first, then chooses the visible subset from the
        // descriptor flags.
        WizardUtilities.updatePanels(getPanels());
        updateVisiblePanels();
    }
    
    @Override
    public WizardDescriptor.Panel<Data> current() {
        // Returns null when the flags produced no panel. For example, licensed together with
        // no-selection leaves the list empty.
        return  panelsVisible.isEmpty() ? 
                null : 
                (WizardDescriptor.Panel<Data>)panelsVisible.get(index);
    }

    @Override
    public String name() {
        return "Licensing"; // NOI18N;
    }

    @Override
    public boolean hasNext() {
        // True while index is below the last position. For a three-panel list, index 0 and 1 give
        // true and index 2 gives false. Being on the mode panel also counts as having a next step.
        return current() == panelLicenseMode || index < panelsVisible.size() - 1;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public void nextPanel() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Index moves before the rebuild. Flags changed by the panel just left, such as the
        // switch-org flag set by BrowserLoginController, therefore shape the list used at the new
        // position.
        index++;
        updateVisiblePanels();
    }

    @Override
    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        index--;
        updateVisiblePanels();
    }

    /**
     * Each flag counts only when its property is exactly Boolean.TRUE. A missing or non-Boolean
     * value reads as false.
     */
    private void updateVisiblePanels() {
        panelsVisible = new ArrayList<>();
        boolean noSelection = Boolean.TRUE.equals(wd.getProperty("licensing.no-selection"));
        boolean loginOnly = Boolean.TRUE.equals(wd.getProperty("licensing.login.only"));
        boolean offlineActivation = Boolean.TRUE.equals(wd.getProperty("licensing.activation.offline"));
        boolean licensed = Boolean.TRUE.equals(wd.getProperty("licensing.licensed"));
        boolean freeOnline = Boolean.TRUE.equals(wd.getProperty("licensing.online"));
        boolean installHubItem = Boolean.TRUE.equals(wd.getProperty("licensing.install-hub-item"));
        boolean gatewayElneroId = Boolean.TRUE.equals(wd.getProperty("licensing.gateway-elnero-id"));
        boolean switchOrg = Boolean.TRUE.equals(wd.getProperty("licensing.switch-org.elneroId"));
        // Switch organization outranks every other flag. It shows login options, browser login,
        // then ID activation, with no agreement panel and no hub item panels.
        if (switchOrg) {

            panelsVisible.add(panelLoginOptions);
            // The rename is made on the shared panel instance, and nothing in this class resets it
            // on later rebuilds.
            panelLoginOptions.setName("Switch Organization");
            panelsVisible.add(panelLoginRequest);
            panelsVisible.add(panelElneroIdActivation);
        } else if(loginOnly){
            panelsVisible.add(panelLicenseAgreement);
            panelsVisible.add(panelLoginOptions);
            panelsVisible.add(panelLoginRequest);
        }
        else {

            // Offline activation is checked before licensed and gateway, so it wins if several
            // flags are set. The gateway variant skips the key panel and activates through Elnero
            // ID.
            if (offlineActivation) {
                if (!gatewayElneroId) {
                    panelsVisible.add(panelLicenseKey);
                }
                panelsVisible.add(panelOfflineActivation);
                panelsVisible.add(panelLicenseAgreement);
                if (gatewayElneroId) {
                    panelsVisible.add(panelElneroIdActivation);
                } else {
                    panelsVisible.add(panelLicenseActivation);
                }
            } else if (licensed) {
                // With no-selection set, this branch adds nothing, so the list can end up empty.
                if (!noSelection) {
                    panelsVisible.add(panelLicenseKey);
                    panelsVisible.add(panelRequestLicense);
                    panelsVisible.add(panelLicenseAgreement);
                    panelsVisible.add(panelLicenseActivation);
                }
            } else if (gatewayElneroId) {
                if (!noSelection) {
                    panelsVisible.add(panelLicenseAgreement);
                    panelsVisible.add(panelLoginOptions);
                    panelsVisible.add(panelLoginRequest);
                    panelsVisible.add(panelElneroIdActivation);
                }
            } else if (freeOnline) {
                panelsVisible.add(panelLicenseAgreement);
                panelsVisible.add(panelLoginOptions);
                panelsVisible.add(panelLoginRequest);
            } else {
                // No mode flag is set, so only the agreement panel shows. The hub item tail below
                // cannot apply here.
                panelsVisible.add(panelLicenseAgreement);
            }

            // Install-hub-item alone adds nothing; it needs at least one mode flag. Example:
            // licensed plus install-hub-item gives key, request, agreement and activation, then
            // the four discovery panels, eight in all.
            if ((offlineActivation || licensed || freeOnline || gatewayElneroId) && installHubItem) {
                panelsVisible.add(panelChooseSeeds);
                panelsVisible.add(panelInitialUpdate);
                panelsVisible.add(panelUpdateDisclaimers);
                panelsVisible.add(panelInitialInstallTransforms);
            }
        }

        // Step names are pushed after every rebuild so the wizard's content list matches the new
        // list.
        updateContentPane();
    }

    private void updateContentPane() {
        //Refresh content and bullets
        String[] steps = getContentData();
        for(int i=0; i<panelsVisible.size(); i++){
            WizardDescriptor.Panel panel = panelsVisible.get(i);
            Component c = panel.getComponent();
            if(c instanceof JComponent){
                JComponent jc = (JComponent) c;
                // These are the NetBeans wizard client properties. The index is this panel's own
                // position in the visible list, and the same step array is shared by all visible
                // panels.
                jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
                jc.putClientProperty("WizardPanel_contentData", steps);
            }
        }
    }

    /**
     * Collects each visible panel component's name in order. If the mode panel appears at or after
     * the current index, its name is followed by a "..." entry and the remaining names are left
     * out.
     */
    public String[] getContentData() {
        List<String> steps = new ArrayList<>();
        for(int i=0; i<panelsVisible.size(); i++){
            WizardDescriptor.Panel panel = panelsVisible.get(i);
            steps.add(panel.getComponent().getName());
            if(i >= index && panel == panelLicenseMode){
                steps.add("...");
                break;
            }
        }
        return steps.toArray(new String[steps.size()]);
    }

    /**
     * Listeners are not stored, so this iterator fires no change events.
     */
    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }

}
