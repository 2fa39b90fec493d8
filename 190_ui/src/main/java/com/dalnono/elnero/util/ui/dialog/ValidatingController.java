/*
 * A base wizard panel that builds its component on first use, revalidates through an overridable
 * error check and reports validity changes to the wizard. doValidate asks getFirstError for a
 * message and passes it to the descriptor as the info message. It marks the panel valid only when
 * that message is null, and listeners hear only actual flips. readSettings must run before info,
 * warn or error, because it stores the descriptor they write to. Client properties are kept in a
 * map and copied onto the component once, when it is first created.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;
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

public abstract class ValidatingController<TComponent extends Component> implements WizardDescriptor.Panel
{
    /**
     * The value under this key becomes the component's name instead of a client property.
     */
    public static final String CLIENT_PROP_NAME = "clientPropertyName";
    
    private TComponent _component;
    /**
     * Starts true, so the panel counts as valid until the first validation says otherwise.
     */
    private boolean _valid = true;
    private WizardDescriptor _descriptor;
    private ChangeSupport _changeSupport = new ChangeSupport(this);
    private ChangeListener _listener;
    private Map<String, Object> _clientProperties;
    
    public ValidatingController()
    {
    }
    
    @Override
    public final void addChangeListener(ChangeListener changeListener)
    {
        _changeSupport.addChangeListener(changeListener);
    }
    
    @Override
    public final void removeChangeListener(ChangeListener changeListener)
    {
        _changeSupport.removeChangeListener(changeListener);
    }
    
    protected WizardDescriptor getDescriptor()
    {
        return _descriptor;
    }
    
    protected ChangeListener changeListener()
    {
        // One shared listener that revalidates on any change, suited to attaching to child
        // controls.
        if(_listener == null)
        {
            _listener = new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    doValidate();
                }
            };
        }
        return _listener;
    }
    
    @Override
    public Component getComponent()
    {
        return component();
    }

    protected TComponent component()
    {
        if(_component == null)
        {
            // Properties put after this point are not copied to the component, so they must be set
            // before getComponent is first called.
            _component = createComponent();
            if(_component instanceof JComponent)
            {
                JComponent jc = (JComponent) _component;
                for(String key : getClientProperties())
                {
                    if(CLIENT_PROP_NAME.equals(key))
                    {
                        jc.setName((String) getClientProperty(key));
                    }
                    else
                    {                    
                        jc.putClientProperty(key, getClientProperty(key));
                    }
                }
            }
        }
        return _component;
    }
    
    protected abstract TComponent createComponent();

    @Override
    public HelpCtx getHelp()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid()
    {
        return _valid;
    }
    
    protected void setValid(boolean valid)
    {
        // Equal values are ignored, so repeated validations with the same outcome fire nothing.
        if (valid != _valid)
        {
            _valid = valid;
            fireValidChanged();
        }
    }
    
    private final void fireValidChanged()
    {
        _changeSupport.fireChange();
    }
    
    protected void doValidate()
    {
        String message = getFirstError(component());
        info(message);
        setValid(message == null);
    }
    
    protected String getFirstError(TComponent component)
    {
        return null;
    }
    
    protected void error(String message)
    {
        _descriptor.putProperty("WizardPanel_errorMessage", message);
        // Fires a change even when validity has not changed.
        fireValidChanged();
    }
    
    protected void info(String message)
    {
        _descriptor.putProperty("WizardPanel_infoMessage", message);
    }
    
    protected void warn(String message)
    {
        _descriptor.putProperty("WizardPanel_warningMessage", message);
    }

    @Override
    public void readSettings(Object settings)
    {
        System.out.println("readSettings " + settings.getClass().getName());
        WizardDescriptor wd = (WizardDescriptor) settings;
        _descriptor = wd;
        readSettings(wd);
        
        // Queued to the Swing event thread, where doValidate may read the component; it sees the
        // settings the subclass has just read.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                doValidate();
            }
        });
    }

    protected abstract void readSettings(WizardDescriptor wd);
    
    @Override
    public void storeSettings(Object settings)
    {
        storeSettings((WizardDescriptor)settings);
    }
    
    protected abstract void storeSettings(WizardDescriptor wd);
    
    protected void fireNavigationChanged()
    {
        // The navigation ChangeSupport is looked up in the client properties, and nothing is fired
        // when none was put there.
        ChangeSupport cs = (ChangeSupport)getClientProperty("elnero.navigation.changesupport");
        if(cs != null)
            cs.fireChange();
    }
    
    public void putClientProperty(String key, Object value)
    {
        if(_clientProperties == null)
            _clientProperties = new HashMap<String, Object>();
        _clientProperties.put(key, value);
    }
    
    public Object getClientProperty(String key)
    {
        return _clientProperties == null ? null : _clientProperties.get(key);
    }
    
    protected Set<String> getClientProperties()
    {
        // The empty set keeps the loop in component() working when no property was ever set.
        return _clientProperties == null ? Collections.EMPTY_SET : _clientProperties.keySet();
    }

    public void setName(String name)
    {
        putClientProperty(CLIENT_PROP_NAME, name);
    }
    
    public String getName()
    {
        return (String)getClientProperty(CLIENT_PROP_NAME);
    }
}
