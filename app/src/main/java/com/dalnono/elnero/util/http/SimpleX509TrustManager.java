/*
 * Wraps another X509TrustManager for TLS. Client checks and accepted issuers go straight to the
 * delegate. Server checks either run the delegate plus an optional common-name rule, or return
 * with no check when trust-all is on. Both settings can be changed after construction, and log
 * lines carry a per-instance identity hash to tell managers apart.
 */
package com.dalnono.elnero.util.http;

import com.dalnono.elnero.certificates.CertificateUtils;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.X509TrustManager;

/**
 * Wraps an X.509 trust manager that can either delegate to the wrapped
 * trust manager, or eagerly accept all certificate chains without any
 * checks.
 * 
 */
class SimpleX509TrustManager implements X509TrustManager {
    private static final Logger LOG = Logger.getLogger(SimpleX509TrustManager.class.getName());
    
    private X509TrustManager _delegate;
    private boolean _allowAllCerts;
    /**
     * Null means no subject rule; otherwise the leaf certificate's common name must match it as
     * checkSubject describes.
     */
    private String _requireInCN;
    
    public SimpleX509TrustManager(X509TrustManager delegate) throws NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException {
        this(delegate, false);
    }
    
    public SimpleX509TrustManager(X509TrustManager delegate, boolean trustAllCerts) throws NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException {
        LOG.log(Level.FINE, "{0} New Trust Manager - trust all: {1}", new Object[]{getHash(), trustAllCerts});
        _allowAllCerts = trustAllCerts;
        _delegate = delegate;
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        _delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if(!_allowAllCerts){
            LOG.log(Level.FINE, "{0} Check server trusted: {1}", new Object[]{getHash(), authType});
            try {
                try{
                    _delegate.checkServerTrusted(chain, authType);
                } catch(CertificateExpiredException ex){
                    LOG.log(Level.FINE, "{0} Cert expired: {1}", new Object[]{getHash(), ex});
                    throw ex;
                }
                
                // Runs only after the delegate accepted the chain, so it can narrow trust but not
                // widen it.
                if (_requireInCN != null){
                    boolean validSubject = checkSubject(chain, _requireInCN);
                    if(!validSubject){
                        LOG.log(Level.FINE, "{0} Invalid subject", new Object[]{getHash()});
                        throw new CertificateException("Invalid subject, required: " + _requireInCN);
                    }
                }
            } catch (CertificateException ex) {
                LOG.log(Level.FINE, "{0} Cert NOT trusted", new Object[]{getHash()});
                throw ex;
            }
            LOG.log(Level.FINE, "{0} Cert trusted", new Object[]{getHash()});
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _delegate.getAcceptedIssuers();
    }

    public boolean trustAllCerts() {
        return _allowAllCerts;
    }

    public void setTrustAllCerts(boolean trustAllCerts) {
        this._allowAllCerts = trustAllCerts;
        LOG.log(Level.FINE, "{0} Trust all certs: {1}", new Object[]{getHash(), trustAllCerts});
    }

    public String getRequireInCN() {
        return _requireInCN;
    }

    public void setRequireInCN(String requireInCN) {
        this._requireInCN = requireInCN;
        LOG.log(Level.FINE, "{0} Required in CN: {1}", new Object[]{getHash(), requireInCN});
    }

    private static boolean checkSubject(X509Certificate[] chain, String requiredCN) {
        if (chain != null && chain.length > 0) {
            String cn = CertificateUtils.getSubjectCommonName(chain[0]);
            if (cn == null) {
                return false;
            }
            return cn.equals(requiredCN) || cn.endsWith(requiredCN.startsWith(".") ? requiredCN : "." + requiredCN);
        }
        return false;
    }
    
    /**
     * Computed only when FINE logging is enabled, as the identity hash in upper-case base 36;
     * otherwise left empty to skip the work.
     */
    private String getHash(){
        String hash = "";
        if(LOG.isLoggable(Level.FINE)){
            hash = Integer.toString(System.identityHashCode(this), 36).toUpperCase();
        }
        return hash;
    }
}
