/*
 * Checks the name typed into the new-viewlet panel against the viewlet list given at construction,
 * and pre-fills that panel with a name no listed viewlet uses. createComponent builds the panel,
 * seeds the name and registers the base class's changeListener() on it. getFirstError rejects an
 * empty name or a name equal to an existing one.
 */
package com.dalnono.elnero.view.customization.ui.main;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.view.customization.api.Viewlet;

import java.util.List;

import org.openide.WizardDescriptor;

/**
 * Validating controller to control the new viewlet wizard.
 */
public class NewViewletController extends ValidatingController<NewViewletPanel>
{
    private List<Viewlet> _viewlets;
    
    public NewViewletController(List<Viewlet> viewlets)
    {
        _viewlets = viewlets;
    }
    
    public String getViewletName()
    {
        return component().getViewletName();
    }

    @Override
    protected String getFirstError(NewViewletPanel component)
    {
        String name = component.getViewletName();
        if(StringUtilities.isNullOrEmpty(name))
            return "Please enter a name";
        
        // The comparison is exact and case-sensitive, so "my viewlet" is accepted while "My
        // Viewlet" exists.
        for(Viewlet viewlet : _viewlets)
        {
            if(viewlet.getName().equals(name))
                return "A Viewlet with the same name already exists";
        }
        // Null is the no-error result.
        return null;
    }

    @Override
    protected NewViewletPanel createComponent()
    {
        NewViewletPanel panel = new NewViewletPanel();
        panel.setViewletName(createUniqueName("My Viewlet"));
        panel.addChangeListener(changeListener());
        return panel;
    }

    /**
     * Appends an increasing counter until the name is free: with "My Viewlet" and "My Viewlet 2"
     * taken, the loop tries "My Viewlet 2" and then returns "My Viewlet 3".
     */
    private String createUniqueName(String preferedString)
    {
        int i = 2;
        String ret = preferedString;
        while(Viewlets.get(_viewlets, ret) != null)
        {
            ret = preferedString + " " + (i++);
        }
        return ret;
    }
    
    
    protected void readSettings(WizardDescriptor settings)
    {
    }

    protected void storeSettings(WizardDescriptor settings)
    {
    }
}
