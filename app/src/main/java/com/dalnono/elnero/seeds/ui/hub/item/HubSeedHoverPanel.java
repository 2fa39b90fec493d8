/*
 * Shows the hover view of one hub seed item: its description on the left and, on the right, a
 * column of install/uninstall, details and refresh buttons, plus a delete button for custom seeds.
 * The constructor builds the layout, styles the buttons and then calls update(), which reads the
 * install flag from HubSeedSettings and checks for granted URLs to set button text, visibility,
 * widths and background; onSeedChanged repeats that pass. Installing runs a chain of license
 * checks, then the required-inputs prompt, then hands the seed to SeedDiscoveryManager. Uninstall
 * and delete clear the settings flag. Refresh checks certificates on its own thread, bracketed by
 * the refresh callback.
 */
package com.dalnono.elnero.seeds.ui.hub.item;

import com.bulenkov.darcula.ui.DarculaButtonUI;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.transform.protocol.api.proxy.TransformsAuthHeaders;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.licensing.ui.action.LicenseManagerAction;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.seeds.ui.analytics.InstallHubItemEvent;
import com.dalnono.elnero.seeds.ui.analytics.OpenHubItemDetailsEvent;
import com.dalnono.elnero.seeds.ui.hub.HubSeedDetailsPanel;
import com.dalnono.elnero.seeds.ui.hub.item.custom.CustomSeedHelper;
import com.dalnono.elnero.seeds.ui.hub.settings.HubSeedRequiredSettingsController;
import com.dalnono.elnero.transform.finder.SeedDiscoveryManager;
import com.dalnono.elnero.util.HtmlUtils;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.ui.FlatButton;
import com.dalnono.elnero.util.ui.WindowUtil;
import com.dalnono.elnero.util.ui.components.MultiLineLabel;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

public class HubSeedHoverPanel extends HubSeedListenerHoverAwarePanel {
    private static final Logger LOG = Logger.getLogger(HubSeedHoverPanel.class.getName());
    private static final ImageIcon IMG_DEL_NORMAL = ImageUtilities.loadImageIcon("com/dalnono/elnero/seeds/ui/resources/DeleteNormal.png", true);
    private static final ImageIcon IMG_DEL_HOVER = ImageUtilities.loadImageIcon("com/dalnono/elnero/seeds/ui/resources/DeleteHover.png", true);
    /**
     * One shared set of look-and-feel defaults; every colour and font this panel uses is looked up
     * here by string key.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private final HubSeedDescriptor _seed;
    private final FlatButton _deleteButton;
    private final HubSeedRefreshCallback _cb;
    /**
     * Hold the details and refresh buttons' natural preferred sizes. The constructor overwrites
     * these empty values before update() first fixes the buttons' sizes.
     */
    private Dimension _detailsButtonSize = new Dimension();
    private Dimension _refreshButtonSize = new Dimension();

