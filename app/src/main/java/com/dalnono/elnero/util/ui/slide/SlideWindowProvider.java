package com.dalnono.elnero.util.ui.slide;

/**
 * Registered in the default Lookup; supplies one slide window for the full-screen view.
 */
public interface SlideWindowProvider {

    SlideWindow getSlideWindow();
}
