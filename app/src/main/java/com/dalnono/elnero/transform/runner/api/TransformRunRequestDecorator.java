package com.dalnono.elnero.transform.runner.api;

import org.openide.util.Lookup;

/**
 * Lets registered decorators amend the URL of a transform run request; with none the URL is sent
 * as it is.
 */
public abstract class TransformRunRequestDecorator {

    public static String decorate(String url) {
        // No seed: every decorator receives null.
        return decorate(url, null);
    }

    public static String decorate(String url, String seed) {
        // Decorators chain in Lookup order: each receives the URL the previous one returned. The
        // seed passes unchanged to all.
        for (TransformRunRequestDecorator decorator : Lookup.getDefault().lookupAll(TransformRunRequestDecorator.class)) {
            url = decorator.decorateUrl(url, seed);
        }
        return url;
    }

    protected abstract String decorateUrl(String url, String seed);
}
