/*
 * Base wizard panel controller that creates its Swing component lazily, copies its stored client
 * properties onto it, and keeps a valid flag that the wizard reads through isValid. The wizard
 * calls readSettings first, which keeps the descriptor and queues doValidate. doValidate asks the
 * subclass hook getFirstError, shows the result as the info message and updates validity, firing
 * change listeners. The cached changeListener lets the component trigger the same validation
 * whenever its content changes.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

/**
 * WizardDescriptor.Panel which supports validation of UI content and listens to component state.
 */
public abstract class ValidatingController<TComponent extends Component> implements WizardDescriptor.Panel {
    /**
     * The value under this key is applied to the component with setName rather than as a client
     * property.
     */
    public static final String CLIENT_PROP_NAME = "clientPropertyName";
    public static final String CLIENT_PROP_DESCRIPTION = "WizardPanel_contentDescription";
    public static final String CLIENT_PROP_IMAGE = "WizardPanel_icon";
    public static final String CLIENT_PROP_BG_COLOR = "WizardPanel_bgColor";
    private TComponent _component;
    private boolean _valid = true;
    /**
     * Set by readSettings; error, info and warn write into it, so they need readSettings to have
     * run first.
     */
    private WizardDescriptor _descriptor;
    private final ChangeSupport _changeSupport = new ChangeSupport(this);
    private ChangeListener _listener;
    private Map<String, Object> _clientProperties;
    
    @Override
    public final void addChangeListener(ChangeListener l) {
        _changeSupport.addChangeListener(l);
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        _changeSupport.removeChangeListener(l);
    }
    
    protected WizardDescriptor getDescriptor() {
        return _descriptor;
    }
    
    /**
     * Cached so that the same listener instance is passed to both the add and the remove call,
     * which removal depends on.
     */
    protected ChangeListener changeListener() {
        if(_listener == null) {
            _listener = (ChangeEvent event) -> {
                doValidate();
            };
        }
        return _listener;
    }
    
    @Override
    public Component getComponent() {
        return component();
    }
    
    protected TComponent component() {
        // Client properties stored before this point are copied once, here. Later
        // putClientProperty calls reach the component only through updateComponent, which setName
        // does not call.
        if(_component == null) {
            _component = createComponent();
            if(_component instanceof JComponent) {
                JComponent jc = (JComponent)_component;
                for (String property : getClientProperties()) {
                    if (CLIENT_PROP_NAME.equals(property)) {
                        jc.setName((String) getClientProperty(property));
                    }else{
                        jc.putClientProperty(property, getClientProperty(property));
                    }
                }
                
            }
        }
        return _component;
    }
    
    protected abstract TComponent createComponent();

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    public boolean isValid() {
        return _valid;
    }
    
    protected void setValid(boolean value) {
        // Fires only on a real change, so repeated validation with the same outcome does not
        // notify the wizard.
        if(value != _valid) {
            _valid = value;
            fireValidChanged();
        }
    }
    
    private void fireValidChanged() {
        _changeSupport.fireChange();
    }
    
    protected void doValidate() {
        String error = getFirstError(component());
        // Clears the message before setting the new one; a null error leaves it cleared and marks
        // the panel valid. Each call fires a change event, so listeners get two notifications,
        // plus one more if validity flips.
        info("");
        info(error);
        setValid(error == null);
    }
    
    /**
     * The default finds no error, so panels that don't override it always validate as valid.
     */
    protected String getFirstError(TComponent component) {
        return null;
    }
    
    protected void error(String msg) {
        _descriptor.putProperty("WizardPanel_errorMessage", msg);
        fireValidChanged();
    }
    
    protected void info(String msg) {
        _descriptor.putProperty("WizardPanel_infoMessage", msg);
        fireValidChanged();
    }
    
    protected void warn(String msg) {
        _descriptor.putProperty("WizardPanel_warningMessage", msg);
        fireValidChanged();
    }

    @Override
    public void readSettings(Object settings) {
        WizardDescriptor descriptor = (WizardDescriptor) settings;
        _descriptor = descriptor;
        readSettings(descriptor);
        // Deferred to the event queue so validation runs after the subclass has loaded its
        // settings and after the current event finishes.
        SwingUtilities.invokeLater(()->{
            doValidate();
        });
    }

    @Override
    public void storeSettings(Object settings) {
        WizardDescriptor descriptor = (WizardDescriptor) settings;
        storeSettings(descriptor);
    }
    
    public void putClientProperty(String name, Object value){
        if(_clientProperties == null){
            _clientProperties = new HashMap<>();
        }
        _clientProperties.put(name, value);
    }
    
    public Object getClientProperty(String name){
        if(_clientProperties == null){
            return null;
        }
        return _clientProperties.get(name);
    }
    
    /**
     * Returns the map's live key set, or an empty set before any property is stored.
     */
    protected Set<String> getClientProperties(){
        if(_clientProperties == null){
            return Collections.<String>emptySet();
        }
        return _clientProperties.keySet();
    }
    
    public void setName(String name) {
        putClientProperty(CLIENT_PROP_NAME, name);
    }
    
    public String getName() {
        return (String) getClientProperty(CLIENT_PROP_NAME);
    }
    
    public void setDescription(String description) {
        putClientProperty(CLIENT_PROP_DESCRIPTION, description);
        updateComponent(CLIENT_PROP_DESCRIPTION);
    }
    
    private void updateComponent(String property) {
        // Before the component is created there is nothing to update; component() copies the
        // stored value when it builds the component.
        if(_component != null) {
            Component comp = getComponent();
            if(comp instanceof JComponent) {
                JComponent jc = (JComponent)comp;
                jc.putClientProperty(property, getClientProperty(property));
            }
        }
    }
    
    public void setImage(Image image) {
        putClientProperty(CLIENT_PROP_IMAGE, image);
        updateComponent(CLIENT_PROP_IMAGE);
    }
    
    public void setBackgroundColor(Color color) {
        putClientProperty(CLIENT_PROP_BG_COLOR, color);
        updateComponent(CLIENT_PROP_BG_COLOR);
    }
    
    protected abstract void readSettings(WizardDescriptor descriptor);
    
    protected abstract void storeSettings(WizardDescriptor descriptor);
    
    protected void fireNavigationChanged() {
        // Looks up a ChangeSupport stored under this client property key and fires it; without one
        // this does nothing.
        final ChangeSupport cs = (ChangeSupport)getClientProperty("elnero.navigation.changesupport");
        if(cs != null) {
            cs.fireChange();
        }
    }
}
