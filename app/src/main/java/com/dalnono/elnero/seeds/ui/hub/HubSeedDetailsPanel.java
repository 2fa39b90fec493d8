/*
 * Shows one hub seed descriptor in a read-only Swing panel: name, URL, description, details,
 * modification time and icon, then titled provider, registration and pricing sections. The
 * constructor first builds every widget in initComponents, then fills them through the update
 * methods, which read the descriptor held in _seed. The shared update helper fills a text
 * component when its value is present, or hides it together with its label and button when the
 * value is null or empty. A section whose sub-object is null is hidden as a whole. The icon may
 * arrive later through a callback, and the website buttons pass the current value to GotoUrl.
 */
package com.dalnono.elnero.seeds.ui.hub;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedIcon;
import com.dalnono.elnero.seeds.api.HubSeedPricing;
import com.dalnono.elnero.seeds.api.HubSeedProvider;
import com.dalnono.elnero.seeds.api.HubSeedRegistration;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GotoUrl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.openide.util.NbBundle;

/**
 * Values are read from the descriptor only during construction; no method shown refreshes them
 * afterwards, so a changed descriptor needs a new panel.
 */
public class HubSeedDetailsPanel extends JPanel {
    /**
     * Kept after construction because the three website button handlers read the provider,
     * registration and pricing websites again at click time instead of using the text fields.
     */
    private final HubSeedDescriptor _seed;
    /**
     * Every widget field is assigned only in initComponents, so these fields are null until the
     * constructor has called it.
     */
    private JLabel _descriptionLabel;
    private JTextField _descriptionTextField;
    private JLabel _detailsLabel;
    private JScrollPane _detailsScrollPane;
    private JTextArea _detailsTextArea;
    private JLabel _iconLabel;
    private JLabel _modifiedLabel;
    private JTextField _modifiedTextField;
    private JLabel _nameLabel;
    private JTextField _nameTextField;
    private JLabel _pricingInfoLabel;
    private JScrollPane _pricingInfoScrollPane;
    private JTextArea _pricingInfoTextArea;
    private JPanel _pricingPanel;
    private JButton _pricingWebsiteButton;
    private JLabel _pricingWebsiteLabel;
    private JTextField _pricingWebsiteTextField;
    private JLabel _providerEmailLabel;
    private JTextField _providerEmailTextField;
    private JLabel _providerNameLabel;
    private JTextField _providerNameTextField;
    private JPanel _providerPanel;
    private JLabel _providerPhoneLabel;
    private JTextField _providerPhoneTextField;
    private JButton _providerWebsiteButton;
    private JLabel _providerWebsiteLabel;
    private JTextField _providerWebsiteTextField;
    private JPanel _registerPanel;
    private JButton _registerWebsiteButton;
    private JLabel _registerWebsiteLabel;
    private JTextField _registerWebsiteTextField;
    private JLabel _urlLabel;
    private JTextField _urlTextField;

    /**
     * The seed must be non-null, and getHubSeedUrl must not return null, because updateUrl
     * dereferences it without a check.
     */
    public HubSeedDetailsPanel(HubSeedDescriptor seed) {
        _seed = seed;
        // Must run before any update method, since they all dereference the widget fields created
        // here.
        initComponents();
        // Keeps the height the look and feel computed and forces the preferred width to 400, which
        // makes GridBagLayout size column 1 at least that wide whenever the panel is shown at
        // preferred size.
        int h = _nameTextField.getPreferredSize().height;
        _nameTextField.setPreferredSize(new Dimension(400, h));
        
        updateGeneral();
        updateUrl();
        updateIcon();
        updateModified();
        updateProvider();
        updateRegistration();
        updatePricing();
    }

    /**
     * The name is set directly instead of through update, so the name row stays visible even when
     * the display name is null or empty.
     */
    private void updateGeneral() {
        _nameTextField.setText(_seed.getDisplayName());
        update(_seed.getDescription(), _descriptionTextField, _descriptionLabel);
        // The scroll pane is passed as an extra component, so an empty details value hides the
        // whole scroll area and not only the text area inside it.
        update(_seed.getDetails(), _detailsTextArea, _detailsLabel, _detailsScrollPane);
    }

    /**
     * Visibility here follows the descriptor's isVisible flag rather than whether the URL is
     * empty, so a visible flag with an empty URL still shows an empty row.
     */
    private void updateUrl() {
        HubSeedUrl seedUrl = _seed.getHubSeedUrl();
        _urlTextField.setText(seedUrl.getUrl());
        // The text is set before this, even when the row ends up hidden.
        _urlTextField.setVisible(seedUrl.isVisible());
        _urlLabel.setVisible(seedUrl.isVisible());
    }
    
