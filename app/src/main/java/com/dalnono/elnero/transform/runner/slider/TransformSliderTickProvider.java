/*
 * Supplies the slider's ticks, whose values depend on the current license mode, and keeps the
 * chosen default value in module preferences. The constructor reads the stored default and the
 * last seen license default index, builds the ticks, and rebuilds them on each license change.
 * When the license's default index differs from the stored one, the license default replaces the
 * user's choice. Otherwise a saved choice is kept if it is still one of the tick values, and the
 * first value is used if it is not.
 */
package com.dalnono.elnero.transform.runner.slider;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.awt.Color;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class TransformSliderTickProvider {
    private static final String SLIDER_PREF = "elnero.global.slider";
    private static final String LICENSE_SLIDER_INDEX_PREF = "elnero.license.slider.index";
    
    private Tick[] _ticks;
    private int _default;
    private int _licenseDefaultIndex;
    
    public TransformSliderTickProvider() {
        _default = getPreferences().getInt(SLIDER_PREF, -1);
        // A stored -1 means no index has been seen yet, so the first update treats the license
        // default index as new and applies it.
        _licenseDefaultIndex = getPreferences().getInt(LICENSE_SLIDER_INDEX_PREF, -1);
        update();
        LicenseManager.getInstance().addChangeListener(ignored -> update());
    }
    
    private void update(){
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        int[] values = LicenseFeatures.getTransformSliderValues(licenseMode);
        int defaultIndex = LicenseFeatures.getDefaultSliderIndex(licenseMode);
        if(_licenseDefaultIndex != defaultIndex){
            _licenseDefaultIndex = defaultIndex;
            getPreferences().putInt(LICENSE_SLIDER_INDEX_PREF, _licenseDefaultIndex);
            // Clamps the index into the list: -1 becomes 0, and 5 with four values becomes 3;
            // values must hold at least one entry here and for values[0] below.
            defaultIndex = Math.min(Math.max(_licenseDefaultIndex, 0), values.length-1);
            _default = values[defaultIndex];
        }
        
        _ticks = new Tick[values.length];
        boolean found = false;
        for (int value : values) {
            if (_default == value) {
                found = true;
                break;
            }
        }
        if (!found) {
            setDefault(values[0]);
        }
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            Tick tick = new Tick();
            tick.name = getName(value);
            tick.value = value;
            // Only the last tick gets red; the others keep a null color, which the toolbar
            // replaces with its own label color.
            if (i == values.length - 1) {
                tick.color = Color.RED;
            }
            _ticks[i] = tick;
        }
    }
    
    public int getDefault() {
        return _default;
    }
    
    /**
     * Persists at once, so the choice survives restarts.
     */
    public void setDefault(int value){
        _default = value;
        getPreferences().putInt(SLIDER_PREF, _default);
    }
    
    public int getTickCount(){
        return _ticks.length;
    }
    
    public String getLabel(int tickIndex) {
        return _ticks[tickIndex].name;
    }
    
    public int getValue(int tickIndex) {
        return _ticks[tickIndex].value;
    }

    public Color getColor(int tickIndex) {
        return _ticks[tickIndex].color;
    }
    
    private String getName(int value){
        // For example 12 gives "12", 1000 gives "1k", and 1500 also gives "1k" because the
        // division truncates.
        return value < 1000 ? Integer.toString(value) : Integer.toString(value/1000) + "k";
    }
    
    private class Tick implements Comparable<Tick>{
        String name;
        int value;
        Color color;

        @Override
        public int compareTo(Tick o) {
            return value - o.value;
        }
    }
    
    private Preferences getPreferences(){
        return NbPreferences.forModule(getClass());
    }
}
