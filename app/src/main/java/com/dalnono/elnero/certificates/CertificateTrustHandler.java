package com.dalnono.elnero.certificates;

import java.security.cert.X509Certificate;

import org.openide.util.Lookup;

/**
 * Implementation is found through the global Lookup on first use and cached afterwards.
 */
public abstract class CertificateTrustHandler
{
    public static final String PROP_CERT_CHAIN_HANDLED = "certificateChainHandled";

    private static CertificateTrustHandler _default;
    
    /**
     * Throws IllegalStateException when no implementation is registered. Synchronized so only one
     * lookup runs at a time.
     */
    public static synchronized CertificateTrustHandler getDefault()
    {
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(CertificateTrustHandler.class);
            if(_default == null)
                throw new IllegalStateException("Failed to find Certificate Trust Handler");
        }
        return _default;
    }
    
    public abstract TrustResult handleCertificate(String host, X509Certificate[] chain, 
            String authType, boolean allowAllAlways, boolean checkTrusted, boolean checkDate, boolean checkBlackList);

    /**
     * 
     * @param cert
     * @param host
     * @param allowUntrustedAlways
     * @return the action to take for the certificate; use
     * {@link #mustShowTrustPrompt(CertificateActions)} to find out whether it shows the prompt
     */
    public abstract CertificateActions mustShowTrustPrompt(X509Certificate cert, String host, boolean allowUntrustedAlways);

    /**
     * 
     * @return true if action will show trust prompt, else return false
     */
    public boolean mustShowTrustPrompt(CertificateActions action)
    {      
        // ALLOW, BLOCK, DATE_INVALID, BLACKLISTED and null all give false. Only the three SHOW
        // actions prompt.
        return action == CertificateActions.SHOW_STORE
                || action == CertificateActions.SHOW_STORE_ATTACH_HOSTNAME
                || action == CertificateActions.SHOW_ATTACH_HOSTNAME;
    }

    public static enum TrustResult
    {
        TRUST,
        DONT_TRUST,
        CANCEL,
        STILL_TO_CHOOSE
    }

    public static enum CertificateActions
    {
        ALLOW,
        BLOCK,
        SHOW_STORE,
        SHOW_STORE_ATTACH_HOSTNAME,
        SHOW_ATTACH_HOSTNAME,
        DATE_INVALID,
        BLACKLISTED
    }
}
