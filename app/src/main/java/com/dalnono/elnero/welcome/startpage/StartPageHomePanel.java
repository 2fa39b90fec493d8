/*
 * Hosts a StartPageTopComponent as a home-panel tab and decides when to call its componentOpened.
 * The first addNotify calls it once. After that, a license change calls it again, but only while
 * the panel is attached, which the visible flag tracks.
 */
package com.dalnono.elnero.welcome.startpage;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.welcome.home.HomePanel;

import java.awt.BorderLayout;

public class StartPageHomePanel extends HomePanel {
    private final StartPageTopComponent _startPageTopComponent;
    /**
     * Set by addNotify and cleared by removeNotify, so license changes are ignored while the panel
     * is detached.
     */
    private boolean visible;
    private boolean loaded;

    public StartPageHomePanel() {
        this.visible = false;
        this.loaded = false;
        this._startPageTopComponent = new StartPageTopComponent();
        this.setLayout(new BorderLayout());
        this.add(this._startPageTopComponent);
        LicenseManager.getDefault().addChangeListener(event -> {
            if (this.visible) {
                this._startPageTopComponent.componentOpened();
            }
        });
    }

    public String getTabName() {
        return "Start Page";
    }

    public int getPreferredWidth() {
        return 680;
    }

    public boolean isAllowedToShow() {
        return true;
    }

    public void addNotify() {
        super.addNotify();
        this.visible = true;
        // Without this guard, componentOpened would run again each time the panel is removed and
        // re-added to a container.
        if (!this.loaded) {
            this._startPageTopComponent.componentOpened();
            this.loaded = true;
        }

    }

    public void removeNotify() {
        super.removeNotify();
        this.visible = false;
    }
}
