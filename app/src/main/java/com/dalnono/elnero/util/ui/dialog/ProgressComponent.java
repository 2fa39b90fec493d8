/*
 * Takes the component to show while a ProgressController task runs.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;

public interface ProgressComponent
{
    void setProgressComponent(Component progressComponent);
}
