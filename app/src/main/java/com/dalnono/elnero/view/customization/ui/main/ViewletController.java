/*
 * Builds and reads the panel that edits the viewlets registered for one customizable view.
 * createComponent fills the panel with copies made by Viewlets.clone, so edits act on those copies
 * rather than on the registry's objects. It also marks as active the copy whose name the view
 * reports, and the getters hand back the panel's edited set and active viewlet.
 */
package com.dalnono.elnero.view.customization.ui.main;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.ViewletRegistry;

import java.util.HashSet;
import java.util.Set;

import org.openide.WizardDescriptor;

/**
 * Validating controller for the viewlet wizard.
 */
public class ViewletController extends ValidatingController<ViewletPanel>
{
    private final CustomizableView _view;

    public ViewletController(CustomizableView view)
    {
        _view = view;
    }

    @Override
    protected ViewletPanel createComponent()
    {
        Set<Viewlet> viewlets = getClonedViewlets();
        // The active one is matched by name among the copies, so it is a member of the panel's
        // set; it is null if no copy has that name.
        Viewlet active = Viewlets.getActive(_view, viewlets);
        ViewletPanel viewletPanel = new ViewletPanel(_view);
        viewletPanel.setViewlets(viewlets);
        viewletPanel.setActiveViewlet(active);
        return viewletPanel;
    }

    public Set<Viewlet> getViewlets()
    {
        // A new set, so callers can change it without altering the panel's own collection.
        return new HashSet<Viewlet>(component().getViewlets());
    }

    public Viewlet getViewlet()
    {
        return component().getActiveViewlet();
    }

    private Set<Viewlet> getClonedViewlets()
    {
        Set<Viewlet> viewlets = ViewletRegistry.getDefault().getAll(_view.getCustomizableViewID());
        return Viewlets.clone(viewlets);
    }


    protected void readSettings(WizardDescriptor settings)
    {
    }

    protected void storeSettings(WizardDescriptor settings)
    {
    }
}
