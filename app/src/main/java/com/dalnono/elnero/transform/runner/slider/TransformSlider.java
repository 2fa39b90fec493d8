/*
 * A NetBeans system action that holds one integer property, the number of search results (12 by
 * default), and offers it both through PropertyProvider and as a ribbon control.
 * getRibbonBarComponentPresenter builds a TransformToolbar on its first call, seeds it from _value
 * and listens to it. From then on, setValue pushes new values into the toolbar and propertyChange
 * copies toolbar edits back into _value, so the field and the widget follow each other both ways.
 */
package com.dalnono.elnero.transform.runner.slider;

import com.dalnono.elnero.officelaf.Presenter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptors;
import com.dalnono.elnero.typing.PropertyProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public class TransformSlider extends CallableSystemAction implements PropertyProvider, Presenter.RibbonComponent, PropertyChangeListener {
    /**
     * The descriptor's name also serves as this action's display name through getName.
     */
    private final static PropertyDescriptor PROPERTY = new PropertyDescriptor(Integer.class, "elnero.global.slider", "The number of results to be returned when performing searches");
    private final static PropertyDescriptorCollection PROPERTIES = PropertyDescriptors.singleton(PROPERTY);
    private JRibbonComponent _component;
    private Integer _value = 12;
    private TransformToolbar _slider;

    @Override
    public PropertyDescriptorCollection getProperties() {
        return PROPERTIES;
    }

    @Override
    public Object getValue(PropertyDescriptor pd) {
        // Only this one descriptor is recognised; any other gives null.
        if(PROPERTY.equals(pd)) {
            return _value;
        }
        return null;
    }

    @Override
    public void setValue(PropertyDescriptor pd, Object value) {
        if(PROPERTY.equals(pd)) {
            // A value that is not an Integer throws ClassCastException here, before the field
            // changes.
            _value = (Integer)value;
            // Until the presenter has been built there is no toolbar, so only the field is
            // updated; the presenter later seeds the toolbar from it.
            if(_slider != null)
                _slider.setValue(_value);
        }
    }

    /**
     * The result count always has a value, so clearing leaves it as it is.
     */
    public void clear() {
    }
    
    
    public void performAction() {
    }

    public String getName() {
        return PROPERTY.getName();
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        // Returning false makes CallableSystemAction run performAction on the calling thread.
        return false;
    }

    public JRibbonComponent getRibbonBarComponentPresenter() {
        // Built once and then reused, so every caller shares the same toolbar and listener
        // registration.
        if(_component == null) {
            _slider = new TransformToolbar();
            _slider.setValue(_value);
            _slider.addPropertyChangeListener(TransformToolbar.PROP_VALUE, this);
            _component = new JRibbonComponent(_slider);
        }
        return _component;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Ignores other properties the toolbar may fire; only PROP_VALUE updates the count.
        if(TransformToolbar.PROP_VALUE.equals(evt.getPropertyName())) {
            _value = (Integer)evt.getNewValue();
        }
    }
    
}
