/*
 * Answers what a license mode permits: whether transforms, the hub and local transforms may run,
 * which URLs a free mode may reach, and limits such as graph size, paste size and results per
 * transform. Most checks hand off to ElneroIdProductRestrictions for gateway ElneroId modes, while
 * graph size, the slider switch and local transforms test isElneroIdMode instead. Other modes fall
 * back to fixed rules based on whether the mode is free, licensed or isXlOrOneMode. Methods
 * without a mode parameter read the mode from LicenseManager, passing false to getLicenseMode.
 */
package com.dalnono.elnero.licensing;

import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.net.MalformedURLException;
import java.net.URL;

public class LicenseFeatures {

    private static final String PRIMARY_DOMAIN = ".vendor.example";
    private static final String SECONDARY_DOMAIN = ".product.example";

    public static final int DEFAULT_RESULTS_PER_TRANSFORM = 12;
    public static final int FREE_PASTE_LIMIT = 50;
    public static final int FREE_ENTITIES_TO_RUN = 50;
    public static final int FREE_GRAPH_SIZE_LIMIT = 10000;
    /**
     * Index 0 selects 12 in both slider arrays, the same as DEFAULT_RESULTS_PER_TRANSFORM.
     */
    public static final int DEFAULT_SLIDER_INDEX = 0; // index into the respective arrays
    public static final int[] FREE_SLIDER_VALUES = new int[]{12, 50, 256, 10000};
    /**
     * Each array has four slider steps; the paid steps are used when isXlOrOneMode is true, and
     * the free steps otherwise.
     */
    public static final int[] PAID_SLIDER_VALUES = new int[]{12, 256, 4096, 65536};

    public static boolean isTransformRunAllowed() {
        return isTransformRunAllowedNow();
    }

    public static boolean isTransformRunAllowedNow() {
        LicenseMode mode = LicenseManager.getInstance().getLicenseMode(false);
        if (mode.isGatewayElneroId()) {
            return ElneroIdProductRestrictions.isTransformRunAllowed(mode);
        }
        return isUsageAllowed(mode);
    }

    public static boolean isShowHubAllowedNow() {
        LicenseMode mode = LicenseManager.getInstance().getLicenseMode(false);
        return isShowHubAllowed(mode);
    }

    public static boolean isShowHubAllowed(LicenseMode mode) {
        if (mode.isGatewayElneroId()) {
            return ElneroIdProductRestrictions.showHubAllowed(mode);
        }
        return isUsageAllowed(mode);
    }

    /**
     * An unknown mode is always refused. Otherwise a free mode must be online-capable, and any
     * other mode needs a license that isLicenseValid accepts.
     */
    public static boolean isUsageAllowed(LicenseMode mode) {
        return
                !mode.isUnknown() &&
                        (
                                (mode.isFree() && mode.isOnlineCapable()) ||
                                        (mode.hasLicense() && mode.isLicenseValid())
                        );
    }

