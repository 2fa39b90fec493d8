/*
 * Holds a viewlet's name, display flags, icon resource and ordered binding list. equals, hashCode
 * and compareTo depend only on the name. Two instances with the same name are therefore equal, and
 * a HashSet such as the one Viewlets.clone builds keeps just one of them. clone copies the
 * bindings one by one, so a copy's binding list can be edited without touching the original's.
 */
package com.dalnono.elnero.view.customization.ui.main;

import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.Viewlet;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Implementation of the Viewlet interface.
 */
public class ViewletImpl implements Viewlet
{
    private final String _name;
    private boolean _readOnly;
    private List<Binding> _bindings;
    private boolean _inToolbar;
    private boolean _inMenu;
    private String _icon;

    public ViewletImpl(String name)
    {
        _name = name;
        _bindings = new ArrayList<Binding>();
        _readOnly = false;
        _inToolbar = false;
        _inMenu = false;
        _icon = null;
    }

    /**
     * super.clone copies fields as they are, which would leave both objects sharing one list;
     * replacing it with a list of cloned bindings keeps them separate.
     */
    public Object clone() throws CloneNotSupportedException
    {
        ViewletImpl viewletClone = (ViewletImpl) super.clone();

        List<Binding> bindings = new ArrayList<Binding>();
        for(Binding binding : _bindings)
        {
            Binding bindingClone = (Binding) binding.clone();
            bindings.add(bindingClone);
        }
        viewletClone._bindings = bindings;

        return viewletClone;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public boolean isReadOnly()
    {
        return _readOnly;
    }

    @Override
    public void setReadOnly(boolean readonly)
    {
        _readOnly = readonly;
    }

    @Override
    public List<Binding> getBindings()
    {
        // Returns the live list, so changes made through it change this viewlet.
        return _bindings;
    }

    @Override
    public boolean isInMenu()
    {
        return _inMenu;
    }

    @Override
    public void setInMenu(boolean inMenu)
    {
        _inMenu = inMenu;
    }

    @Override
    public boolean isInToolbar()
    {
        return _inToolbar;
    }

    @Override
    public void setInToolbar(boolean inToolbar)
    {
        _inToolbar = inToolbar;
    }

    @Override
    public String getIcon()
    {
        return _icon;
    }

    @Override
    public void setIcon(String icon)
    {
        _icon = icon;
    }

    @Override
    public boolean hasSimilarBindings(Viewlet other)
    {
        if(other == null)
            return false;

        List<Binding> otherBindings = other.getBindings();
        // Both lists null counts as similar; exactly one null falls through to false below.
        if(_bindings == null && otherBindings == null)
        {
            return true;
        }
        else if(_bindings != null && otherBindings != null)
        {
            if(_bindings.size() != otherBindings.size())
            {
                return false;
            }

            ListIterator<Binding> iter1 = _bindings.listIterator();
            ListIterator<Binding> iter2 = otherBindings.listIterator();
            while(iter1.hasNext())
            {
                Binding binding1 = iter1.next();
                Binding binding2 = iter2.next();
                // The same reference, including both null, matches; otherwise a null binding1
                // fails and isSimilar decides. Order matters: [a, b] and [b, a] differ unless each
                // pair is similar.
                if(binding1 != binding2 && (binding1 == null || !binding1.isSimilar(binding2)))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(Viewlet o)
    {
        // Orders by String.compareTo on the names, which is case-sensitive and agrees with equals.
        return _name.compareTo(o.getName());
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        }
        // The exact-class check means an instance of a subclass never equals a ViewletImpl.
        if(getClass() != obj.getClass())
        {
            return false;
        }
        final ViewletImpl other = (ViewletImpl) obj;
        return (_name == null) ? (other._name == null) : _name.equals(other._name);
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // For a null name the hash is 29 * 3 = 87; otherwise it is 87 plus the name's hash code.
        hash = 29 * hash + (this._name != null ? this._name.hashCode() : 0);
        return hash;
    }

}
