/*
 * Builds a Swing panel where the user picks how to run Elnero: four product rows, each with a
 * button to run, activate or buy, plus compare and offline-activation buttons. The constructor
 * lays out the widgets, colours them from the Elnero look-and-feel defaults and calls update(),
 * which reads a mode object from LicenseManager and toggles which buttons, "active" labels and row
 * highlights are visible. While the panel is in a displayed hierarchy, a change listener
 * registered in addNotify re-runs update() and is handed back in removeNotify. Run and activate
 * buttons store a ProductSelectionResult and then click the injected close button, so getResult is
 * meaningful only after such a click. A module preference records whether the panel has been shown
 * before.
 */
package com.dalnono.elnero.licensing.ui.product;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.A;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.event.ChangeListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Panel whose visible controls follow the current license mode and whose chosen action is exposed
 * through getResult after the supplied close button has been clicked.
 */
public class ProductSelectionPanel extends JPanel
{
    /**
     * Preference key for the first-show flag: it reads as true until removeNotify has stored
     * false, so only the first display gets the alternate heading text.
     */
    private static final String PREF_FIRST_SHOW = "elnero.product-selection.first-show";
    
    /**
     * Text for xlBuyButton. The button's label is not just display text:
     * xlBuyButtonActionPerformed compares the current text with PURCHASE to choose which page to
     * open, so both constants must stay in step with update().
     */
    private static final String PURCHASE = "Purchase";
    private static final String UPGRADE = "Upgrade";
    
    /**
     * Field initializers run before the constructor body, so LAF is already set when
     * initComponents reads button colours from it; a key missing from these defaults gives a null
     * colour.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    /**
     * Button owned by the caller; handlers call doClick on it to close whatever holds this panel
     * after recording a result. It is never added to this panel.
     */
    private final JButton closeButton;
    /**
     * Null until a run, activate or offline button is pressed; the buy and compare buttons leave
     * it unchanged, and so does closing the panel by any other route.
     */
    private ProductSelectionResult result;
    /**
     * Listener held only between addNotify and removeNotify so the exact instance passed to the
     * license manager's A can later be passed to B.
     */
    private ChangeListener licenseListener;
    
    /**
     * Requires a non-null close button, because every result-setting handler calls doClick on it.
     */
    public ProductSelectionPanel(JButton closeButton)
    {
        this.closeButton = closeButton;
        
        // Must run first: it creates every component that the colouring lines below and update()
        // touch, and it sets the bundle title text that the first-show branch may overwrite.
        initComponents();
        
        // Overrides the backgrounds set in initComponents with look-and-feel colours; the heading
        // area and the outer panel get different keys so the welcome block stands out.
        setBackground(LAF.getColor("3-main-dark-color"));
        welcomePanel.setBackground(LAF.getColor("7-heading-panel-background"));
        Color orange = LAF.getColor("3-elnero-orange");
        titleLabel.setForeground(orange);
        titleMsgLabel.setForeground(orange);
        
        // White text on all six product action buttons, whose backgrounds were set to per-product
        // colours in initComponents.
        Color modeFgColor = Color.WHITE;
        ceButton.setForeground(modeFgColor);
        casefileButton.setForeground(modeFgColor);
        classicActivateButton.setForeground(modeFgColor);
        classicBuyButton.setForeground(modeFgColor);
        xlActivateButton.setForeground(modeFgColor);
        xlBuyButton.setForeground(modeFgColor);
        
        // Reads the first text area's current background and applies it to all four, so the
        // descriptions share one colour taken from the CE area.
        Color descriptionBgColor = ceTextArea.getBackground();
        ceTextArea.setBackground(descriptionBgColor);
        casefileTextArea.setBackground(descriptionBgColor);
        classicTextArea.setBackground(descriptionBgColor);
        xlTextArea.setBackground(descriptionBgColor);
        
        // On first display the heading is replaced with a fixed prompt; on later displays the
        // bundle texts from initComponents stay.
        if(isFirstShow())
        {
            titleLabel.setText("Product Selection");
            titleMsgLabel.setText("Please select how you want to use Elnero.");
        }
        
        // Sets the initial visibility and highlights before any listener exists; later license
        // changes reach update() only through the listener added in addNotify.
        update();
    }

