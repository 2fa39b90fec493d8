/*
 * Builds a modal product chooser with a heading, a toolbar row, and one block per product (One,
 * XL, Classic, CE and casefile). Each block has an icon, a title, action buttons or an active
 * label, and a wrapped description laid over a tinted background panel. showDialog creates the
 * close button, hands it to the panel, and after the dialog closes reads back the result that a
 * button handler stored before clicking that button; an ACTIVATE result then continues into
 * ActivationTypePanel. update() reads the current LicenseMode from LicenseManager and sets the
 * blocks' visibility, captions and colors. It runs once from the constructor and again on every
 * license change while the panel is displayable, because addNotify registers the listener and
 * removeNotify removes it. A module preference records whether the panel has been removed before,
 * and that choice picks the heading text.
 */
package com.dalnono.elnero.licensing.ui.product;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.HtmlBrowser;
import org.openide.awt.Mnemonics;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Extends JPanel so that showDialog can pass it as the message of a DialogDescriptor. Besides the
 * widgets, its state is the result chosen by a button and a license listener that is attached only
 * while the panel is displayable. The first-show flag lives in module preferences rather than in a
 * field, so it outlasts each instance.
 */
public class ProductSelectionPanel extends JPanel {

    /**
     * Key under this module's NbPreferences node. It is read with a default of true, so a missing
     * entry counts as a first showing, and removeNotify writes it as false.
     */
    private static final String PREF_FIRST_SHOW = "elnero.product-selection.first-show";
    /**
     * Captions that update() puts on oneBuyButton. oneBuyButtonActionPerformed compares the live
     * caption with PURCHASE to choose between the buy and upgrade pages, so these two strings must
     * stay different.
     */
    private static final String PURCHASE = "Purchase";
    private static final String UPGRADE = "Upgrade";

    /**
     * A field initializer, which Java runs before the constructor body, so initComponents can
     * already read button colors from it. UIDefaults.getColor returns null for a key with no Color
     * entry, and a component given a null background takes its parent's.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    /**
     * Supplied by showDialog, which also makes it the dialog's only option. Handlers that end the
     * selection call its doClick, so the dialog closes the same way as when the user presses the
     * button.
     */
    private final JButton closeButton;
    /**
     * Stays null until a selecting handler assigns it. The compare, buy, register and options
     * buttons never set it, so a dialog closed after using only those buttons returns null.
     */
    private ProductSelectionResult result;

    /**
     * Non-null only between addNotify and removeNotify. removeChangeListener must receive this
     * same instance for the manager to drop it.
     */
    private ChangeListener licenseListener;

    /**
     * Creates new form ProductSelectionPanel
     */
    public ProductSelectionPanel(JButton closeButton) {
        this.closeButton = closeButton;

        // initComponents creates every widget field, so all the color and text calls below must
        // come after it, or they would reach null fields.
        initComponents();
        
        // These colors are set here and not in update() because they do not depend on the license
        // mode.
        setBackground(LAF.getColor("3-main-dark-color"));
        welcomePanel.setBackground(LAF.getColor("7-heading-panel-background"));

        Color orange = LAF.getColor("3-elnero-orange");
        titleLabel.setForeground(orange);
        titleMsgLabel.setForeground(orange);

        // White text for the six mode buttons, fixed for the life of the panel; their backgrounds
        // come from LAF keys in initComponents. ceRegisterButton gets a LAF background there but
        // is not given a foreground here.
        Color modeFgColor = Color.WHITE;
        ceLoginButton.setForeground(modeFgColor);
        casefileButton.setForeground(modeFgColor);
        classicActivateButton.setForeground(modeFgColor);
        xlActivateButton.setForeground(modeFgColor);
        oneActivateButton.setForeground(modeFgColor);
        oneBuyButton.setForeground(modeFgColor);

        // The bundle heading texts are replaced with these fixed English strings only while the
        // stored flag is still true. Once a removeNotify has stored false, later panels keep the
        // bundle texts set in initComponents.
        if(isFirstShow()){
            titleLabel.setText("Product Selection");
            titleMsgLabel.setText("Please select how you want to use Elnero.");
        }

        // Sets the blocks for the license state at construction time. The listener is not
        // registered until addNotify, so this call is what makes the first paint match the
        // license.
        update();
    }

    @Override
    public void addNotify() {
        // Called when the panel joins a displayable hierarchy, for example when the dialog is
        // shown. Registering here rather than in the constructor means a panel that is built but
        // never shown leaves nothing attached to the shared LicenseManager.
        super.addNotify();
        
        // Ignores the event and recomputes the whole panel from the manager's current mode, so
        // repeated notifications give the same end state.
        licenseListener = (ChangeEvent evt) -> {
            update();
        };
        LicenseManager.getDefault().addChangeListener(licenseListener);
    }

