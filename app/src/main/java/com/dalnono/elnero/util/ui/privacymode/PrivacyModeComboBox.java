package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.util.ui.components.ComboBoxToolTipRenderer;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;
import com.dalnono.elnero.util.ui.components.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Privacy mode JComboBox
 */
public class PrivacyModeComboBox extends TransparentPanel {

    private static final String DESCRIPTION1 = "Privacy mode for certain web requests.";
    private static final String DESCRIPTION2 = "Hover over individual options for a description.";
    /**
     * Longest display name across all modes, used to size the combo so every option fits.
     */
    private static final String MAX_MODE_WIDTH;

    static {
        String maxModeWidth = "";
        for (PrivacyMode value : PrivacyMode.values()) {
            // Compared by character count, not rendered width. That is close enough here because
            // only this string is measured later.
            if (maxModeWidth.length() < value.getDisplayName().length()) {
                maxModeWidth = value.getDisplayName();
            }
        }
        MAX_MODE_WIDTH = maxModeWidth;
    }

    private JComboBox _combo;

    /**
     * Fixed at construction. In wizard mode selections stay local until the wizard finishes.
     * Otherwise they are written to settings at once.
     */
    private final AtomicBoolean _wizard = new AtomicBoolean(false);
    private final AtomicBoolean _allowComboActions = new AtomicBoolean(true);
    /**
     * Set while a combo selection is being pushed into settings, so the settings change event does
     * not select the item again and loop.
     */
    private final AtomicBoolean _updating = new AtomicBoolean(false);

    /**
     * Lazily filled from settings by getPrivacyMode(). Tracks the last selected mode.
     */
    private PrivacyMode _comboSelectedItem = null;

    //listener
    private PrivacyModeListener _modeListener;

    /**
     * Constructor
     */
    public PrivacyModeComboBox(boolean wizard) {
        _wizard.set(wizard);

        initComponents();
    }

    /**
     * Called when the contaoning of this component is initialized. A
     * PropertyChangeListener is added to this.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is registered only while the component is displayed, so the settings
        // singleton does not keep removed panels alive.
        _modeListener = new PrivacyModeListener();
        PrivacyModeSettings.getInstance().addPropertyChangeListener(_modeListener);
    }

    /**
     * Called when the containing UI component is removed from this
     * container's hierarchy. The PropertyChangeListener that was added to this
     * in addNotify() gets removed.
     */
    @Override
    public void removeNotify() {
        PrivacyModeSettings.getInstance().removePropertyChangeListener(_modeListener);
        _modeListener = null;
        super.removeNotify();
    }

    /**
     * Initializes all GUI components (ComboBox, Labels, Tooltips). In case of
     * Wizard usage, the long description of the mode is displayed as well. If
     * not it's only visible as tooltip.
     */
    private void initComponents() {
        // Blocks comboItemStateChanged while the combo is built and the initial selection is made,
        // so initialization never writes to settings.
        _allowComboActions.set(false); //to prevent any action when the combo is set

        //prepare combo box for usage in Dialog and Wizard
        _combo = new JComboBox<>();

        ComboBoxToolTipRenderer renderer = new ComboBoxToolTipRenderer();
        _combo.setRenderer(renderer);
        _combo.setToolTipText(DESCRIPTION1 + " " + DESCRIPTION2);
        _combo.setPreferredSize(getPreferredComboDimension());
        _combo.setEditable(false);
        // Model order must match the order of the tooltip and icon lists below, because the
        // renderer pairs them by index.
        _combo.setModel(new DefaultComboBoxModel<>(PrivacyMode.values()));

        List<String> tooltips = new ArrayList<>();
        List<ImageIcon> icons = new ArrayList<>();
        for (PrivacyMode pm : PrivacyMode.values()) {
            tooltips.add(pm.getShortDescription());
            // A missing icon adds null to keep the index aligned with the model.
            icons.add(pm.getIcon().orElse(null));
        }
        renderer.setTooltips(tooltips);
        renderer.setIcons(icons);

        _combo.addItemListener((ItemEvent evt) -> {
            if (!_updating.get()) {
                comboItemStateChanged(evt);
            }
        });

        //set the privacy mode in the combo box
        //prevent any action on the combo box
        _combo.setSelectedIndex(-1); //ensure that propertychange is fired in case that the selected index is 0
        _comboSelectedItem = getPrivacyMode();
        _combo.setSelectedItem(_comboSelectedItem);

        //wizard
        if (_wizard.get()) {
            //full description in dialog editor pane
            JEditorPane editorPane = new JEditorPane();
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

            editorPane.setEditable(false);
            editorPane.setContentType("text/html");
            String description = "";
            for (PrivacyMode mode : PrivacyMode.values()) {
                description += "<strong>" + mode.getDisplayName() + " Privacy Mode:</strong>  " + mode.getLongDescription() + "<br><br>";
            }
            String text = "<html><head></head><body><p style=\"margin-top: 0; font-size: 9px\">" + description + "</p></body></html>";
            editorPane.setText(text);
            scrollPane.setViewportView(editorPane);

            JPanel comboContainer = new JPanel();
            comboContainer.setLayout(new GridBagLayout());

            JLabel _statusLabel = new LabelWithBackground("Privacy Mode ");
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets(6, 6, 6, 0), 0, 0);
            comboContainer.add(_statusLabel, gbc);

            // ipadx widens the combo by its own preferred width on top of its minimum.
            gbc = new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets(6, 0, 6, 6), _combo.getPreferredSize().width, 0);
            comboContainer.add(_combo, gbc);

