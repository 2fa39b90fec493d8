/*
 * Opens the shared home tab and activates it; the overload then also shows the named panel when
 * that panel may be shown.
 */
package com.dalnono.elnero.welcome.home;

public class HomeController {

    public static void open() {
        HomeTopComponent homeTC = HomeTopComponent.getInstance();
        homeTC.open();
        homeTC.requestActive();
    }

    public static void open(String homeTabName) {
        HomeTopComponent homeTC = HomeTopComponent.getInstance();
        homeTC.open();
        homeTC.requestActive();
        homeTC.openTab(homeTabName);
    }
}