    @Override
    public void removeNotify() {
        // Runs on every removal, the first or not, so from then on isFirstShow() returns false for
        // later panels of this module.
        setFirstShow(false);

        // This has to run before the field is nulled. If the order were reversed, removeChangeListener would be
        // handed null and the registered listener would stay attached to the manager.
        LicenseManager.getDefault().removeChangeListener(licenseListener);
        licenseListener = null;

        super.removeNotify();
    }

    /**
     * Read by showDialog after the modal dialog returns. It holds the last choice stored by one of
     * the six selecting buttons, or null if none was pressed.
     */
    public ProductSelectionResult getResult() {
        return result;
    }

    /**
     * Derives all mode-dependent state of the product blocks from the license mode: which action
     * button or active label shows, the buy button's caption, and the background and text colors.
     * It writes each of these properties on every call, so it can run any number of times and the
     * panel ends up matching the latest mode.
     */
    private void update() {
        LicenseManager licMan = LicenseManager.getDefault();
        LicenseMode licenseMode = licMan.getLicenseMode(false);

        // Each product's action button and its "active" label sit in the same grid cell, so only
        // one of the pair should be visible at a time. For classic and XL the button checks hasLicense()
        // but the label checks isClassicMode() or isXlMode(). When hasLicense() is true for one of them, the other product's
        // cell shows neither.
        ceLoginButton.setVisible(!licenseMode.isFreeOnlineMode());
        // Example: with isFreeOnlineMode() true, the CE cell shows its active label and hides the
        // login button. ceRegisterButton in the row above is never touched here, so it stays
        // visible in every mode.
        ceActiveLabel.setVisible(licenseMode.isFreeOnlineMode());
        casefileButton.setVisible(!licenseMode.isFreeOfflineMode());
        // The casefile pair works the same way on isFreeOfflineMode(): the button hides exactly
        // when its active label shows.
        casefileActiveLabel.setVisible(licenseMode.isFreeOfflineMode());
        // Classic, XL and One activation all hide on the same hasLicense() flag, not on their own product
        // flags.
        classicActivateButton.setVisible(!licenseMode.hasLicense());
        classicActiveLabel.setVisible(licenseMode.isClassicMode());
        xlActivateButton.setVisible(!licenseMode.hasLicense());
        xlActiveLabel.setVisible(licenseMode.isXlMode());
        // Example with hasLicense() true, isClassicMode() true and isXlMode() false: all three
        // activate buttons hide, the classic cell shows its active label, the XL cell is empty,
        // the One activate row is empty, and oneBuyButton stays visible as Upgrade.
        oneActivateButton.setVisible(!licenseMode.hasLicense());

        // The buy/upgrade button shows when hasLicense() is false, and also when isClassicMode() or isXlMode() is true
        // while hasLicense() is true. It is the only mode button that can stay visible while hasLicense() is true.
        oneBuyButton.setVisible(!licenseMode.hasLicense() || licenseMode.isClassicMode() || licenseMode.isXlMode());
        // Overwrites the bundle caption that initComponents gave the button. From construction on,
        // the caption is always one of the two constants, and the click handler tests that
        // caption.
        oneBuyButton.setText(licenseMode.hasLicense() ? UPGRADE : PURCHASE);

        // One has no button that is the exact opposite of this label. Its activate button follows
        // hasLicense(), and its buy button follows the rule above.
        oneActiveLabel.setVisible(licenseMode.isOneMode());

        // The block whose mode flag is true gets the selected background key, and every other
        // block gets the plain one. Both the background panel and the scroll pane's viewport are
        // set because the description text areas are non-opaque inside the viewport, which would
        // otherwise paint its own color over the tinted panel. Example: with isXlMode() true, only
        // xlBgPanel and the XL viewport take product-selected-bg.
        Color modeBgColor = LAF.getColor("product-bg");
        Color activeBgColor = LAF.getColor("product-selected-bg");
        Color ceBgColor = licenseMode.isFreeOnlineMode() ? activeBgColor : modeBgColor;
        ceBgPanel.setBackground(ceBgColor);
        ceScrollPane.getViewport().setBackground(ceBgColor);
        Color casefileBgColor = licenseMode.isFreeOfflineMode() ? activeBgColor : modeBgColor;
        casefileBgPanel.setBackground(casefileBgColor);
        casefileScrollPane.getViewport().setBackground(casefileBgColor);
        Color classicBgColor = licenseMode.isClassicMode() ? activeBgColor : modeBgColor;
        classicBgPanel.setBackground(classicBgColor);
        classicScrollPane.getViewport().setBackground(classicBgColor);
        Color xlBgColor = licenseMode.isXlMode() ? activeBgColor : modeBgColor;
        xlBgPanel.setBackground(xlBgColor);
        xlScrollPane.getViewport().setBackground(xlBgColor);
        Color oneBgColor = licenseMode.isOneMode() ? activeBgColor : modeBgColor;
        oneBgPanel.setBackground(oneBgColor);
        oneScrollPane.getViewport().setBackground(oneBgColor);

        // Text colors follow the same flags: the title, active label and description of the
        // matching block switch to the selected foreground. Action buttons are left out, and their
        // white text from the constructor never changes.
        Color modeFgColor = LAF.getColor("product-fg");
        Color activeFgColor = LAF.getColor("product-selected-fg");
        Color ceFgColor = licenseMode.isFreeOnlineMode() ? activeFgColor : modeFgColor;
        ceLabel.setForeground(ceFgColor);
        ceActiveLabel.setForeground(ceFgColor);
        ceTextArea.setForeground(ceFgColor);

        Color casefileFgColor = licenseMode.isFreeOfflineMode() ? activeFgColor : modeFgColor;
        casefileLabel.setForeground(casefileFgColor);
        casefileActiveLabel.setForeground(casefileFgColor);
        casefileTextArea.setForeground(casefileFgColor);
        
        Color classicFgColor = licenseMode.isClassicMode() ? activeFgColor : modeFgColor;
        classicLabel.setForeground(classicFgColor);
        classicActiveLabel.setForeground(classicFgColor);
        classicTextArea.setForeground(classicFgColor);
        
        Color xlFgColor = licenseMode.isXlMode() ? activeFgColor : modeFgColor;
        xlLabel.setForeground(xlFgColor);
        xlActiveLabel.setForeground(xlFgColor);
        xlTextArea.setForeground(xlFgColor);

        Color oneFgColor = licenseMode.isOneMode() ? activeFgColor : modeFgColor;
        oneLabel.setForeground(oneFgColor);
        oneActiveLabel.setForeground(oneFgColor);
        oneTextArea.setForeground(oneFgColor);
    }

