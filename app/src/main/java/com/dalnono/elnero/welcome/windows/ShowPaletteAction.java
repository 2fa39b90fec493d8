/*
 * Opens and activates the window registered as CommonPalette and ignores the top component it is
 * passed; if no such window exists, it logs at INFO and does nothing else.
 */
package com.dalnono.elnero.welcome.windows;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class ShowPaletteAction extends TopGraphAction {

    @Override
    protected void actionPerformed(TopComponent tc) {
        TopComponent palette = WindowManager.getDefault().findTopComponent("CommonPalette");
        if (null == palette) {
            Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Cannot find CommonPalette component.");
            return;
        }
        // The userOpened client property is set before open, so it is already present when the
        // window opens.
        palette.putClientProperty("userOpened", Boolean.TRUE);
        palette.open();
        palette.requestActive();
    }

    @Override
    public String getName() {
        return "Entity Palette";
    }
}
