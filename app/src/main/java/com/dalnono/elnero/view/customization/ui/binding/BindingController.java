/*
 * Connects a Binding to a BindingPanel dialog. The constructor copies the binding's customizable
 * and script text. createComponent loads those copies, the choice list and the read-only flag into
 * a new panel. Later, update compares the values in the panel from component() with the binding
 * and writes any change back.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.Customizable;

import java.util.List;

import org.openide.WizardDescriptor;
import org.openide.util.Utilities;

public class BindingController extends ValidatingController<BindingPanel>
{
    private List<Customizable> _customizables;
    private Customizable _customizable;
    private String _script;
    private boolean _readonly;
    
    public BindingController(Binding binding, List<Customizable> customizables, boolean readonly)
    {
        _customizables = customizables;
        _customizable = binding.getCustomizable();
        // Only the text is kept, so edits made in the panel reach the binding's script object only
        // when update runs.
        _script = binding.getScript().getText();
        _readonly = readonly;
    }

    @Override
    protected BindingPanel createComponent()
    {
        BindingPanel panel = new BindingPanel();
        panel.setCustomizables(_customizables);
        // With no customizable on the binding, the first entry is preselected, so the list must
        // then hold at least one item.
        panel.setSelectedCustomizable(_customizable != null ? _customizable : _customizables.get(0));
        panel.setScript(_script);
        panel.setReadonly(_readonly);
        return panel;
    }
    
    public boolean update(Binding binding)
    {
        BindingPanel component = component();
        Customizable newCustomizable = component.getSelectedCustomizable();
        String newScript = component.getScript();

        Customizable oldCustomizable = binding.getCustomizable();
        String oldScript = binding.getScript().getText();
        
        // compareObjects treats two nulls as equal. If either value differs, both are written and
        // true is returned. The existing script object gets new text rather than being replaced.
        if(!Utilities.compareObjects(oldCustomizable, newCustomizable) ||
           !Utilities.compareObjects(oldScript, newScript))
        {
            binding.setCustomizable(newCustomizable);
            binding.getScript().setText(newScript);
            return true;
        }
        return false;
    }

    protected void readSettings(WizardDescriptor settings)
    {
    }

    protected void storeSettings(WizardDescriptor settings)
    {
    }

    @Override
    protected String getFirstError(BindingPanel component)
    {
        return super.getFirstError(component);
    }
}