    /**
     * Shows the products in a modal dialog. Activating a licensed product goes on to the choice of
     * how to activate it (ActivationTypePanel). Null when the dialog is closed without a choice.
     */
    public static ProductSelectionResult showDialog() {
        // A new button and a new panel are created on every call, so no result from an earlier
        // dialog carries over.
        JButton closeButton = new JButton("Close");
        ProductSelectionPanel panel = new ProductSelectionPanel(closeButton);
        DialogDescriptor dd = new DialogDescriptor(panel, "Product Selection");
        // The button becomes the dialog's sole option. By default, pressing an option closes a
        // DialogDescriptor dialog, and that is how the handlers' doClick calls end the selection.
        dd.setOptions(new Object[]{closeButton});
        // Blocks until the modal dialog closes. By then any selecting handler has already stored
        // its result in the panel.
        DialogDisplayer.getDefault().notify(dd);
        ProductSelectionResult result = panel.getResult();
        // Only ACTIVATE is forwarded. The user then picks an activation type, and that dialog's
        // return value replaces ACTIVATE. RUN_CE, RUN_CASEFILE, OFFLINE and null pass through
        // unchanged. The classic, XL and One buttons all store ACTIVATE, so the caller cannot tell
        // which of them was pressed.
        return result == ProductSelectionResult.ACTIVATE ? ActivationTypePanel.showActivationDialog() : result;
    }

    private boolean isFirstShow(){
        // Returns true when the key is absent, so a module with no stored value counts as showing
        // for the first time.
        return NbPreferences.forModule(getClass()).getBoolean(PREF_FIRST_SHOW, true);
    }

    private void setFirstShow(boolean firstShow){
        // Stored under this module's preferences node, which every instance of the panel shares.
        NbPreferences.forModule(getClass()).putBoolean(PREF_FIRST_SHOW, firstShow);
    }

