package com.dalnono.elnero.certificates.impl;

import com.dalnono.elnero.certificates.CertificateTrustHandler;
import com.dalnono.elnero.certificates.CertificateTrustHandler.CertificateActions;
import com.dalnono.elnero.certificates.CertificateTrustHandler.TrustResult;
import com.dalnono.elnero.certificates.CertificateUtils;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain that the JVM trust store or one of the given key stores trusts (see
 * {@link com.dalnono.elnero.util.http.MultiKeyStoreTrustManager}), then lets the
 * {@link CertificateTrustHandler} decide on the certificate for the connected host: allow it, block
 * it, or ask the user whether to trust it.
 */
public class MultiKeyStoreTrustManager extends X509ExtendedTrustManager {

    private final X509TrustManager _stores;
    private final boolean _testing;
    private final boolean _overrideBackoff;
    private final boolean _attachCertAction;

    public MultiKeyStoreTrustManager(boolean testing, boolean overrideBackoff, boolean attachCertAction, KeyStore... keyStores) {
        _stores = new com.dalnono.elnero.util.http.MultiKeyStoreTrustManager(keyStores) {
        };
        _testing = testing;
        _overrideBackoff = overrideBackoff;
        _attachCertAction = attachCertAction;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        _stores.checkClientTrusted(chain, authType);
    }

    /**
     * Client chains are checked by the key stores alone. The trust handler is consulted only for
     * server chains that come with a socket or engine.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        _stores.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        _stores.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Without a socket or engine there is no session to name the host, so the stores alone
        // decide and no prompt is shown.
        _stores.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        // A socket that is not an SSLSocket gives no handshake session, and the url is then null.
        checkServerTrusted(chain, authType, socket instanceof SSLSocket ? ((SSLSocket) socket).getHandshakeSession() : null);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        checkServerTrusted(chain, authType, engine.getHandshakeSession());
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _stores.getAcceptedIssuers();
    }

    private void checkServerTrusted(X509Certificate[] chain, String authType, SSLSession session) throws CertificateException {
        // A store failure is kept rather than thrown, because the handler may still allow or trust
        // a chain the stores reject.
        CertificateException failure = null;
        try {
            _stores.checkServerTrusted(chain, authType);
        } catch (CertificateException ex) {
            failure = ex;
        }
        String url = getUrl(session);
        CertificateTrustHandler handler = CertificateTrustHandler.getDefault();
        // chain[0] is the server's own certificate, so the chain must hold at least one entry.
        CertificateActions action = handler.mustShowTrustPrompt(chain[0], url, failure != null);
        if (action == CertificateActions.ALLOW) {
            return;
        }
        // Prompt only when the handler says this action needs one. Otherwise fall through and
        // reject.
        if (handler.mustShowTrustPrompt(action)) {
            String message = CertificateUtils.getValidateFirstMessage(url) + " " + CertificateUtils.CERTIFICATE_TABBED_VIEW_MESSAGE;
            TrustResult result = handler.handleCertificate(message, chain, url, false, failure != null, _testing, _overrideBackoff);
            if (result == TrustResult.TRUST) {
                return;
            }
        }
        // A chain the stores accepted still fails if the handler did not allow it or the user did
        // not trust it. It fails with the untrusted-chain message.
        if (failure == null) {
            failure = new CertificateException(CertificateUtils.CERTIFICATE_UNTRUSTED_CHAIN);
        }
        // With _attachCertAction set, the thrown exception carries the handler's action for the
        // caller.
        throw _attachCertAction ? CertificateUtils.attachCertActionToException(action, failure) : failure;
    }

    private static String getUrl(SSLSession session) {
        String host = session == null ? null : CertificateUtils.getPeerHost(session);
        // No session or no peer host gives a null url, and it is passed to the handler as is.
        if (host == null) {
            return null;
        }
        return "https://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + session.getPeerPort();
    }
}
