/*
 * Puts the result-count slider into a flow ribbon band and keeps the slider and the shared result
 * limit in step in both directions. initComponents builds the slider, seeds the limit from it and
 * subscribes to both. propertyChange then copies a slider change into the limit and a limit change
 * back into the slider. The echo ends after one round because each side's setter fires only when
 * the value actually differs.
 */
package com.dalnono.elnero.transform.runner.slider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.pushingpixels.flamingo.api.ribbon.JFlowRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.ui.ribbon.JFlowBandControlPanel;
import org.pushingpixels.flamingo.internal.utils.FlamingoUtilities;

public class SliderRibbonBand extends JFlowRibbonBand implements PropertyChangeListener {
    private TransformToolbar _slider = null;

    public SliderRibbonBand(){
        super("Transforms", null);
    
        initComponents();
    }
    
    private void initComponents() {
        
        TransformResultLimit limit = TransformResultLimit.getInstance();

        _slider = new TransformToolbar();
        _slider.addPropertyChangeListener(TransformToolbar.PROP_VALUE, this);

        _slider.setFont(FlamingoUtilities.getFont(_slider, "Button.font"));

        // Seeding happens before the band registers on the limit, so this first copy raises no
        // event back into the slider; whatever value the shared instance held before is simply
        // replaced.
        limit.setValue(_slider.getValue());
        limit.addPropertyChangeListener(this);

        JRibbonComponent sliderComp = new JRibbonComponent(_slider);
        this.addFlowComponent(sliderComp);
        List<RibbonBandResizePolicy> policyList = new ArrayList<RibbonBandResizePolicy>();
        policyList.add(new CoreRibbonResizePolicies.FlowThreeRows(this.getControlPanel()));
        this.setResizePolicies(policyList);
    }
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(TransformToolbar.PROP_VALUE.equals(evt.getPropertyName())){
            // The slider's value event carries a boxed int, so the cast to Integer matches what
            // the limit accepts.
            TransformResultLimit.getInstance().setValue((Integer)evt.getNewValue());
        }else if(TransformResultLimit.LIMIT_PROPERTY.equals(evt.getPropertyName())){
            _slider.setValue((Integer)evt.getNewValue());
        }
    }
}
