package com.elnero.cloud;

import com.dalnono.elnero.util.ElneroUrl;
import org.keycloak.representations.AccessToken;
import org.openide.util.Lookup;

/**
 * Entry point for cloud login and endpoint URLs; the concrete implementation is found through the
 * NetBeans Lookup, not created here.
 */
public abstract class CloudAuth {

    public static final int NO_REFRESH_RETRIES = 0;
    public static final int TWO_REFRESH_RETRIES = 2;

    public abstract void init(boolean interactive);

    public void login(boolean interactive, boolean checkAcessTokenSubject, boolean tryTwoRefreshAttempts, boolean refreshToken) throws Exception {
        login(interactive, checkAcessTokenSubject, tryTwoRefreshAttempts, refreshToken, false);
    }

    /**
     * switchOrg: the login lets the user pick another organization than the one of the current session.
     */
    public abstract void login(boolean interactive, boolean checkAcessTokenSubject, boolean tryTwoRefreshAttempts, boolean refreshToken, boolean switchOrg) throws Exception;

    public abstract String getAuthUrl(boolean interactive, boolean nojs, boolean switchOrg);

    /**
     * Drops the current session: its tokens, the scheduled refresh and the stored refresh token, so
     * isAuthorized() is false until the next login.
     */
    public abstract void reset();

    public abstract boolean isAuthorized();

    public abstract String getProblemMessage(boolean newGraph);

    public abstract boolean isCloudAuthEnabled();

    public abstract void setCloudAuthEnabled(boolean newState);

    public abstract String getCloudSyncUrl();

    public abstract String getCloudUiUrl();

    public abstract String getCloudCasesUrl();

    /**
     * Web address that a cloud graph ID is appended to (after a slash) to open the graph in a browser.
     */
    public String getBrowserGraphUrlPrefix() {
        return ElneroUrl.getCurrent().getGotoBrowserGraphPrefix();
    }

    public abstract AccessToken getAccessToken();

    public abstract String getAccessTokenString();

    private static CloudAuth INSTANCE;

    /**
     * Lazily resolves the Lookup implementation once and caches it; throws rather than returning
     * null when none is registered.
     */
    public synchronized static CloudAuth getDefault() {
        if (INSTANCE == null) {
            INSTANCE = Lookup.getDefault().lookup(CloudAuth.class);
            if (INSTANCE == null) {
                throw new RuntimeException("CloudAuth instance not found");
            }
        }
        return INSTANCE;
    }
}
