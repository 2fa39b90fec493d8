package com.dalnono.elnero.util.http;

import org.openide.util.Lookup;

/**
 * This should be implemented by a module that can handle displaying the
 * notification window and form submission.
 * <p/>
 */
public abstract class HttpNotifier {

    public static HttpNotifier getDefault() {
        // An implementation must be registered in the global Lookup, otherwise this throws
        // IllegalStateException.
        HttpNotifier notifier = Lookup.getDefault().lookup(HttpNotifier.class);
        if (notifier == null) {
            throw new IllegalStateException("Http notifier not found.");
        }

        return notifier;
    }

    public abstract void show(String bugId);
}
