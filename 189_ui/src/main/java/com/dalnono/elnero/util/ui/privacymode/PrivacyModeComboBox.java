/*
 * Shows a combo box listing every PrivacyMode and keeps it in step with the shared
 * PrivacyModeSettings in both directions. In the normal layout a grey caption sits above the
 * combo, and picking an item writes the mode straight to the settings. In wizard mode the combo
 * sits in a labelled row above an HTML pane describing each mode, and the choice is only held in
 * _comboSelectedItem for the caller to read through getPrivacyMode. A settings listener,
 * registered in addNotify and dropped in removeNotify, pushes outside changes back into the combo,
 * while the _updating flag keeps the two paths from re-entering each other.
 */
package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.util.ui.components.ComboBoxToolTipRenderer;
import com.dalnono.elnero.util.ui.components.LabelWithBackground;
import com.dalnono.elnero.util.ui.components.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class PrivacyModeComboBox extends TransparentPanel {
    private static final String DESCRIPTION1 = "Privacy mode for certain web requests.";
    private static final String DESCRIPTION2
            = "Hover over individual options for a description.";
    /**
     * The longest display name, counted in characters; it is used only to widen the combo so that
     * no option is clipped.
     */
    private static final String MAX_MODE_WIDTH;

    static {
        // Starts empty and keeps the first name of the greatest length, since a name of equal
        // length does not replace it.
        String maxModeWidth = "";
        for (PrivacyMode value : PrivacyMode.values()) {
            if (maxModeWidth.length() < value.getDisplayName().length()) {
                maxModeWidth = value.getDisplayName();
            }
        }
        MAX_MODE_WIDTH = maxModeWidth;
    }

    private JComboBox _combo;
    /**
     * Set once in the constructor; it chooses the layout and whether a selection is written to the
     * settings.
     */
    private final AtomicBoolean _wizard = new AtomicBoolean(false);
    /**
     * False while initComponents runs, so the item event fired by the initial selection does not
     * reach the settings.
     */
    private final AtomicBoolean _allowComboActions = new AtomicBoolean(true);
    /**
     * True only while a user selection is being handled; during that time both the item listener
     * and setPrivacyMode do nothing.
     */
    private final AtomicBoolean _updating = new AtomicBoolean(false);

    /**
     * Null until first read; from then on, getPrivacyMode returns this cached value instead of
     * asking the settings.
     */
    private PrivacyMode _comboSelectedItem = null;
    private PrivacyModeListener _modeListener;

    public PrivacyModeComboBox(boolean wizard) {
        this._wizard.set(wizard);
        this.initComponents();
    }

    /**
     * The subscription follows the component's display lifetime, so a panel that is never shown
     * never listens.
     */
    @Override
    public void addNotify() {
        super.addNotify();

        _modeListener = new PrivacyModeListener();
        PrivacyModeSettings.getInstance().addPropertyChangeListener(_modeListener);
    }

    @Override
    public void removeNotify() {
        // Unregisters before super.removeNotify, and clears the field so the next addNotify
        // creates a fresh listener.
        PrivacyModeSettings.getInstance().removePropertyChangeListener(_modeListener);
        _modeListener = null;
        super.removeNotify();
    }

    private void initComponents() {
        _allowComboActions.set(false);

        _combo = new JComboBox();
        final ComboBoxToolTipRenderer renderer = new ComboBoxToolTipRenderer();
        _combo.setRenderer(renderer);
        _combo.setToolTipText(DESCRIPTION1 + " " + DESCRIPTION2);
        // Must follow the creation of the combo, because the width is measured from the combo's
        // own font and its preferred size.
        _combo.setPreferredSize(this.getPreferredComboDimension());
        _combo.setEditable(false);
        _combo.setModel(new DefaultComboBoxModel(PrivacyMode.values()));

        // Both lists are filled in the same values() order as the model, so entry i matches item
        // i; a mode without an icon contributes null.
        List<String> tooltips = new ArrayList<>();
        List<Icon> icons = new ArrayList<>();
        for (PrivacyMode pm : PrivacyMode.values()) {
            tooltips.add(pm.getShortDescription());
            icons.add(pm.getIcon().orElse(null));
        }
        renderer.setTooltips(tooltips);
        renderer.setIcons(icons);

        _combo.addItemListener(evt -> {
            if (!_updating.get()) {
                PrivacyModeComboBox.this.comboItemStateChanged(evt);
            }
        });
        // The array-based model preselects its first item, so clearing the selection guarantees
        // that the next setSelectedItem fires SELECTED; that event is dropped because
        // _allowComboActions is still false.
        _combo.setSelectedIndex(-1);
        // Loads the settings value here, since _comboSelectedItem is still null.
        _comboSelectedItem = this.getPrivacyMode();
        _combo.setSelectedItem(_comboSelectedItem);

        if (_wizard.get()) {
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
            final String text = "<html><head></head><body><p style=\"margin-top: 0; font-size: 9px\">" + description + "</p></body></html>";
            editorPane.setText(text);

            scrollPane.setViewportView(editorPane);

            JPanel comboContainer = new JPanel();
            comboContainer.setLayout(new GridBagLayout());

            JLabel _statusLabel = new LabelWithBackground("Privacy Mode ");

            // Label in column 0 and combo in column 1; the combo's measured width is passed as
            // ipadx, which pads it beyond its minimum size.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(6, 6, 6, 0), 0, 0);
            comboContainer.add(_statusLabel, gbc);
            gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(6, 0, 6, 6), _combo.getPreferredSize().width, 0);

            comboContainer.add(_combo, gbc);
            // An empty panel in column 2 with weightx 1 takes up all the extra width, keeping the
            // label and combo packed to the left.
            gbc = new GridBagConstraints(2, 0, 1, 1, 1, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0);
            comboContainer.add(new JPanel(), gbc);

            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);
            // The description pane spans the full width, while the combo row is followed by a gap
            // that can grow without limit.
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, javax.swing.GroupLayout.Alignment.TRAILING,
                    javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(comboContainer)
                    .addGap(0, 122, Short.MAX_VALUE)))));
            // Stacks the combo row above the description pane; the pane starts at 200 px and takes
            // any extra height.
            layout.setVerticalGroup(
                    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(comboContainer)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)));
        } else {
            // Non-wizard layout: a caption above and the combo in the centre, padded by 12 px
            // above and below.
            final JPanel comboPanel = new TransparentPanel();
            comboPanel.add(_combo);
            comboPanel.setBorder(new EmptyBorder(12, 0, 12, 0));

            GreyLabel label = new GreyLabel("Privacy Mode");
            label.setHorizontalAlignment(SwingConstants.CENTER);

            this.add(label, BorderLayout.NORTH);
            this.add(comboPanel, BorderLayout.CENTER);
        }
        _allowComboActions.set(true);
    }

    PrivacyMode getPrivacyMode() {
        if (_comboSelectedItem == null) {
            _comboSelectedItem = PrivacyModeSettings.getInstance().getPrivacyMode();
        }
        return _comboSelectedItem;
    }

    /**
     * A selection made here fires the item listener, so in the non-wizard case an outside settings
     * change is written back to the settings once. The call is skipped while a user selection is
     * still being handled.
     */
    void setPrivacyMode(PrivacyMode mode) {
        if (!_updating.get()) {
            _combo.setSelectedItem(mode);
        }
    }

    private Dimension getPreferredComboDimension() {
        final Dimension comboPrefSize = _combo.getPreferredSize();
        Graphics2D g2D = GraphicsUtils.createGraphics2D();
        final Font font = _combo.getFont();
        g2D.setFont(font);
        // Example: if the longest name measures 60 px and the font size is 12, the candidate width
        // is 60 + 52 + 12 = 124, and the combo takes the larger of 124 and its own preferred
        // width.
        final int width = (int) Math.ceil(StringUtilities.getStringWidth(g2D, MAX_MODE_WIDTH));
        g2D.dispose();
        return new Dimension(Math.max(comboPrefSize.width, width + 52 + font.getSize()), comboPrefSize.height);
    }

    private void comboItemStateChanged(ItemEvent evt) {
        if (!_allowComboActions.get()) {
            return;
        }

        // DESELECTED events for the previous item are ignored; only the newly selected item is
        // recorded.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            _updating.set(true);

            final PrivacyMode itemName = (PrivacyMode) evt.getItem();

            _comboSelectedItem = itemName;
            // Wizard mode only caches the choice, so the wizard's caller decides when to apply it.
            if (!_wizard.get()) {
                PrivacyModeSettings.getInstance().setPrivacyMode(_comboSelectedItem);
            }
            _updating.set(false);
        }
    }

    private static class GreyLabel extends JLabel {

        public GreyLabel(String text) {
            super(text);
            this.setForeground(new Color(70, 70, 70));
        }
    }

    private class PrivacyModeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Does nothing until a mode has been cached, and skips malformed events.
            if (_comboSelectedItem == null || evt == null || evt.getPropertyName() == null) {
                return;
            }
            switch (evt.getPropertyName()) {
                // Only "PrivacyModeSet" events with a PrivacyMode value are acted on, and only
                // when that value differs from the cached one.
                case "PrivacyModeSet":
                    final Object newValue = evt.getNewValue();
                    if (newValue instanceof PrivacyMode) {
                        PrivacyMode newMode = (PrivacyMode) newValue;
                        if (_comboSelectedItem != newMode) {
                            PrivacyModeComboBox.this.setPrivacyMode(newMode);
                        }
                    }
                    break;
                default:
                //ignore                
            }
        }

    }
}
