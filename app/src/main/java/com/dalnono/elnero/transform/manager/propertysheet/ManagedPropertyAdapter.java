/*
 * Combines several managed properties into one so that a single set of controls can act on a
 * property shared by many selected transforms. Each getter returns true only if every wrapped
 * property returns true, and each setter passes the same value to all of them. For example, with
 * two proxies where only one is a popup, isPopup() returns false, and after setPopup(true) both
 * are popups. An empty array makes every getter return true.
 */
package com.dalnono.elnero.transform.manager.propertysheet;

import com.dalnono.elnero.transform.manager.nodes.ManagedProperty;

class ManagedPropertyAdapter implements ManagedProperty
{
    /**
     * The caller's array is stored as it is; its order is the order in which setters reach the
     * proxies.
     */
    private ManagedProperty[] _proxies;

    public ManagedPropertyAdapter(ManagedProperty[] proxies)
    {
        _proxies = proxies;
    }
    
    @Override
    public boolean isPopup()
    {
        // Stops at the first proxy that is not a popup, so later proxies are not queried.
        for(ManagedProperty proxy : _proxies)
        {
            if(!proxy.isPopup())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setPopup(boolean popup)
    {
        // No rollback: if one proxy throws, the proxies before it keep the new value.
        for(ManagedProperty proxy : _proxies)
        {
            proxy.setPopup(popup);
        }
    }

    @Override
    public void setInternal(boolean internal)
    {
        for(ManagedProperty proxy : _proxies)
        {
            proxy.setInternal(internal);
        }
    }

    @Override
    public boolean isInternal()
    {
        for(ManagedProperty proxy : _proxies)
        {
            if(!proxy.isInternal())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canChangeVisibility()
    {
        for(ManagedProperty proxy : _proxies)
        {
            if(!proxy.canChangeVisibility())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canChangeReadonly()
    {
        for(ManagedProperty proxy : _proxies)
        {
            if(!proxy.canChangeReadonly())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canChangePopup()
    {
        for(ManagedProperty proxy : _proxies)
        {
            if(!proxy.canChangePopup())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isReadonly()
    {
        for(ManagedProperty proxy : _proxies)
        {
            if(!proxy.isReadonly())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setReadonly(boolean value)
    {
        for(ManagedProperty proxy : _proxies)
        {
            proxy.setReadonly(value);
        }
    }
}
