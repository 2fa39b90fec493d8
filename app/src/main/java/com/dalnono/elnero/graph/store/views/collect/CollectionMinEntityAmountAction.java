/*
 * Ribbon band that sets, for the graph in the topmost graph editor, the minimum number of entities
 * a collection node needs, or turns collection off. A spinner edits the exact amount. A slider
 * running from 0 to 1320 maps each position through _sliderMap to a nonlinear amount, and its last
 * position means never collect. Both controls write to CollectionSettings, and every settings
 * change or switch of topmost editor flows back through onSettingsUpdated to refresh them. The
 * _isUpdating flags stop a control from being reset by settings events its own write triggers, and
 * both controls stay disabled while no topmost editor offers a GraphCookie.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;

public class CollectionMinEntityAmountAction extends JFlowRibbonBand {

    /**
     * Top of the spinner range and the largest finite amount the slider produces.
     */
    private static final int UPPER_LIMIT = 255;
    /**
     * Value stored in _sliderMap for the last slider position; it means collection is disabled
     * rather than being a real amount.
     */
    private static final int NEVER_COLLECT = Integer.MAX_VALUE;

    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private static final Color LABEL_FOREGROUND = LAF.getColor("Slider.darculaMod.labelForegroundColor");
    private static final Color LABEL_DISABLED_FOREGROUND = LAF.getColor("Slider.darculaMod.labelDisabledForegroundColor");

    private JSpinner _spinner;
    private JSlider _slider;
    /**
     * Maps slider position to minimum entity amount; it is a TreeMap so the reverse lookup in
     * onSettingsUpdated meets the lowest matching position first.
     */
    private Map<Integer, Integer> _sliderMap;
    /**
     * True between mouse press and release on the slider, so intermediate drag positions are not
     * written to the settings.
     */
    private boolean _mouseDown = false;
    /**
     * Reentrancy guards: each is set while its source is writing, so onSettingsUpdated and the
     * listeners skip work that would only echo back.
     */
    private boolean _isUpdatingSettings = false;
    private boolean _isUpdatingSpinner = false;
    private boolean _isUpdatingSlider = false;
    /**
     * GraphID of the topmost editor's graph, or null when there is none; every settings read and
     * write is keyed by it.
     */
    private GraphID _topGraphID = null;

    private final JLabel _moreLabel = new JLabel("More");
    private final JLabel _lessLabel = new JLabel("Less");
    private final JLabel _simplifyLabel = new JLabel("Simplify Graph");

    public CollectionMinEntityAmountAction() {
        super("Options", null);
        initComponents();

        List listOfResizePolicies = new ArrayList<>();

        // Lay the band components out in three rows
        listOfResizePolicies.add(new CoreRibbonResizePolicies.FlowThreeRows(getControlPanel()));

        setResizePolicies(listOfResizePolicies);
    }

    private void initComponents() {
        JPanel panel = new TransparentPanel();

        // Starting spinner value; 25 is also the amount that slider position 550, the slider's
        // starting value, maps to.
        int initialValue = 25;
        SpinnerModel spinnerMolel = new SpinnerNumberModel(
                initialValue,
                CollectionSettings.getDefault().getLowerLimitMinRequiredEntitiesPerNode(),
                UPPER_LIMIT,
                1);
        _spinner = new JSpinner(spinnerMolel);
        _spinner.setToolTipText("The minimum amount of entites per collection-node");
        Dimension spinnerPrefSize = _spinner.getPreferredSize();
        // Keeps the default height but caps the width at 60 pixels.
        _spinner.setPreferredSize(new Dimension(Math.min(spinnerPrefSize.width, 60), spinnerPrefSize.height));
        _spinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // The flag stays set during the settings write, so the settings event it fires
                // leaves the spinner value alone in onSettingsUpdated.
                if (!_isUpdatingSpinner) {
                    _isUpdatingSpinner = true;
                    int newValue = (int) _spinner.getValue();
                    CollectionSettings.getDefault().setMinRequiredEntitiesPerNode(_topGraphID, newValue);
                    _isUpdatingSpinner = false;
                }
            }
        });
        // Stays disabled until a topmost graph is known.
        _spinner.setEnabled(false);

        JPanel spinnerPanel = new TransparentPanel();
        spinnerPanel.add(_spinner);
        spinnerPanel.setBorder(new EmptyBorder(12, 0, 12, 0));
        
        JPanel sliderPanel = new TransparentPanel();

        int minorTickSpacing = 55;
        int majorTickSpacing = minorTickSpacing * 2;
        int ticks = 25;
        // 24 intervals of 55 give a maximum of 1320; 55 divides evenly by 11 and by 5.5, the step
        // sizes used in the mapping below.
        int max = minorTickSpacing * (ticks - 1);

        // Starts at position 550, which maps to 25 and so matches the spinner.
        _slider = new JSlider(JSlider.HORIZONTAL, 0, max, 550) {
            @Override
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.width = 300;
                return d;
            }
        };
        _slider.setOpaque(false);
        // Snapping is switched on only while the mouse button is down; see the mouse listener
        // below.
        _slider.setSnapToTicks(false);
        _slider.setPaintLabels(true);
        _slider.setPaintTicks(true);
        _slider.setPaintTrack(true);
        _slider.setMinorTickSpacing(minorTickSpacing);
        _slider.setMajorTickSpacing(majorTickSpacing);

        // Map each slider position to a minimum entity amount; the last position means "never collect"
        _sliderMap = new TreeMap<>();
        // Positions 0..385 give 3..10, one step per 55. Positions 386..825 give 10..50, one step
        // per 11. Up to 1100 the amount rises to 100, one step per 5.5; up to 1210 it rises to 200
        // at 10 per 11; up to 1265 it rises to 255, one per position. Positions 1266..1319 stay at
        // 255, and only 1320 is NEVER_COLLECT. Example: 550 gives (550-385)/11+10 = 25.
        for (int i = 0; i <= max; ++i) {
            int value;
            if (i <= ((1 + 6) * minorTickSpacing)) {
                value = (i / minorTickSpacing) + 3; // 0 -> 3, 1 -> 4, ... 7 -> 10
            } else if (i <= ((8 + 7) * minorTickSpacing)) {
                value = ((i - (7 * minorTickSpacing)) / 11) + 10; // 7*55 -> 10, (7*55 + 11) -> 11, ... , (7*55 + 11 * 40) -> 50
            } else if (i <= ((15 + 5) * minorTickSpacing)) {
                // Floating-point division followed by truncation; for example, 830 gives 5/5.5+50
                // = 50.9, which becomes 50.
                value = (int) (((i - (15 * minorTickSpacing)) / 5.5) + 50); // 15*55 -> 50, (15*55 + 5.5) -> 51, ...
            } else if (i <= ((20 + 2) * minorTickSpacing)) {
                value = (((i - (20 * minorTickSpacing)) * 10) / 11) + 100; // 20*55 -> 100, (20*55 + 1.1) -> 101, ...
            } else if (i <= ((22 + 1) * minorTickSpacing)) {
                value = (i - (22 * minorTickSpacing)) + 200; // 22*55 -> 200, (22*55 + 1) -> 201, ...
            } else if (i < ((23 + 1) * minorTickSpacing)) {
                value = 255;
            } else {
                value = NEVER_COLLECT;
            }
            _sliderMap.put(i, value);
        }
        
        // create and add the labels explicitly
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        // Starts at 0, which no position maps to, so position 0 (value 3) gets a label.
        int prevLabValue = 0;
        for (int i = 0; i <= max; ++i) {
            Integer value = _sliderMap.get(i);
            // A label goes only on the first position of a run with value 3, 8, 25, 50 or 100,
            // plus the single NEVER_COLLECT position. That puts labels at positions 0, 275, 550,
            // 825, 1100 and 1320; 200 and 255 get none.
            boolean makeLabel = !value.equals(prevLabValue)
                    && ((value == 3) || (value == 8) || (value == 25) || (value == 50) || (value == 100) || (value > 255));
            prevLabValue = value;
            if (makeLabel) {
                // Only the last position is labelled "Never"; every other label shows the amount.
                String valString = (i == max) ? "Never" : Integer.toString(value);
                labelTable.put(i, new JLabel(valString));
            }
        }
        _slider.setLabelTable(labelTable);

        sliderPanel.add(_slider);

        panel.add(spinnerPanel, BorderLayout.CENTER);
        
        JPanel outerSliderPanel = new TransparentPanel();
        JPanel innerSliderPanel = new TransparentPanel();
        JPanel moreLessPanel = new TransparentPanel();
        moreLessPanel.add(_moreLabel);
        moreLessPanel.add(_lessLabel, BorderLayout.EAST);
        moreLessPanel.setBorder(new EmptyBorder(0, 14, 0, 14));
        innerSliderPanel.add(moreLessPanel, BorderLayout.NORTH);
        innerSliderPanel.add(sliderPanel);
        _simplifyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        outerSliderPanel.add(_simplifyLabel, BorderLayout.NORTH);
        outerSliderPanel.add(innerSliderPanel);
        
        addFlowComponent(outerSliderPanel);
        addFlowComponent(panel);

        // Runs before any listener is attached; with _topGraphID still null, it only disables the
        // controls.
        onSettingsUpdated();

        _slider.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                _mouseDown = true;
                // The thumb snaps to ticks only while the button is down; on release snapping is
                // turned off again and the final position is written once.
                _slider.setSnapToTicks(true);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                _mouseDown = false;
                _slider.setSnapToTicks(false);
                onSliderChanged();
            }
        });
        _slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Changes during a drag are ignored here. Keyboard moves and programmatic setValue
                // calls, such as the one in onSettingsUpdated, do arrive here and write the mapped
                // value back to the settings.
                if (!_mouseDown) {
                    onSliderChanged();
                }
            }
        });
        _slider.setEnabled(false);

        CollectionSettings.getDefault().addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Prevents nested handling of the settings events fired when the controls set in
                // onSettingsUpdated write back to the settings.
                if (!_isUpdatingSettings) {
                    _isUpdatingSettings = true;
                    onSettingsUpdated();
                    _isUpdatingSettings = false;
                }
            }
        });
        GraphEditorRegistry.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only a "topmost" change can alter which graph the band edits.
                if ("topmost".equals(evt.getPropertyName())) {
                    update();
                }
            }
        });
        
        updateSliderLook();
    }

    private void update() {
        GraphID graphID = getViewGraphID();
        // Compares references, so an equal GraphID held in a different object also triggers a
        // refresh.
        if (_topGraphID != graphID) {
            _topGraphID = graphID;
            onSettingsUpdated();
        }
    }
    
    private void updateSliderLook() {
        if (!_slider.isEnabled()) {
            _slider.setForeground(LABEL_DISABLED_FOREGROUND);
            _moreLabel.setForeground(LABEL_DISABLED_FOREGROUND);
            _lessLabel.setForeground(LABEL_DISABLED_FOREGROUND);
            _simplifyLabel.setForeground(LABEL_DISABLED_FOREGROUND);
        } else {
            _slider.setForeground(LABEL_FOREGROUND);
            _moreLabel.setForeground(LABEL_FOREGROUND);
            _lessLabel.setForeground(LABEL_FOREGROUND);
            _simplifyLabel.setForeground(LABEL_FOREGROUND);
        }
    }

    private GraphID getViewGraphID() {
        TopComponent tc = GraphEditorRegistry.getDefault().getTopmost();
        if (tc != null) {
            GraphCookie cookie = tc.getLookup().lookup(GraphCookie.class);
            if (cookie != null) {
                return cookie.getGraphID();
            }
        }
        return null;
    }

    private void onSettingsUpdated() {
        // The controls are enabled exactly when a topmost graph exists, and values are loaded only
        // in that case.
        boolean hasTopGraph = (_topGraphID != null);
        
        _slider.setEnabled(hasTopGraph);
        updateSliderLook();
        _spinner.setEnabled(hasTopGraph);

        if (hasTopGraph) {
            CollectionSettings settings = CollectionSettings.getDefault();
            int value = settings.getMinRequiredEntitiesPerNode(_topGraphID);
            boolean enabled = settings.isEnabled(_topGraphID);

            // Skipped while onSliderChanged is writing, so the thumb is not moved from the user's
            // position to the first position with the same amount (for example, from 390 to 385,
            // both meaning 10).
            if (!_isUpdatingSlider) {
                int sliderValue = NEVER_COLLECT;
                if (enabled) {
                    // If no position matches, or collection is disabled, sliderValue stays
                    // NEVER_COLLECT.
                    for (Map.Entry<Integer, Integer> entry : _sliderMap.entrySet()) {
                        if (value == entry.getValue()) {
                            sliderValue = entry.getKey();
                            break;
                        }
                    }
                }
                // JSlider's model clamps values above its maximum, so NEVER_COLLECT lands on
                // position 1320, the "Never" label.
                _slider.setValue(sliderValue);
            }
            if (!_isUpdatingSpinner) {
                _spinner.setValue(value);
                // The spinner is editable only while collection is enabled for the graph.
                _spinner.setEnabled(enabled);
            }
        }
    }

    private void onSliderChanged() {
        // Ignores nested calls and does nothing while no graph is topmost.
        if (!_isUpdatingSlider && (_topGraphID != null)) {
            _isUpdatingSlider = true;
            int sliderValue = _slider.getValue();
            // Every position from 0 to 1320 has an entry, so the unboxing never meets null.
            int value = _sliderMap.get(sliderValue);
            boolean isNever = value == NEVER_COLLECT;
            CollectionSettings settings = CollectionSettings.getDefault();

            // Enabling is written before the amount; for "Never", the stored amount is left
            // unchanged.
            settings.setEnabled(_topGraphID, !isNever);
            if (!isNever) {
                settings.setMinRequiredEntitiesPerNode(_topGraphID, value);
            }
            _isUpdatingSlider = false;
        }
    }

    /**
     * A BorderLayout panel that lets the ribbon background show through; a child added without a
     * constraint goes to the center.
     */
    private static class TransparentPanel extends JPanel {

        public TransparentPanel() {
            super(new BorderLayout());
            setOpaque(false);
        }
    }
}
