package com.dalnono.elnero.util.ui.progress;

import java.awt.Component;

/**
 * A progress display: the controller the task reports to, and the component (a dialog) to show.
 */
public interface ProgressDescriptor {

    ProgressController getController();

    /**
     * Making it visible blocks until the controller's finish is called.
     */
    Component getGUIComponent();
}
