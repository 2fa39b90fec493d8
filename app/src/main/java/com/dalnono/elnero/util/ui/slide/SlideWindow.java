package com.dalnono.elnero.util.ui.slide;

import com.dalnono.elnero.util.ui.Direction;

import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * A window that slides in from a side of the full-screen graph view. Implementations are supplied
 * through {@link SlideWindowProvider}s; the lifecycle methods do nothing by default.
 */
public abstract class SlideWindow {

    /**
     * Copy-on-write, so a callback may add or remove callbacks while slideOut or slideIn iterate.
     * The loop sees the list as it was when the loop started.
     */
    private final List<SlideCallback> _callbacks = new CopyOnWriteArrayList<>();

    /**
     * Name of the window; also names the node its position is stored under.
     */
    public abstract String getSlideWindowName();

    public abstract JComponent getComponent();

    public abstract Rectangle getDefaultBounds();

    public abstract Direction getDefaultDirection();

    /**
     * The same callback added twice is called twice. Remove takes out only one occurrence.
     */
    public void addSlideCallback(SlideCallback callback) {
        _callbacks.add(callback);
    }

    public void removeSlideCallback(SlideCallback callback) {
        _callbacks.remove(callback);
    }

    /**
     * Asks the containers of this window to slide it out.
     */
    protected void slideOut() {
        for (SlideCallback callback : _callbacks) {
            callback.slideOut();
        }
    }

    /**
     * Asks the containers of this window to slide it in.
     */
    protected void slideIn() {
        for (SlideCallback callback : _callbacks) {
            callback.slideIn();
        }
    }

    public void opened() {
    }

    public void closed() {
    }

    public void activated() {
    }

    public void deactivated() {
    }
}
