package com.dalnono.elnero.util.ui.slide;

/**
 * Lets a slide window ask its container to slide it out (show) or in (hide).
 */
public interface SlideCallback {

    /**
     * SlideWindow.slideOut calls this on every registered callback.
     */
    void slideOut();

    void slideIn();
}