    /**
     * Example: a null date, or any date up to and including local midnight on the first day of
     * 2000, leaves s null, so update hides both the field and its label.
     */
    private void updateModified() {
        String s = null;
        Date m = _seed.getModified();
        // dates before 2000 are treated as not set
        Date compare = new GregorianCalendar(2000, GregorianCalendar.JANUARY, 1).getTime();
        // after is strict, so a timestamp exactly equal to the cut-off counts as not set.
        if(m != null && m.after(compare)) {
            // The no-argument SimpleDateFormat uses the default locale's short date and time
            // pattern, so the shown text depends on the user's locale.
            s = new SimpleDateFormat().format(m);
        }
        update(s, _modifiedTextField, _modifiedLabel);
    }

    /**
     * getImageIcon may return an icon at once, or null and deliver the image later through the
     * callback; setImage handles both paths.
     */
    private void updateIcon() {
        // Clears the resource text assigned in initComponents so the label shows only the image.
        _iconLabel.setText("");
        HubSeedIcon seedIcon = _seed.getIcon();
        if (seedIcon != null) {
            ImageCallback iconCallback = new SeedIconCallback();
            setImage(seedIcon.getImageIcon(iconCallback));
        }
    }

    /**
     * Converts an image delivered later into an ImageIcon with ImageUtils.toIcon and routes it
     * through setImage. A null result therefore leaves any icon already on the label.
     */
    private class SeedIconCallback implements ImageCallback {
        @Override
        public void imageReady(java.awt.Image image) {
            setImage(ImageUtils.toIcon(image));
        }

        @Override
        public boolean needAwtThread() {
            // Returns true because imageReady changes a Swing label.
            return true;
        }
    }

    /**
     * Ignores null, so the label keeps whatever icon it already has; nothing shown here ever
     * clears the icon.
     */
    private void setImage(javax.swing.ImageIcon icon) {
        if (icon != null) {
            _iconLabel.setIcon(icon);
        }
    }

    /**
     * A null provider hides the whole titled subpanel. Otherwise each field is hidden on its own,
     * so a provider whose four values are all empty still shows an empty bordered box.
     */
    private void updateProvider() {
        HubSeedProvider provider = _seed.getProvider();
        if (provider == null) {
            _providerPanel.setVisible(false);
        } else {
            update(provider.getName(), _providerNameTextField, _providerNameLabel);
            // The button is passed so it is hidden along with the field when there is no website,
            // and otherwise it gets the website as its tooltip.
            update(provider.getWebsite(), _providerWebsiteTextField, _providerWebsiteLabel, _providerWebsiteButton);
            update(provider.getEmail(), _providerEmailTextField, _providerEmailLabel);
            update(provider.getPhone(), _providerPhoneTextField, _providerPhoneLabel);
        }
    }

    /**
     * Same pattern as the provider section: a null registration hides the titled subpanel,
     * otherwise only an empty website hides the row and its button.
     */
    private void updateRegistration() {
        HubSeedRegistration registration = _seed.getRegistration();
        if (registration == null) {
            _registerPanel.setVisible(false);
        } else {
            update(registration.getWebsite(), _registerWebsiteTextField, _registerWebsiteLabel, _registerWebsiteButton);
        }
    }

    /**
     * A null pricing hides the whole subpanel; otherwise the website and info rows are filled or
     * hidden separately.
     */
    private void updatePricing() {
        HubSeedPricing pricing = _seed.getPricing();
        if (pricing == null) {
            _pricingPanel.setVisible(false);
        } else {
            update(pricing.getWebsite(), _pricingWebsiteTextField, _pricingWebsiteLabel, _pricingWebsiteButton);
            update(pricing.getInfo(), _pricingInfoTextArea, _pricingInfoLabel);
        }
    }

    /**
     * When the value is present it is written to txt, and any extra component that is a JButton
     * gets it as a tooltip. When the value is null or empty, txt and every extra component are
     * hidden. Nothing here sets anything visible again, so the helper depends on components
     * starting visible and is meant for a single call per field. Example: update("", field, label,
     * button) hides all three, while update("abc", field, label, button) sets the field text and
     * the button tooltip and leaves the label text unchanged.
     */
    private void update(String str, JTextComponent txt, JComponent... labels) {
        if (!StringUtilities.isNullOrEmpty(str)) {
            txt.setText(str);
            for (JComponent label : labels) {
                // Only buttons get the tooltip; labels keep their localized caption.
                if(label instanceof JButton) {
                    label.setToolTipText(str);
                }
            }
        } else {
            txt.setVisible(false);
            for (JComponent label : labels) {
                label.setVisible(false);
            }
        }
    }