    public static boolean isUrlAllowed(final LicenseMode mode, String url) {
        // Only free modes are restricted; their allow-list is the two domain suffixes plus
        // localhost and 127.0.0.1.
        if (!mode.isFree()) {
            return true; // allowed for all non-free licenses
        }
        String[] allowedUrls = {PRIMARY_DOMAIN, SECONDARY_DOMAIN, "localhost", "127.0.0.1"};
        for (String allowedUrl : allowedUrls) {
            if (matchesAllowedUrl(url, allowedUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for allowedUrl "ANY" even when url is null. Loopback hosts match only loopback
     * entries, and domain entries match by host suffix, so a host ending in PRIMARY_DOMAIN passes
     * that entry.
     */
    public static boolean matchesAllowedUrl(String url, String allowedUrl) {
        if ("ANY".equals(allowedUrl)) {
            return true;
        }
        if (url == null) {
            return false;
        }
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException ex1) {
            if (!url.startsWith("localhost") && !url.startsWith("127.0.0.1")) {
                return false;
            }
            try {
                u = new URL("http://" + url);
            } catch (MalformedURLException ex) {
                return false;
            }
        }
        // The host is lowercased, so the suffix checks ignore case on the host side.
        final String host = u.getHost() != null ? u.getHost().toLowerCase() : "";
        return ("localhost".equals(host) && allowedUrl != null && allowedUrl.contains("localhost")) ||
                ("127.0.0.1".equals(host) && allowedUrl != null && allowedUrl.contains("127.0.0.1")) ||
                // only match the domains if the allowedUrl does not contain localhost/127.0.0.1
                (host.endsWith(allowedUrl) &&
                        (allowedUrl == null || (!allowedUrl.contains("localhost") && !allowedUrl.contains("127.0.0.1"))));
    }

    public static int getGraphSizeLimit(LicenseMode mode) {
        if (mode.isElneroIdMode()) {
            return ElneroIdProductRestrictions.getGraphSizeLimit(mode);
        }
        // Only licensed modes with isXlOrOneMode are unlimited; every other mode, licensed or not,
        // gets FREE_GRAPH_SIZE_LIMIT (10000).
        return (mode.hasLicense() && mode.isXlOrOneMode()) ? Integer.MAX_VALUE : FREE_GRAPH_SIZE_LIMIT;
    }

    public static int getCurrentPasteLimit() {
        LicenseMode mode = LicenseManager.getInstance().getLicenseMode(false);
        return getPasteLimit(mode);
    }

    public static int getPasteLimit(LicenseMode mode) {
        if (mode.isGatewayElneroId()) {
            return ElneroIdProductRestrictions.getPasteLimit(mode);
        }

        // Non-free modes get Integer.MAX_VALUE, which in practice imposes no limit.
        return (mode.isFree() ? FREE_PASTE_LIMIT : Integer.MAX_VALUE);
    }

    public static int getMaxResultsPerTransform(LicenseMode mode) {
        if (mode.isGatewayElneroId()) {
            return ElneroIdProductRestrictions.getPlanMaxResultsPerTransformLimit(mode);
        }
        return mode.isFree() ? DEFAULT_RESULTS_PER_TRANSFORM : Integer.MAX_VALUE;
    }

    public static int getMaxDataSizeBytes() {
        // 10 MiB, which is 10485760 bytes.
        return 10 * 1024 * 1024;
    }

    public static int getDefaultSliderIndex(LicenseMode mode) {
        return mode.isGatewayElneroId() ? ElneroIdProductRestrictions.getDefaultSliderIndex(mode) : DEFAULT_SLIDER_INDEX;
    }

    public static int[] getTransformSliderValues(LicenseMode mode) {
        if (mode.isGatewayElneroId()) {
            return ElneroIdProductRestrictions.getTransformSliderValues(mode);
        }
        return mode.isXlOrOneMode() ? PAID_SLIDER_VALUES : FREE_SLIDER_VALUES;
    }

    public static boolean isTransformSliderEnabled(LicenseMode mode) {
        // A mode that is not an ElneroId mode gets the slider whenever it holds a license, whether
        // or not that license is valid.
        if (mode.isElneroIdMode()) {
            return ElneroIdProductRestrictions.isTransformSliderEnabled(mode);
        }
        return mode.hasLicense();
    }

    public static int getSelectedEntitiesToRun(LicenseMode mode) {
        if (mode.isGatewayElneroId()) {
            return ElneroIdProductRestrictions.getSelectedEntitiesToRun(mode);
        }
        return mode.isFree() ? FREE_ENTITIES_TO_RUN : Integer.MAX_VALUE;
    }

    public static boolean isPrivateOtherCollaborationAllowed(LicenseMode mode) {
        if (mode.isGatewayElneroId()) {
            return ElneroIdProductRestrictions.allowPrivateOtherCollaboration(mode);
        }

        return !mode.isFree();
    }

    public static boolean isLocalTransformAllowed() {
        LicenseMode mode = LicenseManager.getInstance().getLicenseMode(false);
        if (mode.isElneroIdMode()) {
            return ElneroIdProductRestrictions.localTransformAllowed(mode);
        }
        return isUsageAllowed(mode);
    }
}
