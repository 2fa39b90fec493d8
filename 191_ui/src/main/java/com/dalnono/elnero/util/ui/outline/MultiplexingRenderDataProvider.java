/*
 * Routes each RenderDataProvider call for an item to a provider chosen for that item, so one
 * outline can render items of mixed types. Subclasses make the choice in findProvider. Every
 * getter here calls it again with the same item and returns the delegate's answer unchanged. A
 * built-in fallback provider is created lazily, then reused, for subclasses that find no better
 * match.
 */
package com.dalnono.elnero.util.ui.outline;

import java.awt.Color;

import javax.swing.Icon;

import org.netbeans.swing.outline.RenderDataProvider;

/**
 * Delegates every call to the provider returned by {@link #findProvider(Object)}.
 */
public abstract class MultiplexingRenderDataProvider implements RenderDataProvider {
    private RenderDataProvider _fallback;
    
    /**
     * Created on the first call and kept in _fallback, so later calls return the same instance.
     */
    protected RenderDataProvider fallback() {
        if (_fallback == null)
            _fallback = new FallbackRenderDataProvider();
        return _fallback;
    }
    
    /**
     * Must not return null, because every getter calls a method on the result directly.
     */
    protected abstract RenderDataProvider findProvider(Object item);

    @Override
    public String getDisplayName(Object item) {
        return findProvider(item).getDisplayName(item);
    }

    @Override
    public boolean isHtmlDisplayName(Object item) {
        return findProvider(item).isHtmlDisplayName(item);
    }

    @Override
    public Color getBackground(Object item) {
        return findProvider(item).getBackground(item);
    }

    @Override
    public Color getForeground(Object item) {
        return findProvider(item).getForeground(item);
    }

    @Override
    public String getTooltipText(Object item) {
        return findProvider(item).getTooltipText(item);
    }

    @Override
    public Icon getIcon(Object item) {
        return findProvider(item).getIcon(item);
    }
    
    /**
     * Shows the item's toString text as plain, non-HTML text and returns null for colors, tooltip
     * and icon.
     */
    private class FallbackRenderDataProvider implements RenderDataProvider {
        @Override
        public String getDisplayName(Object item) {
            return item.toString();
        }

        @Override
        public boolean isHtmlDisplayName(Object item) {
            return false;
        }

        @Override
        public Color getBackground(Object node) {
            return null;
        }

        @Override
        public Color getForeground(Object node) {
            return null;
        }

        @Override
        public String getTooltipText(Object node) {
            return null;
        }

        @Override
        public Icon getIcon(Object node) {
            return null;
        }
    }    
}
