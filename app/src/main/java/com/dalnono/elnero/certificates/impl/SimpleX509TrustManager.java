/*
 * Wraps another X509ExtendedTrustManager and adds a trust-all switch and an optional subject
 * requirement, checked through CertificateUtils.checkSubject after the delegate accepts the chain.
 * Client checks and accepted issuers pass straight to the delegate. The switch and the requirement
 * are mutable fields read on every check, so the setters change later checks made by this
 * instance. When attachCertAction is set, a failed subject check gets a BLOCK action attached to
 * its exception via CertificateUtils. Delegate failures are rethrown unchanged.
 */
package com.dalnono.elnero.certificates.impl;

import com.dalnono.elnero.certificates.CertificateTrustHandler;
import com.dalnono.elnero.certificates.CertificateUtils;

import java.net.Socket;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

public class SimpleX509TrustManager extends X509ExtendedTrustManager {
    private static final Logger LOG = Logger.getLogger(SimpleX509TrustManager.class.getName());
    
    private X509ExtendedTrustManager _delegate;
    /**
     * When true, the Socket variant of checkServerTrusted does no checks at all. The other two
     * server variants still call the delegate and only skip the subject rule.
     */
    private boolean _allowAllCerts;
    /**
     * Null disables the subject rule. Otherwise CertificateUtils.checkSubject decides whether the
     * chain matches it.
     */
    private String _requireInCN;
    private boolean _attachCertAction  = false;

    /**
     * Defaults to no trust-all and no action attached to exceptions.
     */
    public SimpleX509TrustManager(X509ExtendedTrustManager delegate) throws NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException {
        this(delegate, false, false);
    }
            
    public SimpleX509TrustManager(X509ExtendedTrustManager delegate, boolean trustAll, boolean attachCertAction) throws NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException {
        LOG.log(Level.FINE, "{0} New Trust Manager - trust all: {1}", new Object[]{getHash(), trustAll});
        _allowAllCerts = trustAll;

        _delegate = delegate;
        _attachCertAction = attachCertAction;
    }

    //<editor-fold defaultstate="collapsed" desc="Checks - server/client">
    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String authType) throws CertificateException {
        _delegate.checkClientTrusted(xcs, authType);
    }

    /**
     * Here the subject rule is inline rather than in checkRequiredSubject, so the catch can tell a
     * subject failure apart from a delegate failure.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String authType, Socket socket) throws CertificateException {
        if (_allowAllCerts) {
            // NOOP
        } else {
            // Set only just before the subject exception is thrown, so the catch attaches the
            // BLOCK action to that failure and not to one thrown by the delegate.
            boolean simpleCheckFailed = false;
            LOG.log(Level.FINE, "{0} Check server trusted: {1}", new Object[]{getHash(), authType});
            try {
                _delegate.checkServerTrusted(xcs, authType, socket);

                if (_requireInCN != null && (!CertificateUtils.checkSubject(xcs, _requireInCN))) {
                    LOG.log(Level.FINE, "{0} Invalid subject", new Object[]{getHash()});
                    simpleCheckFailed = true;
                    throw new CertificateException("Invalid subject, required: " + _requireInCN);
                }
            } catch (CertificateException e) {
                CertificateException excep = e;
                LOG.log(Level.FINE, "{0} Cert NOT trusted", new Object[]{getHash()});
                if (_attachCertAction && simpleCheckFailed) {
                    excep = CertificateUtils.attachCertActionToException(CertificateTrustHandler.CertificateActions.BLOCK, excep);
                }
                throw excep;
            }
            LOG.log(Level.FINE, "{0} Cert trusted", new Object[]{getHash()});
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _delegate.getAcceptedIssuers();
    }
//</editor-fold>

    public boolean trustAllCerts() {
        return _allowAllCerts;
    }

    public void setTrustAllCerts(boolean allowAllCerts) {
        _allowAllCerts = allowAllCerts;
        LOG.log(Level.FINE, "{0} Trust all certs: {1}", new Object[]{getHash(), allowAllCerts});
    }

    public String getRequireInCN() {
        return _requireInCN;
    }

    public void setRequireInCN(String requireInSubject) {
        _requireInCN = requireInSubject;
        LOG.log(Level.FINE, "{0} Required in CN: {1}", new Object[]{getHash(), requireInSubject});
    }

    /**
     * Short instance tag for log lines: the identity hash in base 36, upper case, so a hash of 46
     * gives "1A". It is computed only when FINE logging is on; otherwise the empty string skips
     * the work.
     */
    private String getHash() {
        return LOG.isLoggable(Level.FINE) ? Integer.toString(System.identityHashCode(this), Character.MAX_RADIX).toUpperCase() : "";
    }

    /**
     * The delegate runs first, so a chain it rejects never reaches the subject rule.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String authType) throws CertificateException {
       _delegate.checkServerTrusted(xcs, authType);
       checkRequiredSubject(xcs);
    }

    /**
     * Skipped entirely when trust-all is on or no requirement is set. Any subject failure here
     * gets the BLOCK action whenever attaching is enabled.
     */
    private void checkRequiredSubject(X509Certificate[] xcs) throws CertificateException {
        if (!_allowAllCerts && _requireInCN != null && !CertificateUtils.checkSubject(xcs, _requireInCN)) {
            LOG.log(Level.FINE, "{0} Invalid subject", new Object[]{getHash()});
            CertificateException excep = new CertificateException("Invalid subject, required: " + _requireInCN);
            if (_attachCertAction) {
                excep = CertificateUtils.attachCertActionToException(CertificateTrustHandler.CertificateActions.BLOCK, excep);
            }
            throw excep;
        }
    }

    /**
     * As in every client check, only the delegate decides; trust-all and the subject rule do not
     * apply.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String authType, Socket socket) throws CertificateException {
       _delegate.checkClientTrusted(xcs, authType, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String authType, SSLEngine ssle) throws CertificateException {
        _delegate.checkClientTrusted(xcs, authType, ssle);
    }

    /**
     * With trust-all on, the delegate still runs here and only the subject rule is skipped.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String authType, SSLEngine ssle) throws CertificateException {
        _delegate.checkServerTrusted(xcs, authType, ssle);
        checkRequiredSubject(xcs);
    }

    
}
