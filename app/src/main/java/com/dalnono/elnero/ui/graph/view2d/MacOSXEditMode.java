/*
 * On macOS, replays a pending mouse press when the pointer leaves the component and comes back
 * near the press point with no release in between. mouseExited records the exit event, and
 * mouseEntered later checks it against the inherited last press and release events.
 */
package com.dalnono.elnero.ui.graph.view2d;

import java.awt.event.MouseEvent;

import org.openide.util.Utilities;

import dalrarel.A.J.wA;

public class MacOSXEditMode extends wA {
    MouseEvent lastExitedEvent;

    /**
     * Replays the press only when a press exists, no release came after it, the last exit came
     * after it, and both the entry and exit points lie within 4 pixels of the press on each axis.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
        if(Utilities.isMac()) {
            // re-issue the last press if the mouse left and came back close by without a release
            MouseEvent lpe = lastPressEvent;
            MouseEvent lre = lastReleaseEvent;
            MouseEvent lee = lastExitedEvent;
            if(lpe != null) {
                long lastPressWhen = lpe.getWhen();
                if(lre == null || (lastPressWhen > lre.getWhen())) {
                    if(lee != null && lee.getWhen() > lastPressWhen) {
                        if(isClose(lpe, e, lee)) {
                            mousePressed(lpe);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        lastExitedEvent = e;
        super.mouseExited(e);
    }

    private boolean isClose(MouseEvent ref, MouseEvent enter, MouseEvent exit) {
        int x = ref.getX();
        int y = ref.getY();
        if(!isClose(enter.getX(), x))
            return false;
        if(!isClose(enter.getY(), y))
            return false;
        if(exit != null) {
            if(!isClose(exit.getX(), x))
                return false;
            if(!isClose(exit.getY(), y))
                return false;
        }
        return true;
    }

    /**
     * The test is strict, so a difference of exactly 5 counts as far: 100 and 104 are close, but
     * 100 and 105 are not.
     */
    private boolean isClose(int left, int right) {
        return Math.abs(right - left) < 5;
    }
}