            gbc = new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
            comboContainer.add(new JPanel(), gbc);

            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                    .addGroup(layout.createSequentialGroup()
                                            .addComponent(comboContainer)
                                            .addGap(0, 122, Short.MAX_VALUE))))
            );
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                            .addComponent(comboContainer)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
            );

        } //options dialog
        else {
            JPanel comboPanel = new TransparentPanel();
            comboPanel.add(_combo);
            comboPanel.setBorder(new EmptyBorder(12, 0, 12, 0));

            JLabel label = new JLabel("Privacy Mode");
            label.setForeground(UIManager.getLookAndFeelDefaults().getColor("ribbon-button-text-color"));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            add(label, BorderLayout.NORTH);

            add(comboPanel, BorderLayout.CENTER);
        }

        // From here on, user selections reach comboItemStateChanged.
        _allowComboActions.set(true);
    }

    /**
     * Returns the current privacy mode.
     *
     * @return the current privacy mode
     */
    PrivacyMode getPrivacyMode() {
        // The first call reads settings. After that, the cached selection is returned even if
        // settings change elsewhere, until a listener or selection updates it.
        if (_comboSelectedItem == null) {
            _comboSelectedItem = PrivacyModeSettings.getInstance().getPrivacyMode();
        }

        return _comboSelectedItem;
    }

    /**
     * Sets the given privacy mode.
     *
     * @param mode privacy mode
     */
    void setPrivacyMode(PrivacyMode mode) {
        //to prevent permanent recalling of the listeners
        if (!_updating.get()) {
            this._combo.setSelectedItem(mode);
        }
    }

    /**
     * Calculates dimension of the combo box based on the maximum string width.
     *
     * @return
     */
    private Dimension getPreferredComboDimension() {
        Dimension comboPrefSize = _combo.getPreferredSize();
        Graphics2D g2D = GraphicsUtils.createGraphics2D();
        final Font font = _combo.getFont();
        g2D.setFont(font);
        int width = (int) Math.ceil(StringUtilities.getStringWidth(g2D, MAX_MODE_WIDTH));
        g2D.dispose();
        // Adds 52 pixels plus the font size to the text width to leave room for the icon and arrow
        // button. The combo never shrinks below its own preferred width.
        return new Dimension(Math.max(comboPrefSize.width, width + 52 + font.getSize()), comboPrefSize.height);
    }

    /**
     * Called when item of the combo is changed. This method will set the
     * selected item as current privacy mode while in different states (dialog/
     * wizard) of the combo it behaves differently.
     *
     * @param evt
     */
    private void comboItemStateChanged(ItemEvent evt) {
        // Only SELECTED events count. The DESELECTED event of the previous item is ignored.
        if (_allowComboActions.get() && evt.getStateChange() == ItemEvent.SELECTED) {
            _updating.set(true);
            PrivacyMode itemName = (PrivacyMode) evt.getItem();
            this._comboSelectedItem = itemName;
            //only set the privacy mode in case we are not inside the wizard
            if (!_wizard.get()) {
                PrivacyModeSettings.getInstance().setPrivacyMode(this._comboSelectedItem);
            }
            // Not in a finally block: if setPrivacyMode throws, _updating stays true and later
            // external changes no longer update this combo.
            _updating.set(false);
        }

    }

    /**
     * This class will be used to listen on changes of the property
     * "PrivacyModeSet".
     */
    private class PrivacyModeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Ignores events until this combo has a cached mode, and ignores events without a
            // property name.
            if (_comboSelectedItem != null && evt != null && evt.getPropertyName() != null) {
                switch (evt.getPropertyName()) {
                    case PrivacyModeSettings.PROP_MODE_SET:
                        Object newValue = evt.getNewValue();
                        if (newValue instanceof PrivacyMode) {
                            PrivacyMode newMode = (PrivacyMode) newValue;
                            //only update the combo box if it is necessary
                            if (_comboSelectedItem != newMode) {
                                setPrivacyMode(newMode);
                            }

                        }
                        break;
                }
            }
        }

    }

}
