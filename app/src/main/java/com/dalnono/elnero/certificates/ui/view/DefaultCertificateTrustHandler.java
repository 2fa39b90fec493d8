/*
 * Decides how to treat a server certificate met for a URL and, when needed, shows a modal trust
 * dialog and writes the user's answer back to the CertificateRepository. handleCertificate picks
 * an action, either a forced SHOW_STORE or the result of the repository checks in
 * mustShowTrustPrompt. It opens the dialog only when every gate passes, and always on the Swing
 * event thread. _showing keeps at most one dialog open per instance, and the static last-prompt
 * time is shared by every instance. showTrustPrompt then turns the chosen answer plus the action
 * into a repository update.
 */
package com.dalnono.elnero.certificates.ui.view;

import com.dalnono.elnero.certificates.CertificateRepository;
import com.dalnono.elnero.certificates.CertificateTrustHandler;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.windows.WindowManager;

public class DefaultCertificateTrustHandler extends CertificateTrustHandler {
    private static final Logger LOG = Logger.getLogger(DefaultCertificateTrustHandler.class.getName());
    /**
     * Equals 1000 ms, and the gap since the last dialog must strictly exceed it.
     */
    private static final long BACKOFF_TIME = Duration.ofSeconds(1).toMillis();
    /**
     * Starts at 0, so the first call is never held back by the backoff. It is written only when a
     * dialog closes.
     */
    private static long lastTrustPromptMillis = 0;
    private final AtomicBoolean _showing = new AtomicBoolean(false);
    /**
     * Stays false until the window system reports the UI ready. Until then handleCertificate
     * returns CANCEL without prompting.
     */
    private final AtomicBoolean _uiReady = new AtomicBoolean(false);

    public DefaultCertificateTrustHandler() {
        WindowManager.getDefault().invokeWhenUIReady(() -> {
            _uiReady.set(true);
        });
    }