    private void showOptions() {
        // Opens the platform options window at the category path "General". It neither closes the
        // selection dialog nor sets a result.
        OptionsDisplayer.getDefault().open("General");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All widgets are created first and placed afterward. Seven buttons get their background
        // from a per-product LAF key right after creation, while the constructor later sets six of
        // them to white text.
        welcomePanel = new JPanel();
        titleLabel = new JLabel();
        titleMsgLabel = new JLabel();
        productsPanel = new JPanel();
        topPanel = new JPanel();
        chooseProductLabel = new JLabel();
        topRightPanel = new JPanel();
        compareButton = new JButton();
        activateOfflineButton = new JButton();
        optionsButton = new JButton();
        ceIconLabel = new JLabel();
        ceLabel = new JLabel();
        ceRegisterButton = new JButton();
        ceRegisterButton.setBackground(LAF.getColor("8-ce-color"));
        ceLoginButton = new JButton();
        ceLoginButton.setBackground(LAF.getColor("8-ce-color"));
        ceActiveLabel = new JLabel();
        ceScrollPane = new JScrollPane();
        ceTextArea = new JTextArea();
        ceBgPanel = new JPanel();
        casefileIconLabel = new JLabel();
        casefileLabel = new JLabel();
        casefileButton = new JButton();
        casefileButton.setBackground(LAF.getColor("8-casefile-color"));
        casefileActiveLabel = new JLabel();
        casefileScrollPane = new JScrollPane();
        casefileTextArea = new JTextArea();
        casefileBgPanel = new JPanel();
        classicIconLabel = new JLabel();
        classicLabel = new JLabel();
        classicActivateButton = new JButton();
        classicActivateButton.setBackground(LAF.getColor("8-classic-color"));
        classicActiveLabel = new JLabel();
        classicScrollPane = new JScrollPane();
        classicTextArea = new JTextArea();
        classicBgPanel = new JPanel();
        xlIconLabel = new JLabel();
        xlLabel = new JLabel();
        xlActivateButton = new JButton();
        xlActivateButton.setBackground(LAF.getColor("8-xl-color"));
        xlActiveLabel = new JLabel();
        xlScrollPane = new JScrollPane();
        xlTextArea = new JTextArea();
        xlBgPanel = new JPanel();
        oneIconLabel = new JLabel();
        oneLabel = new JLabel();
        oneActivateButton = new JButton();
        oneActivateButton.setBackground(LAF.getColor("8-one-color2"));
        oneBuyButton = new JButton();
        oneBuyButton.setBackground(LAF.getColor("8-one-color2"));
        oneActiveLabel = new JLabel();
        oneScrollPane = new JScrollPane();
        oneTextArea = new JTextArea();
        oneBgPanel = new JPanel();
        fillerPanel = new JPanel();

        // The top level has two rows in column 0. welcomePanel in row 0 keeps its preferred
        // height, and productsPanel in row 1 has weighty 1.0, so it takes all extra height when
        // the dialog grows.
        setLayout(new GridBagLayout());

        welcomePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        welcomePanel.setLayout(new GridBagLayout());

        // deriveFont(style, size) keeps the family, ORs in bold and adds 4 points, so a 12-point
        // default becomes 16-point bold. The product titles use the same formula.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD, titleLabel.getFont().getSize()+4));
        // Mnemonics.setLocalizedText takes the text from the bundle and treats an ampersand in it
        // as a mnemonic marker instead of showing it. The constructor may replace this text on a
        // first showing.
        Mnemonics.setLocalizedText(titleLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.titleLabel.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        welcomePanel.add(titleLabel, gridBagConstraints);

        titleMsgLabel.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(titleMsgLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.titleMsgLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        welcomePanel.add(titleMsgLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        // Horizontal fill with weightx 1.0 and no weighty: the heading stretches to the dialog's
        // width but never takes extra height.
        add(welcomePanel, gridBagConstraints);

        productsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        productsPanel.setLayout(new GridBagLayout());

        // Toolbar row: the prompt label fills the center, and the three buttons sit to its right
        // in topRightPanel, separated by the 6-pixel horizontal gaps of BorderLayout(6, 0).
        topPanel.setLayout(new BorderLayout());

        chooseProductLabel.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(chooseProductLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.chooseProductLabel.text")); // NOI18N
        topPanel.add(chooseProductLabel, BorderLayout.CENTER);

        topRightPanel.setLayout(new BorderLayout(6, 0));

        compareButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        // The icon path must exist on the classpath. getResource returns null for a missing path,
        // the ImageIcon(URL) constructor then throws, and construction of the panel fails.
        compareButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        Mnemonics.setLocalizedText(compareButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.compareButton.text_1")); // NOI18N
        compareButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compareButtonActionPerformed(evt);
            }
        });
        topRightPanel.add(compareButton, BorderLayout.WEST);

        activateOfflineButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(activateOfflineButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.activateOfflineButton.text")); // NOI18N
        activateOfflineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                activateOfflineButtonActionPerformed(evt);
            }
        });
        topRightPanel.add(activateOfflineButton, BorderLayout.CENTER);

        optionsButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(optionsButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.optionsButton.text")); // NOI18N
        optionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                optionsButtonActionPerformed(evt);
            }
        });
        topRightPanel.add(optionsButton, BorderLayout.EAST);

        topPanel.add(topRightPanel, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // REMAINDER makes the toolbar span every column that the product blocks below use.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 6, 3, 6);
        productsPanel.add(topPanel, gridBagConstraints);

        // Product blocks are stacked by gridy: One in rows 1 to 3, XL in 4 to 5, Classic in 6 to
        // 7, CE in 8 to 10 and casefile in 11 to 12. Each block uses column 0 for the icon,
        // columns 1 to 2 for the title, column 1 for buttons or the active label, and columns 3 to
        // 4 for the description.
        ceIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/CE_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(ceIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceIconLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        // Spans three rows because CE has two button rows, register and login. XL, Classic and
        // casefile span two rows, and One spans three.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(ceIconLabel, gridBagConstraints);

        ceLabel.setFont(ceLabel.getFont().deriveFont(ceLabel.getFont().getStyle() | Font.BOLD, ceLabel.getFont().getSize()+4));
        Mnemonics.setLocalizedText(ceLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(ceLabel, gridBagConstraints);

        ceRegisterButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        ceRegisterButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        Mnemonics.setLocalizedText(ceRegisterButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceRegisterButton.text")); // NOI18N
        ceRegisterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ceRegisterButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 3, 3);
        productsPanel.add(ceRegisterButton, gridBagConstraints);

        ceLoginButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(ceLoginButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceLoginButton.text")); // NOI18N
        ceLoginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ceLoginButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // With only horizontal fill, the PAGE_START anchor keeps the button at the top of its cell
        // if the row grows taller.
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(ceLoginButton, gridBagConstraints);

        // deriveFont(float) changes only the size, so the active label keeps the default style and
        // is 3 points larger, for example 12 to 15.
        ceActiveLabel.setFont(ceActiveLabel.getFont().deriveFont(ceActiveLabel.getFont().getSize()+3f));
        ceActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(ceActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceActiveLabel.text")); // NOI18N
        // Shares column 1, row 10 with ceLoginButton, and update() keeps only one of the two
        // visible.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(ceActiveLabel, gridBagConstraints);

        // With no horizontal scroll bar and wrapping on word boundaries, the description wraps to
        // the viewport's width instead of scrolling sideways.
        ceScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        ceTextArea.setEditable(false);
        // Twenty columns set the text area's preferred width, which is the width the description
        // column asks for before weightx gives it extra space.
        ceTextArea.setColumns(20);
        ceTextArea.setLineWrap(true);
        ceTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceTextArea.text")); // NOI18N
        ceTextArea.setWrapStyleWord(true);
        ceTextArea.setMargin(new Insets(3, 3, 3, 3));
        ceTextArea.setMinimumSize(new Dimension(20, 10));
        // Non-opaque, so the viewport background that update() sets per mode shows behind the
        // text.
        ceTextArea.setOpaque(false);
        ceScrollPane.setViewportView(ceTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The five description scroll panes are the only cells in productsPanel with weightx, so
        // all extra width goes to columns 3 to 4.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(ceScrollPane, gridBagConstraints);

        // ceBgPanel has no children, so with fill BOTH it just covers the whole CE block behind
        // the icon, title, buttons and description.
        ceBgPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        // Added after the CE widgets. Swing paints a container's children in reverse order of
        // addition, so a component added later is drawn under the ones added earlier. Adding this
        // panel first would draw it over the block.
        productsPanel.add(ceBgPanel, gridBagConstraints);

        casefileIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/CF_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(casefileIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileIconLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(casefileIconLabel, gridBagConstraints);

        casefileLabel.setFont(casefileLabel.getFont().deriveFont(casefileLabel.getFont().getStyle() | Font.BOLD, casefileLabel.getFont().getSize()+4));
        Mnemonics.setLocalizedText(casefileLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(casefileLabel, gridBagConstraints);

        casefileButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(casefileButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileButton.text")); // NOI18N
        casefileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                casefileButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 9, 3);
        productsPanel.add(casefileButton, gridBagConstraints);

        casefileActiveLabel.setFont(casefileActiveLabel.getFont().deriveFont(casefileActiveLabel.getFont().getSize()+3f));
        casefileActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(casefileActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileActiveLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(casefileActiveLabel, gridBagConstraints);

        casefileScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        casefileTextArea.setEditable(false);
        casefileTextArea.setColumns(20);
        casefileTextArea.setLineWrap(true);
        casefileTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileTextArea.text")); // NOI18N
        casefileTextArea.setWrapStyleWord(true);
        casefileTextArea.setMargin(new Insets(3, 3, 3, 3));
        casefileTextArea.setMinimumSize(new Dimension(20, 10));
        casefileTextArea.setOpaque(false);
        casefileScrollPane.setViewportView(casefileTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(casefileScrollPane, gridBagConstraints);

        // Gaps running from zero to unbounded give the panel no preferred size of its own, so its
        // size comes entirely from the grid cells it fills.
        GroupLayout casefileBgPanelLayout = new GroupLayout(casefileBgPanel);
        casefileBgPanel.setLayout(casefileBgPanelLayout);
        casefileBgPanelLayout.setHorizontalGroup(
            casefileBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        casefileBgPanelLayout.setVerticalGroup(
            casefileBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // Covers rows 11 and 12 across all columns. fillerPanel, which is added later, also
        // occupies row 12.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        productsPanel.add(casefileBgPanel, gridBagConstraints);

        classicIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/Classic_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(classicIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicIconLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(classicIconLabel, gridBagConstraints);

        classicLabel.setFont(classicLabel.getFont().deriveFont(classicLabel.getFont().getStyle() | Font.BOLD, classicLabel.getFont().getSize()+4));
        Mnemonics.setLocalizedText(classicLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(classicLabel, gridBagConstraints);

        classicActivateButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(classicActivateButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicActivateButton.text")); // NOI18N
        classicActivateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                classicActivateButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 9, 3);
        productsPanel.add(classicActivateButton, gridBagConstraints);

        classicActiveLabel.setFont(classicActiveLabel.getFont().deriveFont(classicActiveLabel.getFont().getSize()+3f));
        classicActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(classicActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicActiveLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(classicActiveLabel, gridBagConstraints);

        classicScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        classicTextArea.setEditable(false);
        classicTextArea.setColumns(20);
        classicTextArea.setLineWrap(true);
        classicTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicTextArea.text")); // NOI18N
        classicTextArea.setWrapStyleWord(true);
        classicTextArea.setMargin(new Insets(3, 3, 3, 3));
        classicTextArea.setMinimumSize(new Dimension(20, 10));
        classicTextArea.setOpaque(false);
        classicScrollPane.setViewportView(classicTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(classicScrollPane, gridBagConstraints);

        GroupLayout classicBgPanelLayout = new GroupLayout(classicBgPanel);
        classicBgPanel.setLayout(classicBgPanelLayout);
        // The 788 by 88 gaps give this panel a nonzero preferred size, unlike the other block
        // backgrounds; with fill BOTH it still stretches to the cells it spans.
        classicBgPanelLayout.setHorizontalGroup(
            classicBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 788, Short.MAX_VALUE)
        );
        classicBgPanelLayout.setVerticalGroup(
            classicBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 88, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        productsPanel.add(classicBgPanel, gridBagConstraints);

        xlIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/XL_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(xlIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.xlIconLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(xlIconLabel, gridBagConstraints);

        xlLabel.setFont(xlLabel.getFont().deriveFont(xlLabel.getFont().getStyle() | Font.BOLD, xlLabel.getFont().getSize()+4));
        Mnemonics.setLocalizedText(xlLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.xlLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(xlLabel, gridBagConstraints);

        xlActivateButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(xlActivateButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceButton1.text")); // NOI18N
        xlActivateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xlActivateButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 9, 3);
        productsPanel.add(xlActivateButton, gridBagConstraints);

        xlActiveLabel.setFont(xlActiveLabel.getFont().deriveFont(xlActiveLabel.getFont().getSize()+3f));
        xlActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(xlActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.xlActiveLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(xlActiveLabel, gridBagConstraints);

        xlScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        xlTextArea.setEditable(false);
        xlTextArea.setColumns(20);
        xlTextArea.setLineWrap(true);
        xlTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.xlTextArea.text")); // NOI18N
        xlTextArea.setWrapStyleWord(true);
        xlTextArea.setMargin(new Insets(3, 3, 3, 3));
        xlTextArea.setMinimumSize(new Dimension(20, 10));
        xlTextArea.setOpaque(false);
        xlScrollPane.setViewportView(xlTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(xlScrollPane, gridBagConstraints);

        GroupLayout xlBgPanelLayout = new GroupLayout(xlBgPanel);
        xlBgPanel.setLayout(xlBgPanelLayout);
        xlBgPanelLayout.setHorizontalGroup(
            xlBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        xlBgPanelLayout.setVerticalGroup(
            xlBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        productsPanel.add(xlBgPanel, gridBagConstraints);

        oneIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/One_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(oneIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.oneIconLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(oneIconLabel, gridBagConstraints);

        oneLabel.setFont(oneLabel.getFont().deriveFont(oneLabel.getFont().getStyle() | Font.BOLD, oneLabel.getFont().getSize()+4));
        Mnemonics.setLocalizedText(oneLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.oneLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(oneLabel, gridBagConstraints);

        oneActivateButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        Mnemonics.setLocalizedText(oneActivateButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.oneActivateButton.text")); // NOI18N
        oneActivateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                oneActivateButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 3, 3);
        // oneActivateButton and oneBuyButton sit in separate rows, 2 and 3, so both can show at
        // once. Only the buy button shares a cell, row 3, with oneActiveLabel.
        productsPanel.add(oneActivateButton, gridBagConstraints);

        oneBuyButton.setFont(new Font("Dialog", 0, 12)); // NOI18N
        oneBuyButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        // This bundle caption is replaced by update() in the constructor, before the panel is
        // first shown.
        Mnemonics.setLocalizedText(oneBuyButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.oneBuyButton.text")); // NOI18N
        oneBuyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                oneBuyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(oneBuyButton, gridBagConstraints);

        oneActiveLabel.setFont(oneActiveLabel.getFont().deriveFont(oneActiveLabel.getFont().getSize()+3f));
        oneActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(oneActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.oneActiveLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(oneActiveLabel, gridBagConstraints);

        oneScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        oneTextArea.setEditable(false);
        oneTextArea.setColumns(20);
        oneTextArea.setLineWrap(true);
        oneTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.oneTextArea.text")); // NOI18N
        oneTextArea.setWrapStyleWord(true);
        oneTextArea.setMargin(new Insets(3, 3, 3, 3));
        oneTextArea.setMinimumSize(new Dimension(20, 10));
        oneTextArea.setOpaque(false);
        oneScrollPane.setViewportView(oneTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(oneScrollPane, gridBagConstraints);

        GroupLayout oneBgPanelLayout = new GroupLayout(oneBgPanel);
        oneBgPanel.setLayout(oneBgPanelLayout);
        oneBgPanelLayout.setHorizontalGroup(
            oneBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        oneBgPanelLayout.setVerticalGroup(
            oneBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        productsPanel.add(oneBgPanel, gridBagConstraints);

        GroupLayout fillerPanelLayout = new GroupLayout(fillerPanel);
        fillerPanel.setLayout(fillerPanelLayout);
        fillerPanelLayout.setHorizontalGroup(
            fillerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        fillerPanelLayout.setVerticalGroup(
            fillerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // fillerPanel is the only component of productsPanel with weighty, so spare height inside
        // productsPanel goes to row 12, and the rows above keep their preferred heights.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        productsPanel.add(fillerPanel, gridBagConstraints);

        // Row 1 of the outer grid. Together with weighty 1.0 on the outer cell and the filler
        // inside, this lets the product list absorb resizing.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        add(productsPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Records the choice before clicking the close button, so it is already stored when the dialog
     * closes and showDialog reads it. showDialog returns RUN_CE unchanged.
     */
    private void ceLoginButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ceLoginButtonActionPerformed
        result = ProductSelectionResult.RUN_CE;
        closeButton.doClick();
    }//GEN-LAST:event_ceLoginButtonActionPerformed

    /**
     * Passes the license key exactly as LicenseManager returns it. The dialog stays open and
     * result is not changed.
     */
    private void compareButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_compareButtonActionPerformed
        String licenseKey = LicenseManager.getDefault().getLicenseKey();
        BrowseToUrl.compareProducts(licenseKey);
    }//GEN-LAST:event_compareButtonActionPerformed

    /**
     * Same close path as the CE login, storing RUN_CASEFILE.
     */
    private void casefileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_casefileButtonActionPerformed
        result = ProductSelectionResult.RUN_CASEFILE;
        closeButton.doClick();
    }//GEN-LAST:event_casefileButtonActionPerformed

    /**
     * Classic, XL and One activation all share this body: store ACTIVATE, then close, after which
     * showDialog opens ActivationTypePanel.
     */
    private void classicActivateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_classicActivateButtonActionPerformed
        result = ProductSelectionResult.ACTIVATE;
        closeButton.doClick();
    }//GEN-LAST:event_classicActivateButtonActionPerformed

    /**
     * Identical to the classic handler, so the stored result does not record which product was
     * chosen.
     */
    private void xlActivateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_xlActivateButtonActionPerformed
        result = ProductSelectionResult.ACTIVATE;
        closeButton.doClick();
    }//GEN-LAST:event_xlActivateButtonActionPerformed

    /**
     * showDialog returns OFFLINE directly, without passing through ActivationTypePanel.
     */
    private void activateOfflineButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_activateOfflineButtonActionPerformed
        result = ProductSelectionResult.OFFLINE;
        closeButton.doClick();
    }//GEN-LAST:event_activateOfflineButtonActionPerformed

    private void oneActivateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_oneActivateButtonActionPerformed
        result = ProductSelectionResult.ACTIVATE;
        closeButton.doClick();
    }//GEN-LAST:event_oneActivateButtonActionPerformed

    private void oneBuyButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_oneBuyButtonActionPerformed
        // The key is read at click time rather than cached by the panel.
        String licenseKey = LicenseManager.getDefault().getLicenseKey();
        // The branch comes from the button's current caption, which update() sets from hasLicense().
        // Anything other than exactly PURCHASE, including a localized caption, leads to the
        // upgrade page.
        if (PURCHASE.equals(oneBuyButton.getText())) {
            BrowseToUrl.buyPlan(licenseKey);
        } else {
            BrowseToUrl.upgradePlan(licenseKey);
        }
    }//GEN-LAST:event_oneBuyButtonActionPerformed

    private void ceRegisterButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ceRegisterButtonActionPerformed
        try {
            // Any failure in building or showing the URL, such as a MalformedURLException from an
            // unusable address, is caught below and only printed. The dialog stays open and no
            // result is set.
            URL url = new URL(ElneroUrl.getCurrent().getGotoCeRegister());
            // The browser is asked to show the address only when isRemoteFileURL returns false for
            // it; otherwise the click has no visible effect.
            if (!FileUtilities.isRemoteFileURL(url)) {
                HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }//GEN-LAST:event_ceRegisterButtonActionPerformed

    private void optionsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_optionsButtonActionPerformed
        showOptions();
    }//GEN-LAST:event_optionsButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton activateOfflineButton;
    /**
     * Form fields, one set per product block: icon, title, action buttons, active label,
     * description scroll pane, text area and background panel. All are assigned in initComponents,
     * before the constructor's own code reads them.
     */
    private JLabel casefileActiveLabel;
    private JPanel casefileBgPanel;
    private JButton casefileButton;
    private JLabel casefileIconLabel;
    private JLabel casefileLabel;
    private JScrollPane casefileScrollPane;
    private JTextArea casefileTextArea;
    private JLabel ceActiveLabel;
    private JPanel ceBgPanel;
    private JLabel ceIconLabel;
    private JLabel ceLabel;
    private JButton ceLoginButton;
    private JButton ceRegisterButton;
    private JScrollPane ceScrollPane;
    private JTextArea ceTextArea;
    private JLabel chooseProductLabel;
    private JButton classicActivateButton;
    private JLabel classicActiveLabel;
    private JPanel classicBgPanel;
    private JLabel classicIconLabel;
    private JLabel classicLabel;
    private JScrollPane classicScrollPane;
    private JTextArea classicTextArea;
    private JButton compareButton;
    private JPanel fillerPanel;
    private JButton oneActivateButton;
    private JLabel oneActiveLabel;
    private JPanel oneBgPanel;
    private JButton oneBuyButton;
    private JLabel oneIconLabel;
    private JLabel oneLabel;
    private JScrollPane oneScrollPane;
    private JTextArea oneTextArea;
    private JButton optionsButton;
    private JPanel productsPanel;
    private JLabel titleLabel;
    private JLabel titleMsgLabel;
    private JPanel topPanel;
    private JPanel topRightPanel;
    private JPanel welcomePanel;
    private JButton xlActivateButton;
    private JLabel xlActiveLabel;
    private JPanel xlBgPanel;
    private JLabel xlIconLabel;
    private JLabel xlLabel;
    private JScrollPane xlScrollPane;
    private JTextArea xlTextArea;
    // End of variables declaration//GEN-END:variables
}