    /**
     * Registers for license changes only once the panel joins a displayable hierarchy, so a panel
     * that is built but never shown holds no listener. The lambda calls update() on every change
     * event and ignores the event itself.
     */
    @Override
    public void addNotify()
    {
        super.addNotify();
        
        licenseListener = e -> update();
        LicenseManager.A().A(licenseListener);
    }

    /**
     * Undoes addNotify in reverse order: marks the panel as seen, hands the same listener instance
     * to B and clears it, and only then lets Swing detach the peer.
     */
    @Override
    public void removeNotify()
    {
        // Set on removal rather than on construction, so a panel that is created but never shown
        // does not use up the first-show heading.
        setFirstShow(false);
        
        LicenseManager.A().B(licenseListener);
        licenseListener = null;
        
        super.removeNotify();
    }
    
    /**
     * Returns the action chosen by the last result-setting button (RUN_CE, RUN_CASEFILE, ACTIVATE
     * or OFFLINE), or null if none was pressed.
     */
    public ProductSelectionResult getResult()
    {
        return this.result;
    }
    
    /**
     * Recomputes all mode-dependent visibility, button text and row highlight from one mode object
     * fetched from LicenseManager. Each row has a button and an "active" label that share one grid
     * cell, and the boolean results of J, E, B, F and K from that mode object decide which of the
     * two shows.
     */
    private void update()
    {
        LicenseManager licMan = LicenseManager.A();
        // Fetches the mode object once, so every toggle below uses the same snapshot.
        A licenseMode = licMan.A(false);
        
        // CE row: J() true shows the active label and hides the run button; J() false does the
        // reverse, so exactly one of the pair is visible.
        ceButton.setVisible(!licenseMode.J());
        ceActiveLabel.setVisible(licenseMode.J());
        
        // Casefile row follows E() in the same complementary way as the CE row.
        casefileButton.setVisible(!licenseMode.E());
        casefileActiveLabel.setVisible(licenseMode.E());
        
        // Both classic buttons hide when B() is true, while the classic active label follows F()
        // instead, so the button and label visibility come from two separate flags.
        classicActivateButton.setVisible(!licenseMode.B());
        classicBuyButton.setVisible(!licenseMode.B());
        classicActiveLabel.setVisible(licenseMode.F());
        
        // The XL activate button hides under the same B() condition as the classic buttons.
        xlActivateButton.setVisible(!licenseMode.B());
        // Worked cases: B() false shows the buy button with "Purchase"; B() true and F() true
        // shows it with "Upgrade"; B() true and F() false hides it.
        xlBuyButton.setVisible(!licenseMode.B() || licenseMode.F());
        // The text chosen here is what xlBuyButtonActionPerformed later tests, so it picks between
        // the buy and upgrade pages.
        xlBuyButton.setText(licenseMode.B() ? UPGRADE : PURCHASE);
        xlActiveLabel.setVisible(licenseMode.K());
        
        // A fresh JButton supplies the look-and-feel's default button background, brightened one
        // step, as the colour of inactive rows.
        Color modeBgColor = new JButton().getBackground().brighter();
        Color activeBgColor = Color.WHITE;
        // The row whose flag is true gets a white background panel; the others get the brightened
        // default. Each row's flag matches the one that controls that row's active label.
        ceBgPanel.setBackground(licenseMode.J() ? activeBgColor : modeBgColor);
        casefileBgPanel.setBackground(licenseMode.E() ? activeBgColor : modeBgColor);
        classicBgPanel.setBackground(licenseMode.F() ? activeBgColor : modeBgColor);
        xlBgPanel.setBackground(licenseMode.K() ? activeBgColor : modeBgColor);
    }
    
    /**
     * Reads the first-show flag from this module's preferences node, defaulting to true when
     * nothing has been stored.
     */
    private boolean isFirstShow()
    {
        return NbPreferences.forModule(getClass()).getBoolean(PREF_FIRST_SHOW, true);
    }
    
