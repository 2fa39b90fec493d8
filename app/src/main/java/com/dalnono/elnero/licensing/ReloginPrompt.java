package com.dalnono.elnero.licensing;

import com.elnero.cloud.CloudAuth;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Asks the user to sign in to Elnero ID again when a token that rests on the sign-in has expired,
 * and tells the callback the answer. The sign-in is the cloud login, forced to authenticate anew.
 */
public class ReloginPrompt {

    private static final Logger LOG = Logger.getLogger(ReloginPrompt.class.getName());
    private static final ReloginPrompt DEFAULT = new ReloginPrompt();
    /**
     * 60 * 60 = 3600 seconds, the hour named in the DONT_ASK option.
     */
    private static final long DONT_ASK_SECONDS = 60 * 60;
    private static final String RELOGIN = "Re-login";
    private static final String LATER = "Not now";
    private static final String DONT_ASK = "Don't ask for an hour";

    public interface Callback {

        void reloginPerformed();

        void userRejected();

        void userRejectedWithDontAsk(long durationInSeconds);
    }

    public static ReloginPrompt getDefault() {
        return DEFAULT;
    }

    /**
     * Blocks until the user has answered and, on "Re-login", until the sign-in has ended; a
     * sign-in that fails counts as rejected.
     */
    public void promptRelogin(String message, Callback callback) {
        Object answer = DialogDisplayer.getDefault().notify(new NotifyDescriptor(message, "Elnero ID",
                NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.QUESTION_MESSAGE, new Object[]{RELOGIN, LATER, DONT_ASK}, RELOGIN));
        // Any other answer, closing the dialog included, ends in userRejected.
        if (DONT_ASK.equals(answer)) {
            callback.userRejectedWithDontAsk(DONT_ASK_SECONDS);
        } else if (RELOGIN.equals(answer) && relogin()) {
            callback.reloginPerformed();
        } else {
            callback.userRejected();
        }
    }

    private static boolean relogin() {
        CloudAuth auth = CloudAuth.getDefault();
        // No sign-in service means the sign-in cannot happen.
        if (auth == null) {
            return false;
        }
        try {
            // The old session is reset first so the login has to authenticate anew.
            auth.reset();
            auth.login(true, true, false, true);
        } catch (Exception ex) {
            LOG.log(Level.INFO, "Elnero ID re-login failed", ex);
        }
        // Success is judged by the authorization state afterwards, not by whether login threw.
        return auth.isAuthorized();
    }
}
