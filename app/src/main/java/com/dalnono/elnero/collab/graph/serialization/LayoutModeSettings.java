/*
 * Mutable holder pairing a view name with its LayoutSettings, the unit LayoutModeSerializer writes
 * and reads.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;

public class LayoutModeSettings
{
    /**
     * Written verbatim into a comma-separated triple, so a name containing a comma cannot be read
     * back by LayoutModeSerializer.
     */
    private String _viewName;
    private LayoutSettings _settings;

    public LayoutModeSettings(String viewName, LayoutSettings settings)
    {
        this._viewName = viewName;
        this._settings = settings;
    }

    public String getViewName()
    {
        return _viewName;
    }

    public void setViewName(String viewName)
    {
        this._viewName = viewName;
    }

    public LayoutSettings getSettings()
    {
        return _settings;
    }

    public void setSettings(LayoutSettings settings)
    {
        this._settings = settings;
    }
}