    /**
     * Writes the flag to the same module node that isFirstShow reads.
     */
    private void setFirstShow(boolean firstShow)
    {
        NbPreferences.forModule(getClass()).putBoolean(PREF_FIRST_SHOW, firstShow);
    }

    /**
     * Creates and places every component. The outer panel has three grid rows: the welcome
     * heading, the products panel, and a filler that takes the spare height. Within productsPanel,
     * rows 1–3 hold XL, 4–6 Classic, 7–8 CE and 9–10 Casefile, below a toolbar in row 0, so the
     * on-screen order differs from the order of the code.
     */
    private void initComponents()
    {

        welcomePanel = new JPanel();
        titleLabel = new JLabel();
        titleMsgLabel = new JLabel();
        productsPanel = new JPanel();
        topPanel = new JPanel();
        chooseProductLabel = new JLabel();
        topRightPanel = new JPanel();
        compareButton = new JButton();
        activateOfflineButton = new JButton();
        ceIconLabel = new JLabel();
        ceLabel = new JLabel();
        ceButton = new JButton();
        // Product buttons get their colour keys here, before the constructor gives them white
        // foregrounds; each product's buttons share one key.
        ceButton.setBackground(LAF.getColor("8-ce-color"));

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
        classicBuyButton = new JButton();
        classicBuyButton.setBackground(LAF.getColor("8-classic-color"));
        classicActiveLabel = new JLabel();
        classicScrollPane = new JScrollPane();
        classicTextArea = new JTextArea();
        classicBgPanel = new JPanel();
        xlIconLabel = new JLabel();
        xlLabel = new JLabel();
        xlActivateButton = new JButton();
        xlActivateButton.setBackground(LAF.getColor("8-xl-color"));
        xlBuyButton = new JButton();
        xlBuyButton.setBackground(LAF.getColor("8-xl-color"));
        xlActiveLabel = new JLabel();
        xlScrollPane = new JScrollPane();
        xlTextArea = new JTextArea();
        xlBgPanel = new JPanel();
        dumyPanel = new JPanel();

        // GridBagLayout on this panel stacks the welcome panel, the products panel and the filler
        // panel vertically.
        setLayout(new GridBagLayout());

        welcomePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        welcomePanel.setLayout(new GridBagLayout());

        // Bold and four points larger than the label's default font; the same derivation is used
        // for each product name label.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD, titleLabel.getFont().getSize() + 4));
        // Mnemonics.setLocalizedText sets the label text and takes an ampersand in the bundle
        // string as the mnemonic marker.
        Mnemonics.setLocalizedText(titleLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.titleLabel.text"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        welcomePanel.add(titleLabel, gridBagConstraints);

        titleMsgLabel.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        Mnemonics.setLocalizedText(titleMsgLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.titleMsgLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        welcomePanel.add(titleMsgLabel, gridBagConstraints);

        // Row 0 of the outer panel, stretched horizontally with weightx 1 so the heading spans the
        // full width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(welcomePanel, gridBagConstraints);

        // The preferred size fixes the products area at 700 by 426 unless the layout has room to
        // stretch it horizontally.
        productsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        productsPanel.setPreferredSize(new java.awt.Dimension(700, 426));
        productsPanel.setLayout(new GridBagLayout());

        // The choose-product label takes the centre, and the compare and offline buttons sit
        // together at the east edge through topRightPanel.
        topPanel.setLayout(new BorderLayout());

        chooseProductLabel.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        Mnemonics.setLocalizedText(chooseProductLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.chooseProductLabel.text"));
        topPanel.add(chooseProductLabel, BorderLayout.CENTER);

        topRightPanel.setLayout(new BorderLayout(6, 0));

        compareButton.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        // The image must be on the classpath at this path: getResource returns null otherwise, and
        // the ImageIcon URL constructor then throws, so the panel cannot be built.
        compareButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        Mnemonics.setLocalizedText(compareButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.compareButton.text_1"));
        compareButton.setOpaque(false);
        // Anonymous listeners forward to the private handler methods near the end of the class.
        compareButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compareButtonActionPerformed(evt);
            }
        });
        topRightPanel.add(compareButton, BorderLayout.CENTER);

        activateOfflineButton.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        Mnemonics.setLocalizedText(activateOfflineButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.activateOfflineButton.text"));
        activateOfflineButton.setOpaque(false);
        activateOfflineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                activateOfflineButtonActionPerformed(evt);
            }
        });
        topRightPanel.add(activateOfflineButton, BorderLayout.EAST);

