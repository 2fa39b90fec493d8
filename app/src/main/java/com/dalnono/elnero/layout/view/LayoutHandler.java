/*
 * Lifecycle callbacks for a view's layout: graph replacement or update, preparation before
 * showing, and showing, hiding and closing of its component.
 */
package com.dalnono.elnero.layout.view;

import java.util.Set;

import dalrarel.A.A.Y;
import dalrarel.A.J.SA;

/**
 * Handles the layout for a view.
 *
 */
public interface LayoutHandler {
    void prepareToShow();
    void onGraphChanged(SA oldGraph, SA newGraph);
    void onGraphUpdated(Set<Y> nodes);
    void onComponentShowing();
    void onComponentHidden();
    void onComponentClosed();
}