    @Override
    public TrustResult handleCertificate(String message, X509Certificate[] chain, String url, boolean forceShowCertAction, boolean noTrustedCert, boolean testing, boolean overrideBackoff) {
        // Only the first chain element is examined, so the chain must hold at least one
        // certificate.
        X509Certificate cert = chain[0]; //TODO: Check certificate chains
        // CANCEL is returned whenever no dialog is shown, including when another dialog from this
        // instance is already open.
        TrustResult trustResult = TrustResult.CANCEL;
        CertificateActions certAction;
        if (forceShowCertAction) {
            certAction = CertificateActions.SHOW_STORE;
        } else {
            certAction = mustShowTrustPrompt(cert, url, noTrustedCert);
        }
        long time = System.currentTimeMillis();
        // Example: a dialog closed 800 ms ago gives false, so without overrideBackoff no dialog
        // opens and CANCEL comes back.
        boolean backedOffEnough = ((time - lastTrustPromptMillis) > BACKOFF_TIME);
        if (mustShowTrustPrompt(certAction) && !testing && (backedOffEnough || overrideBackoff) && _uiReady.get()) {
            if (_showing.compareAndSet(false, true)) {
                // If invokeAndWait fails below, this value is what the caller gets.
                trustResult = TrustResult.STILL_TO_CHOOSE;
                if (SwingUtilities.isEventDispatchThread()) {
                    // Already on the event thread, the modal dialog blocks here until closed, then
                    // the guard is released.
                    trustResult = showTrustPrompt(message, cert, url, certAction);
                    _showing.set(false);
                } else {
                    // The lambda needs an effectively final copy, since certAction is assigned in
                    // two branches.
                    CertificateActions certActionLambda = certAction;
                    try {
                        // Carries the result out of the lambda. invokeAndWait blocks this thread
                        // until the runnable has run.
                        TrustResultHolder trh = new TrustResultHolder();
                        SwingUtilities.invokeAndWait(() -> {
                            TrustResult result = showTrustPrompt(message, cert, url, certActionLambda);
                            _showing.set(false);
                            trh.setTrustResult(result);
                        });
                        trustResult = trh.getTrustResult();
                    } catch (InterruptedException | InvocationTargetException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        return trustResult;
    }
    
    /**
     * Mutable box for one TrustResult, defaulting to STILL_TO_CHOOSE until set.
     */
    private class TrustResultHolder {
        private TrustResult _trustResult = TrustResult.STILL_TO_CHOOSE;

        public TrustResultHolder() {
        }

        public TrustResult getTrustResult() {
            return _trustResult;
        }

        public void setTrustResult(TrustResult trustResult) {
            _trustResult = trustResult;
        }
    }

    /**
     * The checks run in order and the first match wins; BLOCK stands when nothing else applies.
     * Once the validity, shipped and blacklist checks pass, a parsable name that fails to match
     * the URL blocks. So the later branches only see certificates whose names match or cannot be
     * parsed.
     */
    public CertificateActions mustShowTrustPrompt(X509Certificate cert, String url, boolean noTrustedCert) {
        // A null url stays null, with no stripping.
        url = (url == null) ? null : CertificateUtils.stripUrl(url);
        CertificateActions certAction = CertificateActions.BLOCK;
        CertificateRepository certRepo = CertificateRepository.getDefault();
        URL urlObject = null;
        try {
            // A null or malformed url only logs a warning and leaves urlObject null, which is then
            // passed on to the matching checks.
            urlObject = new URL(url);
        } catch (MalformedURLException ex) {
            LOG.log(Level.WARNING, "Cannot create URL from string.", ex);
        }
        if (CertificateUtils.isValid(cert)) {
            boolean shippedCert = CertificateUtils.isShippedCert(certRepo, cert);
            if (shippedCert) {
                certAction = CertificateActions.ALLOW;
            } else if (CertificateUtils.isBlackListedInCertRepo(certRepo, cert)) {
                certAction = CertificateActions.BLACKLISTED;
            } else if (CertificateUtils.hasParsableSansOrCN(cert) && !CertificateUtils.urlMatchesSansOrCN(cert, urlObject)) {
                certAction = CertificateActions.BLOCK;
            } else if (!certRepo.contains(cert) && !certRepo.containsCa(cert)) {
                if (CertificateUtils.hasParsableSansOrCN(cert)) {
                    if (CertificateUtils.urlMatchesSansOrCN(cert, urlObject)) {
                        if (noTrustedCert) {
                            certAction = CertificateActions.SHOW_STORE;
                        } else {
                            certAction = CertificateActions.ALLOW;
                        }
                    }
                } else {
                    certAction = CertificateActions.SHOW_STORE_ATTACH_HOSTNAME;
                }
            } else if (!(certRepo.contains(cert, true) || (certRepo.containsCa(cert, true) && !certRepo.contains(cert)))) {
                //Neither contains, so this block is not necessary.
            } else if (certRepo.containsCa(cert, true) && !certRepo.contains(cert) && !certRepo.isCaValid(cert)) {
                // The CA is held as trusted but the certificate itself is not, and the repository
                // reports the CA as invalid.
                certAction = CertificateActions.DATE_INVALID;
            } else if (!CertificateUtils.hasParsableSansOrCN(cert)) {
                // With no parsable names, the hostnames stored with the certificate in the
                // repository decide the match.
                if (certRepo.urlMatchesCertHostnames(cert, urlObject)) {
                    certAction = CertificateActions.ALLOW;
                } else {
                    certAction = CertificateActions.SHOW_ATTACH_HOSTNAME;
                }
            } else if (CertificateUtils.urlMatchesSansOrCN(cert, urlObject)) {
                certAction = CertificateActions.ALLOW;
            }
        } else {
            // Failing CertificateUtils.isValid short-circuits every repository check.
            certAction = CertificateActions.DATE_INVALID;
        }

        return certAction;
    }

    /**
     * Blocks in setVisible until the modal dialog closes, then stores the answer according to
     * action and returns it.
     */
    private TrustResult showTrustPrompt(String message, final X509Certificate newCert, String url, CertificateActions action) {
        String title = "Trust Certificate?";

        final JButton trustButton = new JButton("Trust");
        final JButton dontTrustButton = new JButton("Don't Trust");
        final JButton cancelButton = new JButton("Cancel");

        Object[] options = new Object[]{trustButton, dontTrustButton, cancelButton};
        final AtomicReference<TrustResult> result = new AtomicReference<>();
        // Holds the dialog for the listener, because the listener must exist before the dialog is
        // created.
        final AtomicReference<Dialog> dialogRef = new AtomicReference<>();
        
        // Any source other than the two answer buttons counts as CANCEL. Each click both records
        // the result and closes the dialog.
        ActionListener listener = (ActionEvent e) -> {
            if (e.getSource() == trustButton) {
                result.set(TrustResult.TRUST);
            } else if (e.getSource() == dontTrustButton) {
                result.set(TrustResult.DONT_TRUST);
            } else {
                result.set(TrustResult.CANCEL);
            }
            Dialog visibleDialog = dialogRef.get();
            visibleDialog.setVisible(false);
            visibleDialog.dispose();
        };

        final JPanel panel = new PanelWithMatteBorderAllSides(new BorderLayout());
        panel.add(new CertificateTabbedView(newCert, message));

        DialogDescriptor dd = new DialogDescriptor(
                panel,
                title,
                true, //modal
                options, trustButton,
                DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP,
                listener);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialogRef.set(dialog);
        dialog.setVisible(true);
        TrustResult trustResult = result.get();
        // If no button set a result, for example when the window was closed another way, the
        // caller gets STILL_TO_CHOOSE.
        trustResult = (trustResult != null) ? trustResult : TrustResult.STILL_TO_CHOOSE;
        // Stamped when the dialog closes, so the one-second backoff counts from the close, not the
        // open.
        lastTrustPromptMillis = System.currentTimeMillis();
        boolean updateCert = true;
        boolean forceTrust = false;
        CertificateRepository certRepo = CertificateRepository.getDefault();
        // A null action leaves updateCert true, so the answer is stored with the given url.
        if (action != null) {
            switch (action) {
                case SHOW_STORE:
                    url = null;
                    break;
                // The hostname is stored only when the user trusts the certificate.
                case SHOW_STORE_ATTACH_HOSTNAME:
                    if (trustResult != TrustResult.TRUST) {
                        url = null;
                    }
                    break;
                // Example: the user picks Don't Trust for a certificate not yet in the repository.
                // Then update is called with true and a null url. If it is already stored, nothing
                // is written.
                case SHOW_ATTACH_HOSTNAME:
                    if (trustResult != TrustResult.TRUST) {
                        //Shouldn't trust the cert if it was manually trusted before.                       
                        updateCert = false;
                        boolean contains = certRepo.contains(newCert);
                        if (!contains) {
                            //Not in the repository yet: store it as trusted without the hostname.
                            updateCert = true;
                            forceTrust = true;
                            url = null;
                        }
                    }
                    break;
                // Actions such as BLOCK or DATE_INVALID never change the repository.
                default:
                    updateCert = false;
                    break;
            }
        }
        if (updateCert) {
            // Only TRUST and DONT_TRUST write to the repository. CANCEL and STILL_TO_CHOOSE leave
            // it unchanged.
            switch (trustResult) {
                case TRUST:
                    certRepo.update(newCert, true, url);
                    LOG.log(Level.INFO, "Trust Certificate? - trusting");
                    break;
                case DONT_TRUST:
                    // The second argument is false here unless the SHOW_ATTACH_HOSTNAME case set
                    // forceTrust.
                    certRepo.update(newCert, forceTrust, url);
                    LOG.log(Level.INFO, "Trust Certificate? - don't trust");
                    break;
            }            
        }
        return trustResult;
    }

}
