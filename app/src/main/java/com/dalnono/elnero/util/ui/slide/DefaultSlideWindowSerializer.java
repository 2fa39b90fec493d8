/*
 * Stores each slide window's direction, bounds and pinned flag in its own module preferences node
 * under SlideWindow/<name>, and reads them back with the window's defaults as fallbacks. restore
 * then places the window just past the screen edge for its direction. save writes every value and
 * flushes the node.
 */
package com.dalnono.elnero.util.ui.slide;

import com.dalnono.elnero.util.ui.Direction;

import java.awt.Rectangle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

public class DefaultSlideWindowSerializer extends SlideWindowSerializer {
    private static final String SLIDE_WINDOW_PREFS = "SlideWindow";
    private static final String PREF_DIRECTION = "direction";
    private static final String PREF_X = "x";
    private static final String PREF_Y = "y";
    private static final String PREF_W = "w";
    private static final String PREF_H = "h";
    private static final String PREF_PINNED = "pinned";

    @Override
    public void restore(SlideWindowContainer sw) {
        Preferences pref = getPreferences(getPrefsName(sw.getSlideWindow()));
        restorePosition(pref, sw);
        restorePin(pref, sw);
    }

    @Override
    public void save(SlideWindowContainer sw) {
        Preferences pref = getPreferences(getPrefsName(sw.getSlideWindow()));
        savePosition(pref, sw);
        savePin(pref, sw);
        try {
            pref.flush();
        } catch (BackingStoreException ex) {
        }
    }

    private Preferences getPreferences(String name) {
        return NbPreferences.forModule(SlideWindowSerializer.class).node(SLIDE_WINDOW_PREFS + "/" + name);
    }

    private String toString(Direction direction) {
        return direction.name();
    }

    private Direction fromString(String dir) {
        // valueOf throws IllegalArgumentException if the stored string names no Direction
        // constant, which aborts restore.
        return Direction.valueOf(dir);
    }

    private String getPrefsName(SlideWindow sw) {
        String name = sw.getSlideWindowName();
        // Whitespace is stripped and case lowered with the default locale, so "Layer Panel"
        // becomes "layerpanel". Names differing only in spaces or case share one node.
        name = name.replaceAll("\\s", "").toLowerCase();
        return name;
    }

    private void restorePosition(Preferences pref, SlideWindowContainer sw) {
        SlideWindow slideWindow = sw.getSlideWindow();
        Rectangle defaultBounds = slideWindow.getDefaultBounds();
        // Each key falls back to the window's default direction or bounds when nothing is stored
        // yet.
        String dirString = pref.get(PREF_DIRECTION, toString(slideWindow.getDefaultDirection()));
        int x = pref.getInt(PREF_X, defaultBounds.x);
        int y = pref.getInt(PREF_Y, defaultBounds.y);
        int w = pref.getInt(PREF_W, defaultBounds.width);
        int h = pref.getInt(PREF_H, defaultBounds.height);

        // Screen size comes from the main window's graphics configuration, so the edge used is
        // that of the monitor showing the main window.
        Rectangle screenBounds = WindowManager.getDefault().getMainWindow().getGraphicsConfiguration().getBounds();
        Direction dir = fromString(dirString);
        // Start the window just outside the screen edge it slides in from
        switch (dir) {
            // With h 200, NORTH gives y = -200; EAST on a 1920-wide screen gives x = 1920. Only
            // the coordinate along the direction changes, and the other keeps its stored value.
            case NORTH:
                y = -h;
                break;
            case SOUTH:
                y = screenBounds.height;
                break;
            case WEST:
                x = -w;
                break;
            case EAST:
                x = screenBounds.width;
                break;
        }
        
        sw.setBounds(x, y, w, h);
    }

    private void restorePin(Preferences pref, SlideWindowContainer sw) {
        // Unpinned is the default when no value has been stored.
        sw.setPinned(pref.getBoolean(PREF_PINNED, false));
    }

    private void savePosition(Preferences pref, SlideWindowContainer sw) {
        pref.put(PREF_DIRECTION, toString(sw.getDirection()));
        pref.putInt(PREF_X, sw.getX());
        pref.putInt(PREF_Y, sw.getY());
        pref.putInt(PREF_W, sw.getWidth());
        pref.putInt(PREF_H, sw.getHeight());
    }

    private void savePin(Preferences pref, SlideWindowContainer sw) {
        pref.putBoolean(PREF_PINNED, sw.isPinned());
    }
}
