/*
 * Routes every rendering query to a per-object provider: each of the six RenderDataProvider
 * methods asks the subclass's findProvider for the object and forwards the same call to it.
 * fallback() supplies a built-in provider, created on first use and then reused, that gives
 * toString names, no HTML, and null colors, tooltip and icon. Subclasses can return it when
 * nothing else fits.
 */
package com.dalnono.elnero.util.ui.outline;

import java.awt.Color;

import javax.swing.Icon;

import org.netbeans.swing.outline.RenderDataProvider;

public abstract class MultiplexingRenderDataProvider implements RenderDataProvider
{
    private RenderDataProvider _fallback;

    protected RenderDataProvider fallback()
    {
        if (_fallback == null)
        {
            _fallback = new FallbackRenderDataProvider();
        }
        return _fallback;
    }

    /**
     * Must return a non-null provider for every object, including null, because each delegating
     * method calls the result directly.
     */
    protected abstract RenderDataProvider findProvider(Object object);

    @Override
    public String getDisplayName(Object o)
    {
        return findProvider(o).getDisplayName(o);
    }

    @Override
    public boolean isHtmlDisplayName(Object o)
    {
        return findProvider(o).isHtmlDisplayName(o);
    }

    @Override
    public Color getBackground(Object o)
    {
        return findProvider(o).getBackground(o);
    }

    @Override
    public Color getForeground(Object o)
    {
        return findProvider(o).getForeground(o);
    }

    @Override
    public String getTooltipText(Object o)
    {
        return findProvider(o).getTooltipText(o);
    }

    @Override
    public Icon getIcon(Object o)
    {
        return findProvider(o).getIcon(o);
    }

    private class FallbackRenderDataProvider implements RenderDataProvider
    {
        @Override
        public String getDisplayName(Object o)
        {
            // A null node throws NullPointerException here.
            return o.toString();
        }

        @Override
        public boolean isHtmlDisplayName(Object o)
        {
            return false;
        }

        @Override
        public Color getBackground(Object o)
        {
            return null;
        }

        @Override
        public Color getForeground(Object o)
        {
            return null;
        }

        @Override
        public String getTooltipText(Object o)
        {
            return null;
        }

        @Override
        public Icon getIcon(Object o)
        {
            return null;
        }
    }
}
