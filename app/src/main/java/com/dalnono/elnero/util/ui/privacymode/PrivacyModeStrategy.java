package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.util.FastURL;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of privacy mode strategies.
 * <p>
 * It currently implements the strategy for fetching and downloading images.
 */
public class PrivacyModeStrategy {

    private static final List<String> DEFAULT_IMAGE_WHITE_LIST = new ArrayList<>(Arrays.asList("*.vendor-one.example", "*.vendor-two.example"));
    /**
     * A mutable copy so refreshWhiteList can reset it. DEFAULT_IMAGE_WHITE_LIST is never modified.
     */
    private static final List<String> IMAGE_WHITE_LIST = new ArrayList<>(DEFAULT_IMAGE_WHITE_LIST);

    /**
     * Refreshes the standard white list with the given list. These will
     * typically be all hostnames the user is allowed to transform/use.
     *
     * @param hubWhiteList the additional white list of hostnames
     */
    public static void refreshWhiteList(List<String> hubWhiteList) {
        // Rebuilt from the defaults each time, so names from an earlier refresh do not accumulate.
        // A null list throws after the clear, leaving only the defaults.
        IMAGE_WHITE_LIST.clear();
        IMAGE_WHITE_LIST.addAll(DEFAULT_IMAGE_WHITE_LIST);
        IMAGE_WHITE_LIST.addAll(hubWhiteList);
    }

    /**
     * This implements the strategy for downloading a resource (including
     * images). The resource may only be downloaded if it originates from a
     * whitelisted domain.
     *
     * @param fastUrl URl of the resource.
     * @return true if the resource may be downloaded
     */
    public static boolean mayDownload(FastURL fastUrl) {
        boolean download = true;
        try {
            // A URL is allowed only when its host matches a white list pattern. A malformed or
            // null URL means no download.
            if (!CertificateUtils.urlMatchesHostnames(IMAGE_WHITE_LIST, fastUrl.getURL()))
                download = false;
        } catch (MalformedURLException | NullPointerException ex) {
            download = false;
        }
        return download;
    }
}
