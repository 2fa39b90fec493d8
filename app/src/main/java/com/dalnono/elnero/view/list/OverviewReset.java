/*
 * Lazily created singleton that moves the overview window, found by its top component name,
 * between a sliding side mode and a named full mode. dock records the requested state in reset and
 * schedules a Docker on the event dispatch thread, which docks the window only if the target mode
 * accepts it and reopens it when going to the full mode. isReset lets Installer check that state
 * without creating an instance, and doReset restores the full mode directly.
 */
package com.dalnono.elnero.view.list;

import javax.swing.SwingUtilities;

import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

 public final class OverviewReset {
    
    /**
     * Stays null until the first getDefault call, which isReset relies on to report false.
     */
    private static OverviewReset instance;
    
    private final String overviewTopComponentName = "SatelliteViewTopComponent";
    private final WindowManager manager = WindowManager.getDefault();
    /**
     * Field initializers run in declaration order before the constructor body, so manager is
     * already set for these lookups.
     */
    private final TopComponent overviewTopComponent = manager.findTopComponent(overviewTopComponentName);
    private final Mode maximizedMode;
    private final Mode minimizedMode = manager.findMode("rightSlidingSide");
    
    private boolean reset;
    
    public static OverviewReset getDefault() {
        if(instance == null) {
            instance = new OverviewReset();
        }
        return instance;
    }
    
    private OverviewReset() {
        maximizedMode = manager.findMode("ElneroSatellite");
    }
    
    public static boolean isReset() {
        // Example: dock(true) followed by dock(false) leaves reset false, so nothing is restored
        // on close.
        return instance != null && instance.reset;
    }
    
    public void doReset() {
        // Unlike Docker, this docks without checking canDock first.
        maximizedMode.dockInto(overviewTopComponent);
        overviewTopComponent.open();
    }
        
    public void dock(boolean minMode) {
        // The flag is set immediately, while the docking itself is deferred to the event dispatch
        // thread.
        reset = minMode;
        SwingUtilities.invokeLater(new Docker(minMode));
    }
    
    private class Docker implements Runnable {
        private final boolean minMode;
        
        public Docker(boolean minMode) {
            this.minMode = minMode;
        }
        
        @Override
        public void run() {
            Mode mode = minMode ? minimizedMode : maximizedMode;
            TopComponent tc = overviewTopComponent;
            // If the mode refuses the window nothing is moved, though reset still holds the
            // requested value.
            if(mode.canDock(tc)) {
                mode.dockInto(tc);
                if(!minMode) {
                    tc.open();
                }
            }
        }
    }
}
