package com.dalnono.elnero.util.ui.breadcrumb;

/**
 * One step of a bread crumb path.
 */
public class BreadCrumbSection {

    private final String _name;

    public BreadCrumbSection(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
