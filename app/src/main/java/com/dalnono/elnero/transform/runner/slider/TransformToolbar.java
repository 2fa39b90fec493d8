/*
 * Shows a captioned, snapping JSlider whose positions 1 to n stand for the tick provider's values
 * at indices 0 to n-1. The chosen value is held in _value, and each change is published as a
 * "value" property change. update rebuilds the tick labels, enables or disables the slider by
 * license and moves the thumb to the provider's default; it runs once at construction and again on
 * each license change. setValue keeps _value, the thumb and the provider's persisted default in
 * step. Picking the top position needs confirmation, and clicking a disabled slider offers a plan
 * upgrade or purchase.
 */
package com.dalnono.elnero.transform.runner.slider;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

class TransformToolbar extends JPanel {
    public static final String PROP_VALUE = "value";
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private static final Color LABEL_FOREGROUND = LAF.getColor("Slider.darculaMod.labelForegroundColor");
    private static final Color LABEL_DISABLED_FOREGROUND = LAF.getColor("Slider.darculaMod.labelDisabledForegroundColor");
    
    private TransformSliderTickProvider _tickProvider;
    /**
     * Starts at 0; setValue only acts on a value different from this one.
     */
    private int _value;
    
    public TransformToolbar() {
        initComponents();
        
        // The provider must exist before update() runs, since update reads its ticks and default.
        _tickProvider = new TransformSliderTickProvider();
        
        LicenseManager.getInstance().addChangeListener(ignored -> update());
        update();

        // Registered after the first update(), so the thumb moves made during construction never
        // reach this listener.
        _slider.addChangeListener(ignored -> {
            // Acts only when the slider is not adjusting, so a drag is handled once when released
            // rather than at each position it passes.
            if (!_slider.getValueIsAdjusting()) {
                // Positions are 1-based; with four ticks, position 4 reads tick index 3.
                int index = _slider.getValue()-1;

                int maxVal = _tickProvider.getValue(index);
                // The top position asks for confirmation unless it already holds the current value;
                // on cancel the slider moves back one step
                // and takes that tick's value. The setValue call re-enters this listener for the
                // lower position, which is not the maximum, so it is accepted without a dialog.
                if(_slider.getValue() == _slider.getMaximum() && maxVal != _value) {
                    String msg = "You've selected to return up to " + maxVal + " entities. Are you sure you want to continue?";
                    NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(msg, "Are you sure...", NotifyDescriptor.OK_CANCEL_OPTION);
                    if(NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))){
                        setValue(maxVal);
                    } else {
                        index--;
                        _slider.setValue(index+1);
                        setValue(_tickProvider.getValue(index));
                    }
                } else {
                    setValue(maxVal);
                }
            }
        });
        
        _slider.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a disabled slider, which update locks by license mode, reacts to clicks,
                // with a dialog offering an upgrade when a license or ID mode is active and a
                // purchase otherwise.
                if (!_slider.isEnabled()) {
                    final LicenseManager licMan = LicenseManager.getInstance();
                    LicenseMode licenseMode = licMan.getLicenseMode(false);
                    
                    boolean licensed = licenseMode.hasLicense() || licenseMode.isElneroIdMode();
                    String sentenceText = licensed ? "upgrading" : "buying";
                    String msg = "The transform result slider can not be changed on this Elnero Plan.\nPlease consider "+sentenceText+" Elnero to unlock this and other features.";
                    NotifyDescriptor.Confirmation conf = new NotifyDescriptor.Confirmation(msg, "Upgrade Elnero");
                    String actionOption = licensed ? "Upgrade" : "Buy";
                    String cancelOption = "Cancel";
                    String[] options = new String[] { actionOption, cancelOption };
                    conf.setOptions(options);
                    final Object result = DialogDisplayer.getDefault().notify(conf);
                   
                    if(actionOption.equals(result)){
                        // The license key is passed only when the mode holds a license; ID mode
                        // without a license passes null.
                        String licenseKey = licenseMode.hasLicense() ? licMan.getLicenseKey(): null;
                        if(licensed)
                            BrowseToUrl.upgradePlan(licenseKey);
                        else
                            BrowseToUrl.buyPlan(licenseKey);
                        ProductSelectionAction.perform();
                    }
                }
            }
        });
    }
    private void update(){
        // Set the values & labels in a hashtable
        Hashtable labelTable = new Hashtable(_tickProvider.getTickCount());
        Color fgColor = _sliderLabel.getForeground();
        
        // The maximum equals the tick count because positions are 1-based, replacing the 4 set in
        // initComponents.
        _slider.setMaximum(_tickProvider.getTickCount());
        for (int i = 0; i < _tickProvider.getTickCount(); i++) {
            Color color = _tickProvider.getColor(i);
            // Keys are slider positions i + 1; a tick without its own color takes the caption's
            // foreground as it was read before the caption is recolored below.
            labelTable.put(i + 1, createLabel(_tickProvider.getLabel(i), color != null ? color : fgColor));
        }
        _slider.setLabelTable(labelTable);
        // Set the slider colors
        
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        // The license decides whether the slider is usable, and the caption is dimmed to match
        // when it is not.
        if (!LicenseFeatures.isTransformSliderEnabled(licenseMode)) {
            _sliderLabel.setForeground(LABEL_DISABLED_FOREGROUND);
            _slider.setEnabled(false);
        } else {
            _sliderLabel.setForeground(LABEL_FOREGROUND);
            _slider.setEnabled(true);
        }
        
        // Set the text colors
        Color color = _sliderLabel.getForeground();
        for (Enumeration<Object> enumeration = labelTable.elements(); enumeration.hasMoreElements();) {
            Object nextElement = enumeration.nextElement();
            if (nextElement instanceof JComponent) {
                JComponent component = (JComponent) nextElement;
                component.setForeground(color);
            }
        }
        // A locked slider is forced to the first tick; through setValue that tick's value also
        // becomes the stored default when it differs from _value.
        if (!LicenseFeatures.isTransformSliderEnabled(licenseMode)) {
            _slider.setValue(1);
            if (_tickProvider != null) {
                setValue(_tickProvider.getValue(0));
            }
        }
        
        // Moves the thumb to the provider's default: if the default equals the third tick's value,
        // the slider goes to position 3 and _value takes that value; with no match the first tick
        // is used.
        boolean found = false;
        for (int i = 0; !found && i < _tickProvider.getTickCount(); i++) {
            if (_tickProvider.getValue(i) == _tickProvider.getDefault()) {
                _slider.setValue(i + 1);
                setValue(_tickProvider.getValue(i));
                found = true;
            }
        }
        if (!found) {
            _slider.setValue(1);
            setValue(_tickProvider.getValue(0));
        }
    }

    public final void setValue(int value) {
        // An equal value returns at once, with no persistence and no event.
        if(_value != value){
            int old = _value;
            // _value is updated before the thumb moves, so when the change listener re-enters
            // setValue with the same value it finds nothing to do.
            _value = value;
            _tickProvider.setDefault(_value);
            // If no tick holds the value, the thumb stays where it is, but the value is still
            // stored and published.
            for (int i = 0; i < _tickProvider.getTickCount(); i++) {
                if (_tickProvider.getValue(i) == value) {
                    _slider.setValue(i + 1);
                    break;
                }
            }
            firePropertyChange(PROP_VALUE, old, value);
        }
    }
    
    public int getValue() { 
        return _value; 
    }

    @Override
    public Dimension getPreferredSize() {
        // Width comes from the caption alone, while height adds the caption and slider heights
        // plus the insets.
        Insets insets = getInsets();
        Dimension labelPrefSize = _sliderLabel.getPreferredSize();
        int width = labelPrefSize.width + insets.left + insets.right;
        int height = labelPrefSize.height + _slider.getPreferredSize().height + insets.top + insets.bottom;
        return new Dimension(width, height);
    }

    private JLabel createLabel(String text, Color color){
        JLabel label = new JLabel(text);
        label.setFont(_sliderLabel.getFont());
        label.setForeground(color);
        return label;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        _slider = new JSlider();
        _sliderLabel = new JLabel();
        
        setBorder(BorderFactory.createEmptyBorder(3, 5, 1, 1));
        setToolTipText("");
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setName(""); // NOI18N
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new BorderLayout());

        _slider.setMajorTickSpacing(1);
        _slider.setMaximum(4);
        _slider.setMinimum(1);
        _slider.setMinorTickSpacing(1);
        _slider.setPaintLabels(true);
        _slider.setPaintTicks(true);
        // Snapping keeps the thumb on whole positions, each mapping to one tick index.
        _slider.setSnapToTicks(true);
        _slider.setToolTipText("The number of results returned by the transform.");
        _slider.setValue(1);
        _slider.setMinimumSize(new Dimension(36, 52));
        _slider.setOpaque(true);
        _slider.setRequestFocusEnabled(false);
        // The model starts as adjusting; the change listener acts only when this flag is false.
        _slider.setValueIsAdjusting(true);
        add(_slider, BorderLayout.CENTER);

        _sliderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _sliderLabel.setText("Number of Results");
        _sliderLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        add(_sliderLabel, BorderLayout.PAGE_START);
    }// </editor-fold>                        

    
    // Variables declaration - do not modify                     
    private JSlider _slider;
    /**
     * The caption at the top of the panel; its font and foreground are copied onto the tick
     * labels.
     */
    private JLabel _sliderLabel;
    // End of variables declaration                   
}