    /**
     * Builds a grid with labels in column 0, read-only fields in column 1 carrying all extra
     * width, and the icon in column 2. Most components leave gridy at RELATIVE, so GridBagLayout
     * puts each one in the first free row of its column, and each label lines up with the field
     * added after it. The provider, registration and pricing sections are nested panels with their
     * own GridBagLayout and website buttons in their column 2.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        _nameLabel = new JLabel();
        _nameTextField = new JTextField();
        _urlLabel = new JLabel();
        _urlTextField = new JTextField();
        _descriptionLabel = new JLabel();
        _descriptionTextField = new JTextField();
        _detailsLabel = new JLabel();
        _detailsScrollPane = new JScrollPane();
        _detailsTextArea = new JTextArea();
        _modifiedLabel = new JLabel();
        _modifiedTextField = new JTextField();
        _iconLabel = new JLabel();
        _providerPanel = new JPanel();
        _providerNameLabel = new JLabel();
        _providerNameTextField = new JTextField();
        _providerWebsiteLabel = new JLabel();
        _providerWebsiteTextField = new JTextField();
        _providerWebsiteButton = new JButton();
        _providerEmailLabel = new JLabel();
        _providerEmailTextField = new JTextField();
        _providerPhoneLabel = new JLabel();
        _providerPhoneTextField = new JTextField();
        _registerPanel = new JPanel();
        _registerWebsiteLabel = new JLabel();
        _registerWebsiteTextField = new JTextField();
        _registerWebsiteButton = new JButton();
        _pricingPanel = new JPanel();
        _pricingWebsiteLabel = new JLabel();
        _pricingWebsiteTextField = new JTextField();
        _pricingInfoLabel = new JLabel();
        _pricingWebsiteButton = new JButton();
        _pricingInfoScrollPane = new JScrollPane();
        _pricingInfoTextArea = new JTextArea();

        // A 12-pixel empty margin on all sides of the panel.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setLayout(new GridBagLayout());

        // Mnemonics.setLocalizedText sets both the caption and the mnemonic from the bundle
        // string, using the ampersand marker that the NetBeans bundle format allows. All keys are
        // read from the bundle of this class.
        org.openide.awt.Mnemonics.setLocalizedText(_nameLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._nameLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Labels use the NORTHWEST anchor so they stay at the top of a tall row such as the
        // details row, rather than being centred against it.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_nameLabel, gridBagConstraints);

        // Non-editable fields still let the user select and copy the text, unlike disabled ones.
        _nameTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Only column 1 carries weightx, so horizontal extra space goes to the fields and not to
        // the labels or the icon column.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_nameTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_urlLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._urlLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_urlLabel, gridBagConstraints);

        _urlTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_urlTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_descriptionLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._descriptionLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_descriptionLabel, gridBagConstraints);

        _descriptionTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_descriptionTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_detailsLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._detailsLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_detailsLabel, gridBagConstraints);

        // Non-opaque scroll pane and text area let the details text show on the panel background
        // instead of the usual white editor background.
        _detailsScrollPane.setOpaque(false);

        _detailsTextArea.setEditable(false);
        _detailsTextArea.setLineWrap(true);
        // Five rows set the preferred height of the details area before it starts scrolling.
        _detailsTextArea.setRows(5);
        _detailsTextArea.setWrapStyleWord(true);
        _detailsTextArea.setOpaque(false);
        _detailsScrollPane.setViewportView(_detailsTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // REMAINDER lets the details area extend into column 2 below the icon, and weighty 0.5
        // splits extra height evenly with the pricing panel, which also uses 0.5.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_detailsScrollPane, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_modifiedLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._modifiedLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_modifiedLabel, gridBagConstraints);

        _modifiedTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_modifiedTextField, gridBagConstraints);

        // The resource text set here is cleared again by updateIcon.
        org.openide.awt.Mnemonics.setLocalizedText(_iconLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._iconLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        // Pinned at row 0 with a height of three rows, so the icon sits to the right of the name,
        // URL and description rows even though it is added after the rows below them.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_iconLabel, gridBagConstraints);

        // The titled border text also comes from the bundle, and the subpanel's own layout keeps
        // its columns independent of the outer grid.
        _providerPanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._providerPanel.border.title"))); // NOI18N
        _providerPanel.setLayout(new GridBagLayout());

        org.openide.awt.Mnemonics.setLocalizedText(_providerNameLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._providerNameLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerNameLabel, gridBagConstraints);

        _providerNameTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerNameTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_providerWebsiteLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._providerWebsiteLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerWebsiteLabel, gridBagConstraints);

        _providerWebsiteTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerWebsiteTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_providerWebsiteButton, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._providerWebsiteButton.text")); // NOI18N
        _providerWebsiteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _providerWebsiteButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // The button is the first component in column 2 of this subpanel, so RELATIVE would put it
        // at row 0 beside the name; gridy 1 pins it to the website row.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerWebsiteButton, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_providerEmailLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._providerEmailLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerEmailLabel, gridBagConstraints);

        _providerEmailTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerEmailTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_providerPhoneLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._providerPhoneLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerPhoneLabel, gridBagConstraints);

        _providerPhoneTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Pins the phone field to row 3, matching the phone label, which is the fourth label in
        // column 0.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _providerPanel.add(_providerPhoneTextField, gridBagConstraints);

        // gridx 0 with REMAINDER makes the subpanel span every outer column, including the icon
        // column.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_providerPanel, gridBagConstraints);

        _registerPanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._registerPanel.border.title"))); // NOI18N
        _registerPanel.setLayout(new GridBagLayout());

        org.openide.awt.Mnemonics.setLocalizedText(_registerWebsiteLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._registerWebsiteLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _registerPanel.add(_registerWebsiteLabel, gridBagConstraints);

        _registerWebsiteTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _registerPanel.add(_registerWebsiteTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_registerWebsiteButton, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._registerWebsiteButton.text")); // NOI18N
        _registerWebsiteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _registerWebsiteButtonActionPerformed(evt);
            }
        });
        // As the first component in this subpanel's column 2, the button lands in row 0, the same
        // row as the website field.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _registerPanel.add(_registerWebsiteButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_registerPanel, gridBagConstraints);

        _pricingPanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._pricingPanel.border.title"))); // NOI18N
        _pricingPanel.setLayout(new GridBagLayout());

        org.openide.awt.Mnemonics.setLocalizedText(_pricingWebsiteLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._pricingWebsiteLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _pricingPanel.add(_pricingWebsiteLabel, gridBagConstraints);

        _pricingWebsiteTextField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _pricingPanel.add(_pricingWebsiteTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_pricingInfoLabel, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._pricingInfoLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _pricingPanel.add(_pricingInfoLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(_pricingWebsiteButton, NbBundle.getMessage(HubSeedDetailsPanel.class, "HubSeedDetailsPanel._pricingWebsiteButton.text")); // NOI18N
        _pricingWebsiteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _pricingWebsiteButtonActionPerformed(evt);
            }
        });
        // Although added after the info label, this button goes to the first free row of column 2,
        // which is row 0, so it sits beside the pricing website field.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _pricingPanel.add(_pricingWebsiteButton, gridBagConstraints);

        _pricingInfoScrollPane.setOpaque(false);

        _pricingInfoTextArea.setEditable(false);
        _pricingInfoTextArea.setLineWrap(true);
        _pricingInfoTextArea.setRows(5);
        _pricingInfoTextArea.setWrapStyleWord(true);
        _pricingInfoTextArea.setOpaque(false);
        _pricingInfoScrollPane.setViewportView(_pricingInfoTextArea);

        // The first free row in column 1 is row 1 here, so the info area lines up with the info
        // label.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        // Within the pricing subpanel the info area takes all extra vertical space.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        _pricingPanel.add(_pricingInfoScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Pairs with the 0.5 weighty on the details area, so the two share the extra height of the
        // outer panel equally.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(_pricingPanel, gridBagConstraints);
    }

    /**
     * Reads the provider again from _seed when clicked. The button is only reachable when the
     * provider was non-null at construction, because a null provider hides the whole subpanel.
     */
    private void _providerWebsiteButtonActionPerformed(ActionEvent evt) {
        GotoUrl.show(_seed.getProvider().getWebsite());
    }

    /**
     * Same pattern for the registration website; a null registration hides the subpanel that holds
     * this button.
     */
    private void _registerWebsiteButtonActionPerformed(ActionEvent evt) {
        GotoUrl.show(_seed.getRegistration().getWebsite());
    }

    /**
     * Same pattern for the pricing website; the button is hidden when pricing is null or its
     * website is empty.
     */
    private void _pricingWebsiteButtonActionPerformed(ActionEvent evt) {
        GotoUrl.show(_seed.getPricing().getWebsite());
    }
}
