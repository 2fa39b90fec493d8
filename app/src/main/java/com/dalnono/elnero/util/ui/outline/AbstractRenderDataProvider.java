/*
 * Lets a provider for one item type override typed hooks instead of the untyped RenderDataProvider
 * methods. Each public getter casts the item to T and calls its hook. Every hook has a default, so
 * a subclass overrides only what it needs.
 */
package com.dalnono.elnero.util.ui.outline;

import java.awt.Color;

import javax.swing.Icon;

import org.netbeans.swing.outline.RenderDataProvider;

/**
 * This is an abstract render data provider that will return information based on a
 * specific type of item, rather than on any possible Object.
 */
public abstract class AbstractRenderDataProvider<T> implements RenderDataProvider {
    @Override
    public String getDisplayName(Object item) {
        return displayName((T)item);
    }
    
    /**
     * The default uses toString, so it needs a non-null item.
     */
    protected String displayName(T item) {
        return item.toString();
    }

    @Override
    public boolean isHtmlDisplayName(Object item) {
        return supportsHtmldisplayName((T)item);
    }
    
    protected boolean supportsHtmldisplayName(T item) {
        return false;
    }

    @Override
    public Color getBackground(Object item) {
        return backgroundColor((T)item);
    }

    @Override
    public Color getForeground(Object item) {
        return foregroundColor((T)item);
    }

    /**
     * Returning null here and in foregroundColor sets no color of its own.
     */
    protected Color backgroundColor(T item) {
        return null;
    }

    protected Color foregroundColor(T item) {
        return null;
    }

    @Override
    public String getTooltipText(Object item) {
        return tooltipText((T)item);
    }

    protected String tooltipText(T item) {
        return null;
    }

    protected Icon icon(T item) {
        return null;
    }

    @Override
    public Icon getIcon(Object item) {
        return icon((T)item);
    }
    
}
