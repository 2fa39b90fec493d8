package com.elnero.guided.tour;

import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {
    @Override
    public void restored() {
        // A priority just below the integer maximum; its effect on ordering depends on how the
        // queue uses it.
        UIRunQueue.instance().queue(Integer.MAX_VALUE - 10, new GuidedTourRunner());
    }
}