        topPanel.add(topRightPanel, BorderLayout.EAST);

        // Row 0 spans all columns with REMAINDER, placing the toolbar above every product row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 6, 3, 6);
        productsPanel.add(topPanel, gridBagConstraints);

        // CE block starts at row 7; its icon spans rows 7 and 8 in column 0.
        ceIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/CE_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(ceIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceIconLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(ceIconLabel, gridBagConstraints);

        ceLabel.setFont(ceLabel.getFont().deriveFont(ceLabel.getFont().getStyle() | Font.BOLD, ceLabel.getFont().getSize() + 4));
        Mnemonics.setLocalizedText(ceLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(ceLabel, gridBagConstraints);

        ceButton.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        Mnemonics.setLocalizedText(ceButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceButton.text"));
        ceButton.setOpaque(false);
        ceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ceButtonActionPerformed(evt);
            }
        });
        // ceButton and ceActiveLabel below are both placed in cell (1, 8); update() keeps only one
        // visible, so they never overlap on screen.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 9, 3);
        productsPanel.add(ceButton, gridBagConstraints);

        ceActiveLabel.setFont(ceActiveLabel.getFont().deriveFont(ceActiveLabel.getFont().getSize()+3f));
        ceActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(ceActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceActiveLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(ceActiveLabel, gridBagConstraints);

        // Horizontal scrolling is disabled and the text area wraps at word boundaries, so long
        // descriptions grow downward and scroll vertically only.
        ceScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Read-only description loaded from the resource bundle; columns 20 and the small minimum
        // size keep the text area from forcing the row wide.
        ceTextArea.setEditable(false);
        ceTextArea.setColumns(20);
        ceTextArea.setLineWrap(true);
        ceTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceTextArea.text"));
        ceTextArea.setWrapStyleWord(true);
        ceTextArea.setMargin(new Insets(3, 3, 3, 3));
        ceTextArea.setMinimumSize(new java.awt.Dimension(20, 10));
        ceScrollPane.setViewportView(ceTextArea);

        // The description takes columns 3 and 4 with weightx 1, so it absorbs extra horizontal
        // space, while the icon and button columns keep their preferred widths.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(ceScrollPane, gridBagConstraints);

        // Initial dark colour; update() replaces it with white or the brightened button colour as
        // soon as the constructor calls it.
        ceBgPanel.setBackground(new Color(51, 51, 51));

        // A single gap with minimum 0, preferred 788 by 76 and maximum Short.MAX_VALUE gives this
        // empty panel a preferred size and lets it stretch to the size of its grid cell.
        GroupLayout ceBgPanelLayout = new GroupLayout(ceBgPanel);
        ceBgPanel.setLayout(ceBgPanelLayout);
        ceBgPanelLayout.setHorizontalGroup(ceBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 788, Short.MAX_VALUE)
        );
        ceBgPanelLayout.setVerticalGroup(ceBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 76, Short.MAX_VALUE)
        );

        // The background panel spans every column and both CE rows. It is added after the icon,
        // label, button and text so that it has a higher index in productsPanel; Swing paints
        // higher-index children underneath, so adding it earlier would hide the row's controls.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        productsPanel.add(ceBgPanel, gridBagConstraints);

        // Casefile block at rows 9 and 10, laid out like the CE block.
        casefileIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/CF_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(casefileIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileIconLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(casefileIconLabel, gridBagConstraints);

        casefileLabel.setFont(casefileLabel.getFont().deriveFont(casefileLabel.getFont().getStyle() | Font.BOLD, casefileLabel.getFont().getSize() + 4));
        Mnemonics.setLocalizedText(casefileLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(casefileLabel, gridBagConstraints);

        casefileButton.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        Mnemonics.setLocalizedText(casefileButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileButton.text"));
        casefileButton.setOpaque(false);
        casefileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                casefileButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 9, 3);
        productsPanel.add(casefileButton, gridBagConstraints);

        casefileActiveLabel.setFont(casefileActiveLabel.getFont().deriveFont(casefileActiveLabel.getFont().getSize()+3f));
        casefileActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(casefileActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileActiveLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(casefileActiveLabel, gridBagConstraints);

        casefileScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        casefileTextArea.setEditable(false);
        casefileTextArea.setColumns(20);
        casefileTextArea.setLineWrap(true);
        casefileTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.casefileTextArea.text"));
        casefileTextArea.setWrapStyleWord(true);
        casefileTextArea.setMargin(new Insets(3, 3, 3, 3));
        casefileTextArea.setMinimumSize(new java.awt.Dimension(20, 10));
        casefileScrollPane.setViewportView(casefileTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(casefileScrollPane, gridBagConstraints);

        casefileBgPanel.setBackground(new Color(51, 51, 51));

        GroupLayout casefileBgPanelLayout = new GroupLayout(casefileBgPanel);
        casefileBgPanel.setLayout(casefileBgPanelLayout);
        // Unlike the other three background panels, this one prefers zero size, so its cell is
        // sized only by the Casefile controls it lies behind.
        casefileBgPanelLayout.setHorizontalGroup(casefileBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        casefileBgPanelLayout.setVerticalGroup(casefileBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        productsPanel.add(casefileBgPanel, gridBagConstraints);

        // Classic block spans three rows (4 to 6) because it has two buttons stacked in column 1.
        classicIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/Classic_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(classicIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicIconLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(classicIconLabel, gridBagConstraints);

        classicLabel.setFont(classicLabel.getFont().deriveFont(classicLabel.getFont().getStyle() | Font.BOLD, classicLabel.getFont().getSize() + 4));
        Mnemonics.setLocalizedText(classicLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(classicLabel, gridBagConstraints);

        classicActivateButton.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        Mnemonics.setLocalizedText(classicActivateButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicActivateButton.text"));
        classicActivateButton.setOpaque(false);
        classicActivateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                classicActivateButtonActionPerformed(evt);
            }
        });
        // Activate button in row 5, with the buy button in row 6 underneath.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 3, 3);
        productsPanel.add(classicActivateButton, gridBagConstraints);

        classicBuyButton.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        classicBuyButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        Mnemonics.setLocalizedText(classicBuyButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicBuyButton.text"));
        classicBuyButton.setOpaque(false);
        classicBuyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                classicBuyButtonActionPerformed(evt);
            }
        });
        // classicBuyButton and classicActiveLabel share cell (1, 6); their visibility comes from
        // different flags in update().
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(classicBuyButton, gridBagConstraints);

        classicActiveLabel.setFont(classicActiveLabel.getFont().deriveFont(classicActiveLabel.getFont().getSize()+3f));
        classicActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(classicActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicActiveLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(classicActiveLabel, gridBagConstraints);

        classicScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        classicTextArea.setEditable(false);
        classicTextArea.setColumns(20);
        classicTextArea.setLineWrap(true);
        classicTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.classicTextArea.text"));
        classicTextArea.setWrapStyleWord(true);
        classicTextArea.setMargin(new Insets(3, 3, 3, 3));
        classicTextArea.setMinimumSize(new java.awt.Dimension(20, 10));
        classicScrollPane.setViewportView(classicTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(classicScrollPane, gridBagConstraints);

        classicBgPanel.setBackground(new Color(51, 51, 51));

        GroupLayout classicBgPanelLayout = new GroupLayout(classicBgPanel);
        classicBgPanel.setLayout(classicBgPanelLayout);
        classicBgPanelLayout.setHorizontalGroup(classicBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 788, Short.MAX_VALUE)
        );
        classicBgPanelLayout.setVerticalGroup(classicBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 107, Short.MAX_VALUE)
        );

        // Added after the Classic controls for the same painting-order reason as the CE background
        // panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        productsPanel.add(classicBgPanel, gridBagConstraints);

        // XL block at rows 1 to 3, directly below the toolbar, so it appears first on screen.
        xlIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/XL_logo_64.png"))); // NOI18N
        Mnemonics.setLocalizedText(xlIconLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.xlIconLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new Insets(9, 12, 9, 3);
        productsPanel.add(xlIconLabel, gridBagConstraints);

        xlLabel.setFont(xlLabel.getFont().deriveFont(xlLabel.getFont().getStyle() | Font.BOLD, xlLabel.getFont().getSize() + 4));
        Mnemonics.setLocalizedText(xlLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.xlLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(9, 3, 3, 3);
        productsPanel.add(xlLabel, gridBagConstraints);

        xlActivateButton.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        // The activate button's text comes from the bundle key ceButton1.text.
        Mnemonics.setLocalizedText(xlActivateButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceButton1.text")); // NOI18N
        xlActivateButton.setOpaque(false);
        xlActivateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xlActivateButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 3, 3);
        productsPanel.add(xlActivateButton, gridBagConstraints);

        xlBuyButton.setFont(new Font("Dialog", Font.PLAIN, 12)); // NOI18N
        xlBuyButton.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/browser.png"))); // NOI18N
        // Initial label comes from the bundle, but update() replaces it with PURCHASE or UPGRADE,
        // and the handler reads that replaced text.
        Mnemonics.setLocalizedText(xlBuyButton, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.ceButton3.text")); // NOI18N
        xlBuyButton.setOpaque(false);
        xlBuyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xlBuyButtonActionPerformed(evt);
            }
        });
        // xlBuyButton and xlActiveLabel both sit in cell (1, 3), matching the classic row's
        // layout.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(xlBuyButton, gridBagConstraints);

        xlActiveLabel.setFont(xlActiveLabel.getFont().deriveFont(xlActiveLabel.getFont().getSize() + 3f));
        xlActiveLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(xlActiveLabel, NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.xlActiveLabel.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 13, 13, 3);
        productsPanel.add(xlActiveLabel, gridBagConstraints);

        xlScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        xlTextArea.setEditable(false);
        xlTextArea.setColumns(20);
        xlTextArea.setLineWrap(true);
        xlTextArea.setText(NbBundle.getMessage(ProductSelectionPanel.class, "ProductSelectionPanel.xlTextArea.text"));
        xlTextArea.setWrapStyleWord(true);
        xlTextArea.setMargin(new Insets(3, 3, 3, 3));
        xlTextArea.setMinimumSize(new java.awt.Dimension(20, 10));
        xlScrollPane.setViewportView(xlTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(9, 3, 9, 12);
        productsPanel.add(xlScrollPane, gridBagConstraints);

        xlBgPanel.setBackground(new Color(51, 51, 51));

        GroupLayout xlBgPanelLayout = new GroupLayout(xlBgPanel);
        xlBgPanel.setLayout(xlBgPanelLayout);
        xlBgPanelLayout.setHorizontalGroup(xlBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 788, Short.MAX_VALUE)
        );
        xlBgPanelLayout.setVerticalGroup(xlBgPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 107, Short.MAX_VALUE)
        );

        // XL background spans rows 1 to 3 and is added after the XL controls so it paints behind
        // them.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        productsPanel.add(xlBgPanel, gridBagConstraints);

        // Products panel in outer row 1, anchored top-left and stretched only horizontally; its
        // height stays at its preferred size.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        add(productsPanel, gridBagConstraints);

        // Empty filler whose group layout prefers zero size.
        GroupLayout dumyPanelLayout = new GroupLayout(dumyPanel);
        dumyPanel.setLayout(dumyPanelLayout);
        dumyPanelLayout.setHorizontalGroup(dumyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        dumyPanelLayout.setVerticalGroup(dumyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // Row 2 with weighty 1 takes all spare vertical space, which keeps the heading and
        // products panel pinned to the top when the window is taller than they need.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(dumyPanel, gridBagConstraints);
    }

    /**
     * Records RUN_CE before clicking the close button, so the result is already set when the close
     * action runs.
     */
    private void ceButtonActionPerformed(ActionEvent evt) {
        result = ProductSelectionResult.RUN_CE;
        closeButton.doClick();
    }

    /**
     * Passes the key from LicenseManager's C to BrowseToUrl.compareProducts; the panel stays open
     * and result is not touched.
     */
    private void compareButtonActionPerformed(ActionEvent evt) {
        String licenseKey = LicenseManager.A().C();
        BrowseToUrl.compareProducts(licenseKey);
    }

    /**
     * Same pattern as the CE handler, with RUN_CASEFILE.
     */
    private void casefileButtonActionPerformed(ActionEvent evt) {
        result = ProductSelectionResult.RUN_CASEFILE;
        closeButton.doClick();
    }

    /**
     * Classic and XL activate buttons both report ACTIVATE, so the result does not tell which
     * product's button was pressed.
     */
    private void classicActivateButtonActionPerformed(ActionEvent evt) {
        result = ProductSelectionResult.ACTIVATE;
        closeButton.doClick();
    }

    private void xlActivateButtonActionPerformed(ActionEvent evt) {
        result = ProductSelectionResult.ACTIVATE;
        closeButton.doClick();
    }

    /**
     * Opens the classic purchase page with the current key and leaves the panel open and the
     * result unchanged.
     */
    private void classicBuyButtonActionPerformed(ActionEvent evt) {
        String licenseKey = LicenseManager.A().C();
        BrowseToUrl.buyClassic(licenseKey);
    }

    /**
     * Branches on the button's current text rather than on the license mode, so the page opened
     * matches the label update() last set: "Purchase" opens buyXL, and any other text opens
     * upgradeToXL.
     */
    private void xlBuyButtonActionPerformed(ActionEvent evt) {
        String licenseKey = LicenseManager.A().C();
        if(PURCHASE.equals(xlBuyButton.getText()))
        {
            BrowseToUrl.buyXL(licenseKey);
        }
        else
        {
            BrowseToUrl.upgradeToXL(licenseKey);
        }
    }

    /**
     * Offline activation is chosen from the toolbar and closes the panel with OFFLINE as the
     * result.
     */
    private void activateOfflineButtonActionPerformed(ActionEvent evt) {
        result = ProductSelectionResult.OFFLINE;
        closeButton.doClick();
    }

    /**
     * Component fields assigned only in initComponents; update(), the constructor and the handlers
     * read them afterwards, so none may be used before initComponents has run.
     */
    private JButton activateOfflineButton;
    private JLabel casefileActiveLabel;
    private JPanel casefileBgPanel;
    private JButton casefileButton;
    private JLabel casefileIconLabel;
    private JLabel casefileLabel;
    private JScrollPane casefileScrollPane;
    private JTextArea casefileTextArea;
    private JLabel ceActiveLabel;
    private JPanel ceBgPanel;
    private JButton ceButton;
    private JLabel ceIconLabel;
    private JLabel ceLabel;
    private JScrollPane ceScrollPane;
    private JTextArea ceTextArea;
    private JLabel chooseProductLabel;
    private JButton classicActivateButton;
    private JLabel classicActiveLabel;
    private JPanel classicBgPanel;
    private JButton classicBuyButton;
    private JLabel classicIconLabel;
    private JLabel classicLabel;
    private JScrollPane classicScrollPane;
    private JTextArea classicTextArea;
    private JButton compareButton;
    private JPanel dumyPanel;
    private JPanel productsPanel;
    private JLabel titleLabel;
    private JLabel titleMsgLabel;
    private JPanel topPanel;
    private JPanel topRightPanel;
    private JPanel welcomePanel;
    private JButton xlActivateButton;
    private JLabel xlActiveLabel;
    private JPanel xlBgPanel;
    private JButton xlBuyButton;
    private JLabel xlIconLabel;
    private JLabel xlLabel;
    private JScrollPane xlScrollPane;
    private JTextArea xlTextArea;
}
