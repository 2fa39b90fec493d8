/*
 * Adapts the untyped RenderDataProvider callbacks to typed protected hooks. Each public method
 * casts its argument to T and delegates, so subclasses override only the hooks they need and the
 * rest keep neutral defaults.
 */
package com.dalnono.elnero.util.ui.outline;

import java.awt.Color;

import javax.swing.Icon;

import org.netbeans.swing.outline.RenderDataProvider;

public abstract class AbstractRenderDataProvider<T> implements RenderDataProvider
{
    @Override
    public String getDisplayName(Object o)
    {
        // The cast is unchecked, so a mismatched object fails only where an override uses it as T,
        // not here.
        return displayName((T) o);
    }

    protected String displayName(T o)
    {
        // A null node throws NullPointerException here.
        return o.toString();
    }

    @Override
    public boolean isHtmlDisplayName(Object o)
    {
        return supportsHtmldisplayName((T) o);
    }

    protected boolean supportsHtmldisplayName(T o)
    {
        return false;
    }

    @Override
    public Color getBackground(Object o)
    {
        return backgroundColor((T) o);
    }

    @Override
    public Color getForeground(Object o)
    {
        return foregroundColor((T) o);
    }

    protected Color backgroundColor(T o)
    {
        return null;
    }

    protected Color foregroundColor(T o)
    {
        return null;
    }

    @Override
    public String getTooltipText(Object o)
    {
        return tooltipText((T)o);
    }
    
    protected String tooltipText(T o)
    {
        return null;
    }
    
    protected Icon icon(T o)
    {
        return null;
    }
    
    @Override
    public Icon getIcon(Object o)
    {
        return icon((T)o);
    }
}
