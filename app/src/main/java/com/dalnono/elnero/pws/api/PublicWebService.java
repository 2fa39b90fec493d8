package com.dalnono.elnero.pws.api;

import java.beans.PropertyChangeListener;
import java.util.Set;

/**
 * A web service that transforms sign in to (for example through OAuth); each signed-in account is
 * identified by the key handed to the transforms as an input.
 */
public abstract class PublicWebService implements Comparable<PublicWebService> {
    private String _iconName;

    public PublicWebService(String iconName) {
        _iconName = iconName;
    }

    public String getIconName() {
        return _iconName;
    }

    public void setIconName(String iconName) {
        _iconName = iconName;
    }

    /**
     * Lets the registry tell whether a new service would change anything.
     */
    public abstract boolean isCopyOf(PublicWebService pws);

    public abstract String getName();

    public abstract String getDisplayName();

    public abstract String getDescription();

    /**
     * The name of the transform input that receives the account key.
     */
    public abstract String getTransformInputPropertyName();

    /**
     * Failures come through the callback. Progress and new accounts are reported as property
     * change events.
     */
    public abstract void signIn(SignInFailedCallback cb);

    public abstract boolean isSigningIn();

    public abstract void cancelSigningIn();

    public abstract void signOut(String account);

    public abstract Set<String> getSignedIn();

    /**
     * Does nothing by default.
     */
    public void refreshAccessTokenIfNeeded() {
    }

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
}
