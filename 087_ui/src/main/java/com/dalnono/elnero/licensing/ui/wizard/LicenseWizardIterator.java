/*
 * Orders the licensing wizard's pages from flags stored on a WizardDescriptor. initialize keeps
 * the descriptor, creates every panel controller once, and picks the visible subset. Each
 * nextPanel or previousPanel recomputes that subset from the same licensing.* properties, so
 * property changes made while the wizard runs alter the later steps. After each recompute, the
 * step names and each panel's position are pushed into the visible components as client properties
 * for the Steps pane. The index is kept across recomputes and points into whichever list is
 * current.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.licensing.ui.wizard.free.BrowserLoginController;
import com.dalnono.elnero.licensing.ui.wizard.free.BrowserLoginOptionsController;
import com.dalnono.elnero.licensing.ui.wizard.free.CaseFileEntitiesController;
import com.dalnono.elnero.licensing.ui.wizard.licensed.LicenseActivationController;
import com.dalnono.elnero.licensing.ui.wizard.licensed.LicenseKeyController;
import com.dalnono.elnero.licensing.ui.wizard.licensed.RequestLicenseController;
import com.dalnono.elnero.licensing.ui.wizard.offline.OfflineLicenseKeyController;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

public class LicenseWizardIterator<Data> implements WizardDescriptor.Iterator<Data> {
    /**
     * Descriptor whose licensing.* properties select the visible panels. initialize sets it and
     * must come before any navigation.
     */
    private WizardDescriptor wd;
    private WizardDescriptor.Panel panelLicenseMode;
    private WizardDescriptor.Panel panelLicenseAgreement;
    private WizardDescriptor.Panel panelLicenseKey;
    private WizardDescriptor.Panel panelRequestLicense;
    private WizardDescriptor.Panel panelLicenseActivation;
    private WizardDescriptor.Panel panelOfflineActivation;
    private WizardDescriptor.Panel panelCaseFileEntities;
    private WizardDescriptor.Panel panelLoginRequest;
    private WizardDescriptor.Panel panelLoginOptions;
    private WizardDescriptor.Panel panelChooseSeeds;
    private WizardDescriptor.Panel panelInitialUpdate;
    
    /**
     * Ordered subset of the panels shown for the current flags, rebuilt by initialize and by each
     * step.
     */
    private List<WizardDescriptor.Panel> panelsVisible;
    /**
     * Position within panelsVisible; it starts at 0 and moves by one per step.
     */
    private int index = 0;

    public void initialize(WizardDescriptor wd) {
        this.wd = wd;
        
        createPanels();
    }

    /**
     * Creates the controllers on the first call, when panelLicenseMode is null, and reuses them
     * afterwards. Each call returns a new array in a fixed order. The seed and update panels come
     * from DiscoveryControllerProvider's default instance.
     */
    public WizardDescriptor.Panel[] getPanels() {
        if(panelLicenseMode == null){
            panelLicenseMode = new LicenseModeController();
            panelLicenseKey = new LicenseKeyController();
            panelRequestLicense = new RequestLicenseController();
            panelLicenseActivation = new LicenseActivationController();
            panelOfflineActivation = new OfflineLicenseKeyController();
            panelCaseFileEntities = new CaseFileEntitiesController();
            panelLoginOptions = new BrowserLoginOptionsController();
            panelLoginRequest = new BrowserLoginController();
            panelLicenseAgreement = new LicenseAgreementController();
            DiscoveryControllerProvider provider = DiscoveryControllerProvider.getDefault();
            panelChooseSeeds = provider.getChooseSeedsController();
            panelInitialUpdate = provider.getInitialUpdateController();
        }
        return new WizardDescriptor.Panel[]{
            panelLicenseMode,
            panelLicenseKey,
            panelRequestLicense,
            panelOfflineActivation,
            panelCaseFileEntities,
            panelLoginOptions,
            panelLoginRequest,
            panelLicenseAgreement,
            panelLicenseActivation,
            panelChooseSeeds,
            panelInitialUpdate
        };
    }
    
    private void createPanels() {
        // The panels are passed to WizardUtilities before the visible list is computed from them.
        WizardUtilities.updatePanels(getPanels());
        updateVisiblePanels();
    }
    
    @Override
    public WizardDescriptor.Panel<Data> current() {
        // Returns null when no branch added a panel; LicenseWizard checks for that to skip the
        // wizard.
        return panelsVisible.isEmpty() ? null : panelsVisible.get(index);
    }

    @Override
    public String name() {
        return "Licensing";
    }

    @Override
    public boolean hasNext() {
        // Also true while the license mode panel is current, even when it is last in the list.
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
        // The list is rebuilt after moving, so the new index addresses the recomputed list.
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
     * Login-only takes precedence, then offline activation, then licensed, then free online, and
     * last the free offline default. For example, licensed=true with no-selection=true and
     * online=false adds no base panels; if install-hub-item is set, only the seed and update
     * panels follow.
     */
    private void updateVisiblePanels() {
        panelsVisible = new ArrayList<>();
        
        // Boolean.TRUE.equals treats a missing or non-Boolean property as false.
        boolean noSelection = Boolean.TRUE.equals(wd.getProperty("licensing.no-selection"));
        boolean loginOnly = Boolean.TRUE.equals(wd.getProperty("licensing.login.only"));
        boolean offlineActivation = Boolean.TRUE.equals(wd.getProperty("licensing.activation.offline"));
        boolean licensed = Boolean.TRUE.equals(wd.getProperty("licensing.licensed"));
        boolean freeOnline = Boolean.TRUE.equals(wd.getProperty("licensing.online"));

        boolean installHubItem = Boolean.TRUE.equals(wd.getProperty("licensing.install-hub-item"));
                
        if(loginOnly){
            panelsVisible.add(panelLicenseAgreement);
            panelsVisible.add(panelLoginOptions);
            panelsVisible.add(panelLoginRequest);
        }else{
            if(offlineActivation){
                panelsVisible.add(panelLicenseKey);
                panelsVisible.add(panelOfflineActivation);
                panelsVisible.add(panelLicenseAgreement);
                panelsVisible.add(panelLicenseActivation);
            }else{
                if(licensed){
                    if(!noSelection){
                        panelsVisible.add(panelLicenseKey);
                        panelsVisible.add(panelRequestLicense);
                        panelsVisible.add(panelLicenseAgreement);
                        panelsVisible.add(panelLicenseActivation);
                    }
                }else if(freeOnline){
                    panelsVisible.add(panelLicenseAgreement);
                    panelsVisible.add(panelLoginOptions);
                    panelsVisible.add(panelLoginRequest);
                }else{
                    panelsVisible.add(panelLicenseAgreement);
                    panelsVisible.add(panelCaseFileEntities);
                }
            }
            
            // Trailing hub panels are added only when install-hub-item is set and offline,
            // licensed or online is true, so the free offline branch never gets them.
            if((offlineActivation || licensed || freeOnline) && installHubItem){ 
                // Free online users skip the seed selection step
                if(!freeOnline){
                    panelsVisible.add(panelChooseSeeds);
                }
                panelsVisible.add(panelInitialUpdate);
            }
        }
        
        updateContentPane();
    }

    private void updateContentPane() {
        // Every visible panel gets the same steps array, with its own position i as the selected
        // step.
        String[] steps = getContentData();

        for (int i = 0; i < panelsVisible.size(); i++) {
            WizardDescriptor.Panel panel = panelsVisible.get(i);
            Component c = panel.getComponent();
            if(c instanceof JComponent){
                JComponent jc = (JComponent) c;
                // Sets step number that will be shown as selected in "Steps" pane
                // "WizardPanel_contentSelectedIndex" constant defined in WizardDescriptor class
                jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
                // Sets steps names for a panel
                // "WizardPanel_contentData" constant defined in WizardDescriptor class
                jc.putClientProperty("WizardPanel_contentData", steps);
            }
        }
    }
    
    // Names of the visible steps, cut off with "..." after the license mode panel
    public String[] getContentData() {
        // The cut applies only when the license mode panel sits at or after index, so once the
        // user is past it the full list is shown.
        List steps = new ArrayList<>();
        for (int i = 0; i < panelsVisible.size(); i++) {
            WizardDescriptor.Panel panel = panelsVisible.get(i);
            // Step names are the components' names, so getComponent is called on each visible
            // panel here.
            steps.add(panel.getComponent().getName());
            if (i >= index && panel == panelLicenseMode) {
                steps.add("...");
                break;
            }
        }
        // toArray with a String array of the right size returns a String[], so the cast holds.
        return (String[])steps.toArray(new String[steps.size()]);
    }

    /**
     * Listeners are not stored, so this iterator never fires change events.
     */
    public void addChangeListener(ChangeListener cl) {
    }

    public void removeChangeListener(ChangeListener cl) {
    }
}
