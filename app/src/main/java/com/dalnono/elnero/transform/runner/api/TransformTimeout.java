package com.dalnono.elnero.transform.runner.api;

import org.openide.util.NbPreferences;

/**
 * Timeouts of transform runs in milliseconds, kept in the module's preferences.
 */
public class TransformTimeout {
    private static final String PREF_TIMEOUT = "elnero.global.transform.timeout";
    private static final String PREF_RESULT_FETCH_TIMEOUT = "elnero.global.transform.resultFetchTimeout";

    public static int getTimeout() {
        // Used when the preference is unset: 120000 ms is two minutes.
        return NbPreferences.forModule(TransformTimeout.class).getInt(PREF_TIMEOUT, 120000);
    }

    /**
     * Stored unchecked; the value is read back on the next getTimeout call.
     */
    public static void setTimeout(int timeout) {
        NbPreferences.forModule(TransformTimeout.class).putInt(PREF_TIMEOUT, timeout);
    }

    /**
     * How long to wait for the results of a running transform to be fetched.
     */
    public static int getResultFetchTimeout() {
        // Used when the preference is unset: 60000 ms is one minute.
        return NbPreferences.forModule(TransformTimeout.class).getInt(PREF_RESULT_FETCH_TIMEOUT, 60000);
    }

    public static void setResultFetchTimeout(int timeout) {
        NbPreferences.forModule(TransformTimeout.class).putInt(PREF_RESULT_FETCH_TIMEOUT, timeout);
    }
}
