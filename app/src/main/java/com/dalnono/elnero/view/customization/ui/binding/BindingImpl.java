/*
 * Plain holder that pairs a customizable with its script, can copy itself, and tests whether
 * another binding targets the same customizable with an equal script.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.BindingScript;
import com.dalnono.elnero.view.customization.api.Customizable;

public class BindingImpl implements Binding
{
    private Customizable _customizable;
    private BindingScript _script;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        BindingImpl cloned = (BindingImpl) super.clone();
        // The script is cloned so the copy can be edited separately, while the customizable
        // reference stays shared between both.
        cloned._script = (BindingScript) _script.clone();
        return cloned;
    }

    @Override
    public Customizable getCustomizable()
    {
        return _customizable;
    }

    @Override
    public void setCustomizable(Customizable customizable)
    {
        _customizable = customizable;
    }

    @Override
    public BindingScript getScript()
    {
        return _script;
    }

    @Override
    public void setScript(BindingScript script)
    {
        _script = script;
    }

    @Override
    public boolean isSimilar(Binding binding)
    {
        if (binding == null)
        {
            return false;
        }

        Customizable customizable = binding.getCustomizable();
        // Customizables match when they are the same object, or when both are non-null with equal
        // names. For example, two distinct objects both named "x" count as the same; a null on one
        // side only fails.
        if (_customizable != customizable)
        {
            if (_customizable == null || customizable == null || !_customizable.getName().equals(customizable.getName()))
            {
                return false;
            }
        }

        BindingScript script = binding.getScript();
        // The same reference, including both null, is similar. Otherwise equals decides, and a
        // null own script never matches a non-null one.
        if (_script != script)
        {
            return _script != null && _script.equals(script);
        }

        return true;
    }
    
}