    /**
     * Creates new form HubSeedHoverPanel
     */
    public HubSeedHoverPanel(HubSeedDescriptor seed, HubSeedRefreshCallback cb) {
        _seed = seed;

        // Must run before anything else here, because it creates every button and panel the rest
        // of the constructor styles.
        initComponents();

        // A null seed skips all state-dependent setup, so the panel stays in its form defaults;
        // the later update() call is guarded the same way.
        if (_seed != null) {
            boolean installed = HubSeedSettings.getDefault().isInstalled(_seed);
            updateBackground(installed);
        }
        
        Color buttonFg = DarculaButtonUI.getButtonColorHub();
        _installButton.putClientProperty("inHubPanel", true);
        _installButton.setForeground(buttonFg);
        _detailsButton.putClientProperty("inHubPanel", true);
        _detailsButton.setForeground(buttonFg);
        _refreshButton.putClientProperty("inHubPanel", true);
        _refreshButton.setForeground(buttonFg);

        _deleteButton = new FlatButton(IMG_DEL_NORMAL, IMG_DEL_HOVER);
        _deleteButton.setBorder(null);

        _deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removing a custom seed uninstalls its transforms, clears the installed flag and
                // drops it from the registry in that order. Unlike uninstall(), no success message
                // follows.
                String msg = "Are you sure you want to remove the Transform Seed completely?";
                NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg, "Remove");
                if (NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                    SeedDiscoveryManager.getDefault().uninstall(_seed);
                    HubSeedSettings.getDefault().setInstalled(_seed, false);
                    HubSeedRegistry.getDefault().removeSeed(_seed, true);
                }
            }
        });

        // Anchoring north with weighty 1 keeps the delete icon at the top of its panel, however
        // tall the row grows.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 1.0;
        _deletePanel.add(_deleteButton, gbc);

        // These must be captured before update() calls setPreferredSize on the buttons. After
        // that, getPreferredSize returns the fixed value rather than the natural one, and the
        // widths could only grow or stick.
        _detailsButtonSize = _detailsButton.getPreferredSize();
        _refreshButtonSize = _refreshButton.getPreferredSize();

        // _cb is final and is only read from the refresh thread, so assigning it this late in the
        // constructor is enough.
        _cb = cb;

        if (_seed != null) {
            update();
        }
    }

    public HubSeedDescriptor getSeed() {
        return _seed;
    }

    /**
     * Every step dereferences _seed, so this must only run with a non-null seed. updateInstall
     * runs before updateDetails and updateRefresh because they size themselves from the install
     * button's current preferred size.
     */
    private void update() {
        updateInstall();
        updateDetails();
        updateRefresh();
        updateDelete();
        updateDescription();
    }
    
    private Font getFontScaled(String key){
    return LAF.getFont(key);
    }

    private void updateDescription() {
        // A restriction reason takes priority over the normal details text. Text holding an HTML
        // link is reduced to plain text, and a missing text becomes an empty string, so the label
        // is always given a string.
        String restriction = _seed.getRestrictionReason();
        String details = restriction != null ? restriction : _seed.getDetails();
        if (details == null) {
            details = "";
        } else if (HtmlUtils.containsHtmlLink(details)) {
            details = HtmlUtils.getPlainText(details);
        }
        _descriptionLabel.setForeground(LAF.getColor("hub-item-description-hover-fg"));
        _descriptionLabel.setFont(getFontScaled("hub-item-description-hover-font"));
        _descriptionLabel.setText(details);
    }

    private void updateInstall() {
        // A seed with no granted URLs counts as restricted, and its install button is hidden
        // entirely.
        boolean restricted = _seed.getGrantedHubSeedUrls().isEmpty();
        boolean installed = HubSeedSettings.getDefault().isInstalled(_seed);

        updateBackground(installed);

        // The default text assumes the seed is installed and is swapped only when it is not, so
        // the label always matches the flag read just above.
        String text = "[UNINSTALL]";
        _installButton.setVisible(!restricted);
        if (!installed) {
            text = "[INSTALL]";
        }
        _installButton.setText(text);
        // When the seed has no restriction reason this passes null, which in Swing removes the
        // tooltip.
        _installButton.setToolTipText(_seed.getRestrictionReason());
    }

    /**
     * Installed and uninstalled items get different background keys. The key name itself, not the
     * resolved colour, is stored on each button as the buttonBg property.
     */
    private void updateBackground(boolean installed) {
        String bgString;
        if (installed) {
            bgString = "hub-item-installed-bg";
        } else {
            bgString = "hub-item-bg";
        }
        Color bg = LAF.getColor(bgString);
        _installButton.putClientProperty("buttonBg", bgString);
        _detailsButton.putClientProperty("buttonBg", bgString);
        _refreshButton.putClientProperty("buttonBg", bgString);
        _buttonPanel2.setBackground(bg);
        repaint();
    }

    /**
     * Takes the largest width and the largest height separately. For example, (80, 20) and (60,
     * 24) give (80, 24), and with no arguments the result is (0, 0).
     */
    private Dimension getMax(Dimension... d) {
        Dimension returnSize = new Dimension(0, 0);
        for (Dimension d1 : d) {
            if (d1.width > returnSize.width) {
                returnSize.width = d1.width;
            }
            if (d1.height > returnSize.height) {
                returnSize.height = d1.height;
            }
        }
        return returnSize;
    }

    private void updateDetails() {
        // Sizes the details button from the install button's current text and both natural sizes,
        // so the details, refresh and install buttons share one width in the column.
        _detailsButton.setPreferredSize(getMax(_installButton.getPreferredSize(), _detailsButtonSize, _refreshButtonSize));
    }

    private void updateRefresh() {
        boolean installed = HubSeedSettings.getDefault().isInstalled(_seed);
        _refreshButton.setPreferredSize(getMax(_installButton.getPreferredSize(), _detailsButtonSize, _refreshButtonSize));

        // Refreshing only makes sense for an installed seed, so the button is shown only then,
        // even though it is still resized above.
        _refreshButton.setVisible(installed);
    }

    private void updateDelete() {
        boolean isCustom = _seed.isCustom();
        // Both the panel and the button are toggled, so a non-custom seed reserves no space at the
        // east edge.
        _deletePanel.setVisible(isCustom);
        _deleteButton.setVisible(isCustom);
    }

    private void install() {
        String msg = "Are you sure you want to install " + _seed.getDisplayName() + "?";
        NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg, "Install Transforms");
        // Nothing happens on cancel. On OK the install analytics event is sent before any license
        // check, so it is recorded even if installation is later refused.
        if (NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
            InstallHubItemEvent.send(InstallHubItemEvent.Trigger.ELNERO_DATA_HUB, _seed);
            LicenseMode licenseMode;
            // The license mode is fetched with the wait cursor shown. The finally block hides the
            // cursor again even if the lookup throws.
            try {
                WindowUtil.showWaitCursor();
                licenseMode = LicenseManager.getInstance().getLicenseMode(true);
            } finally {
                WindowUtil.hideWaitCursor();
            }
            String errorMessage = null;
            boolean showLicenseManager = false;
            // The first matching check wins. An invalid license or Elnero ID comes first, then an
            // offline server (skipped for custom seeds), then unknown or free offline mode, then
            // custom seeds not allowed under the Elnero ID mode. For example, a valid Elnero ID
            // that is offline with a non-custom seed gets the server message and does not open the
            // license manager.
            if ((licenseMode.hasLicense() && !licenseMode.isLicenseValid())
                    || (licenseMode.isElneroIdMode() && !licenseMode.isElneroIdValid())) {
                errorMessage = "The Elnero Data Hub item could not be installed because your license is invalid.";
                showLicenseManager = true;
            } else if (!_seed.isCustom() && (licenseMode.hasLicense() || licenseMode.isElneroIdMode())
                    && !licenseMode.isOnline()) {
                errorMessage = "The Elnero Data Hub item could not be installed because the Elnero license server could not be reached.";
            } else if (licenseMode.isUnknown() || licenseMode.isFreeOfflineMode()) {
                errorMessage = "Installing Tranform Hub items are not allowed in your current license mode.";
                showLicenseManager = true;
            } else if (_seed.isCustom()
                    && licenseMode.isElneroIdMode()
                    && !ElneroIdProductRestrictions.allowInternalHubItem(licenseMode)) {

                errorMessage = "Installing Internal Tranform Hub items are not allowed in your current license mode.";
                showLicenseManager = true;
            }
            if (errorMessage != null) {
                LOG.log(Level.WARNING, errorMessage);
                NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(errorMessage);
                descriptor.setTitle("Failed");
                descriptor.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(descriptor);

                if (showLicenseManager) {
                    // Only the license-state failures open the license manager after the error
                    // dialog; the offline case just reports.
                    SystemAction.get(LicenseManagerAction.class).actionPerformed(null);
                }
            } else {
                // The required-inputs step comes after every license check passes, so the edit
                // dialog is never shown for a refused install.
                if (requiredInputsPrompt()) {
                    List transformSeeds = HubSeedRegistry.getDefault().getTransformSeeds(_seed);
                    // The installed flag is set before SeedDiscoveryManager installs and is reset
                    // to false if install returns false.
                    HubSeedSettings.getDefault().setInstalled(_seed, true);
                    if (!SeedDiscoveryManager.getDefault().install(_seed, transformSeeds)) {
                        HubSeedSettings.getDefault().setInstalled(_seed, false);
                    }
                }
            }
        }
    }

    private boolean requiredInputsPrompt(){
        HubSeedRequiredSettingsController controller = new HubSeedRequiredSettingsController(_seed);
        // When the controller reports its inputs as present, no dialog is shown and the method
        // returns true. Otherwise the edit dialog opens, and the method returns true only if it is
        // closed with OK.
        boolean hasRequired = controller.hasRequiredInputs();
        if(!hasRequired){
            EditDialogDescriptor descriptor = new EditDialogDescriptor(_seed.getDisplayName(), controller);
            hasRequired = NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(descriptor));
        }
        return hasRequired;
    }
    
    
    private void uninstall() {
        String msg = "Are you sure you want to uninstall " + _seed.getDisplayName() + "?";
        String title = "Uninstall Transforms";
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, title);
        DialogDisplayer dialogDisplayer = DialogDisplayer.getDefault();
        // The transforms are uninstalled before the installed flag is cleared. The success message
        // reuses the same title and is shown only after confirmation.
        if (NotifyDescriptor.OK_OPTION.equals(dialogDisplayer.notify(nd))) {
            SeedDiscoveryManager.getDefault().uninstall(_seed);
            HubSeedSettings.getDefault().setInstalled(_seed, false);

            msg = "Transforms uninstalled successfully.";
            nd = new NotifyDescriptor.Message(msg);
            nd.setTitle(title);
            dialogDisplayer.notify(nd);
        }
    }

    @Override
    public void onSeedChanged() {
        update();
    }

    @Override
    protected void onHoveredChanged() {
    }

    @Override
    protected void onPanelClicked() {
        // A click anywhere on the panel acts like the details button; the event argument is null
        // because the handler never reads it.
        _detailsButtonActionPerformed(null);
    }

    private void showDetailsDialog() {
        OpenHubItemDetailsEvent.send(_seed.getName());
        showDialog(new HubSeedDetailsPanel(_seed), "Transform Seed Details");
    }

    private void refreshSeed() {
        //to be sure all urls have valid certificates
        boolean updateInstalledSeed = false;
        // The flag follows each granted URL in turn. A URL that needs the certificate wizard sets
        // it true. One that does not sets it false and stops the loop. An exception sets it false
        // but moves on to the next URL. So with A needing the wizard and B throwing, nothing is
        // updated. With A throwing and B needing the wizard, the seed is updated. With no granted
        // URLs, nothing is updated.
        for (HubSeedUrl grantedHubSeedUrl : _seed.getGrantedHubSeedUrls()) {
            try {
                String accessToken = TransformsAuthHeaders.getAuthHeaders(grantedHubSeedUrl.getUrl()).getAccessToken();
                boolean showCertInstallWizard
                        = CertificateUtils.mustShowWizard(grantedHubSeedUrl.getUrl(), false, true, false, accessToken);
                if (showCertInstallWizard) {
                    updateInstalledSeed = true;
                } else {
                    updateInstalledSeed = false;
                    break;
                }
            } catch (RuntimeException ex) {
                LOG.log(Level.WARNING, "Can't fetch certificate for hub seed.", ex);
                updateInstalledSeed = false;
            }
        }
        if (updateInstalledSeed) {
            SeedDiscoveryManager.getDefault().updateInstalledSeed(_seed);
        }
    }

    private void showDialog(JComponent panel, String title) {
        // The dialog title doubles as the look-and-feel key for the border colour.
        Color borderBg = LAF.getColor(title);
        JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
        outerPanel.setBackground(borderBg);
        outerPanel.add(panel);

        JButton closeButton = new JButton("Close");
        closeButton.setBorderPainted(false);
        // The dialog is modal and Close is both its only option and its default. Because the
        // dialog is modal, setVisible(true) below blocks until it is dismissed.
        DialogDescriptor dd = new DialogDescriptor(outerPanel, title, true, new JButton[]{closeButton}, closeButton, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);

        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        closeButton.requestFocusInWindow();
        dialog.setVisible(true);
    }

    private void showEditDialog() {
        CustomSeedHelper.editSeed(_seed);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The left panel needs _seed, so _seed must already be assigned when this runs, as it is
        // in the constructor.
        _leftPanel = new HubSeedLeftPanel(_seed);
        _descriptionLabel = new MultiLineLabel();
        _buttonPanel = new JPanel();
        _buttonPanel2 = new JPanel();
        _installButton = new JButton();
        _detailsButton = new JButton();
        _refreshButton = new JButton();
        jPanel1 = new JPanel();
        _deletePanel = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(0, 5, 6, 5));
        setOpaque(false);
        setLayout(new BorderLayout());

        _leftPanel.setLayout(new BorderLayout());

        // This text comes from the resource bundle, and updateDescription replaces it whenever a
        // seed is present.
        Mnemonics.setLocalizedText(_descriptionLabel, NbBundle.getMessage(HubSeedHoverPanel.class, "HubSeedHoverPanel._descriptionLabel.text")); // NOI18N
        _descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
        _descriptionLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 3));
        _descriptionLabel.setMaximumSize(new Dimension(2000, 2000));
        _descriptionLabel.setVerticalTextPosition(SwingConstants.TOP);
        _leftPanel.add(_descriptionLabel, BorderLayout.CENTER);

        add(_leftPanel, BorderLayout.CENTER);

        _buttonPanel.setOpaque(false);
        _buttonPanel.setLayout(new BorderLayout());

        _buttonPanel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        _buttonPanel2.setOpaque(false);
        _buttonPanel2.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(_installButton, NbBundle.getMessage(HubSeedHoverPanel.class, "HubSeedHoverPanel._installButton.text")); // NOI18N
        _installButton.setHorizontalAlignment(SwingConstants.RIGHT);
        _installButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        _installButton.setMargin(new Insets(1, 3, 1, 3));
        _installButton.setMinimumSize(new Dimension(1, 1));
        _installButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _installButtonActionPerformed(evt);
            }
        });
        // Rows run top to bottom: a stretching filler in row 0, then refresh, details and install.
        // The filler's weighty of 1 pushes the three buttons to the bottom of the column.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_END;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        _buttonPanel2.add(_installButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_detailsButton, NbBundle.getMessage(HubSeedHoverPanel.class, "HubSeedHoverPanel._detailsButton.text")); // NOI18N
        _detailsButton.setHorizontalAlignment(SwingConstants.RIGHT);
        _detailsButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        _detailsButton.setMargin(new Insets(1, 3, 1, 3));
        _detailsButton.setMinimumSize(new Dimension(1, 1));
        _detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _detailsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        _buttonPanel2.add(_detailsButton, gridBagConstraints);

        Mnemonics.setLocalizedText(_refreshButton, NbBundle.getMessage(HubSeedHoverPanel.class, "HubSeedHoverPanel._refreshButton.text")); // NOI18N
        _refreshButton.setHorizontalAlignment(SwingConstants.RIGHT);
        _refreshButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        _refreshButton.setMargin(new Insets(1, 3, 1, 3));
        _refreshButton.setMinimumSize(new Dimension(1, 1));
        _refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _refreshButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        _buttonPanel2.add(_refreshButton, gridBagConstraints);

        jPanel1.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The filler takes all spare vertical space; without it the buttons would be centred in
        // the column instead of resting at the bottom.
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        _buttonPanel2.add(jPanel1, gridBagConstraints);

        _buttonPanel.add(_buttonPanel2, BorderLayout.CENTER);

        _deletePanel.setMinimumSize(new Dimension(1, 1));
        _deletePanel.setOpaque(false);
        _deletePanel.setLayout(new GridBagLayout());
        // The delete panel sits east of the button column and is shown only for custom seeds by
        // updateDelete.
        _buttonPanel.add(_deletePanel, BorderLayout.EAST);

        add(_buttonPanel, BorderLayout.EAST);
    }// </editor-fold>//GEN-END:initComponents

    private void _detailsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__detailsButtonActionPerformed
        // Custom seeds open the custom seed editor; all other seeds open the read-only details
        // dialog.
        if (_seed.isCustom()) {
            showEditDialog();
        } else {
            showDetailsDialog();
        }
    }//GEN-LAST:event__detailsButtonActionPerformed

    private void _installButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__installButtonActionPerformed
        // The install button toggles: an installed seed is uninstalled, an unrestricted one goes
        // through install(), and a restricted one (no granted URLs) is sent to the purchase or
        // upgrade flow instead.
        boolean installed = HubSeedSettings.getDefault().isInstalled(_seed);
        if (installed) {
            uninstall();
        } else {
            boolean restricted = _seed.getGrantedHubSeedUrls().isEmpty();
            if (restricted) {
                // Passing false here reads the license mode without the waiting lookup that
                // install() asks for with true.
                LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
                // A license key is passed on only when a licence is held; otherwise null.
                String licenseKey = licenseMode.hasLicense() ? LicenseManager.getInstance().getLicenseKey() : null;
                // A free mode selects the purchase page and buyPlan; otherwise the upgrade
                // page and upgradePlan are used.
                String url = licenseMode.isFree() ? ElneroUrl.getCurrent().getGotoPurchase() : ElneroUrl.getCurrent().getGotoUpgrade();
                // The last argument is true only outside free mode, in step with the upgrade page
                // chosen above.
                BrowseToUrl.go(url, "GatewayElneroID", licenseKey, !licenseMode.isFree());
                if (licenseMode.isFree()) {
                    BrowseToUrl.buyPlan(licenseKey);
                } else {
                    BrowseToUrl.upgradePlan(licenseKey);
                }
                // After the browser pages are opened, product selection is offered in the
                // application as well.
                ProductSelectionAction.perform();
            } else {
                install();
            }
        }
    }//GEN-LAST:event__installButtonActionPerformed

    private void _refreshButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event__refreshButtonActionPerformed
        // The refresh runs on its own named thread so the certificate checks stay off the event
        // thread. The finally block makes completed() follow started() even if refreshSeed throws.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _cb.started();
                    refreshSeed();
                } finally {
                    _cb.completed();
                }
            }
        }, "Refresh Hub Item");
        t.start();
    }//GEN-LAST:event__refreshButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel _buttonPanel;
    /**
     * Holds the three action buttons, and its background tracks the installed state through
     * updateBackground.
     */
    private JPanel _buttonPanel2;
    private JPanel _deletePanel;
    private JLabel _descriptionLabel;
    private JButton _detailsButton;
    private JButton _installButton;
    private HubSeedLeftPanel _leftPanel;
    private JButton _refreshButton;
    /**
     * Empty filler in row 0 of the button column.
     */
    private JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
}
