package com.dalnono.elnero.licensing.ui.action;

/**
 * Told when an Elnero ID logout (ElneroIdLogoutAction) has finished; called on the Swing event
 * thread.
 */
public interface ElneroIDLogoutCallback {

    /**
     * Called whether or not the logout succeeded, after any close button click.
     */
    void finished();
}
