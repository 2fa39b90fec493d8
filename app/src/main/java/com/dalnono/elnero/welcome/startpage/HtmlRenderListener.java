/*
 * Callbacks through which a render context reports a failed or successful synchronous form
 * submission.
 */
package com.dalnono.elnero.welcome.startpage;

public interface HtmlRenderListener {
    void onError(Exception ex);
    void onSuccess();
}
