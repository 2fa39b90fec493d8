/*
 * Carries a viewlet's view ID, base file name, icon and menu and toolbar flags between the
 * exporter, ViewletAttributesEntry and the importer, which copies the values back onto the
 * matching Viewlet.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.view.customization.api.Viewlet;

public class ViewletAttributesWrapper {
    private String _viewID;
    private String _fileName;
    private String _icon;
    private boolean _inMenu;
    private boolean _inToolbar;

    /**
     * Leaves the icon null and both flags false.
     */
    public ViewletAttributesWrapper(String view, String fileName) {
        _viewID = view;
        _fileName = fileName;
    }
    
    /**
     * Snapshots the viewlet's current icon and flags for export.
     */
    public ViewletAttributesWrapper(String view,  String fileName, Viewlet viewlet) {
        this(view, fileName);
        _icon = viewlet.getIcon();
        _inMenu = viewlet.isInMenu();
        _inToolbar = viewlet.isInToolbar();
    }
    
    public ViewletAttributesWrapper(String view, String fileName,  String icon, boolean inMenu, boolean inToolbar) {
       this(view, fileName);

        _icon = icon;
        _inMenu = inMenu;
        _inToolbar = inToolbar;
    }

    public String getViewID() {
        return _viewID;
    }

    public String getIcon() {
        return _icon;
    }

    public boolean isInMenu() {
        return _inMenu;
    }

    public boolean isInToolbar() {
        return _inToolbar;
    }

    public String getFileName() {
        return _fileName;
    }
}
