/*
 * Wraps the platform's default X.509 trust manager and adds two switches for server checks: a flag
 * that accepts any server chain, and an optional name that the first certificate's subject CN must
 * match. The constructor looks up the default delegate once. Client checks and the accepted issuer
 * list go straight to that delegate. Server checks run the delegate first and then the CN test.
 * Both switches can be changed through their setters after construction.
 */
package com.dalnono.elnero.util.ui.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;


class SimpleX509TrustManager implements X509TrustManager
{
    /**
     * Set by the constructor and never null once it returns, because the constructor throws
     * instead of finishing without one.
     */
    private X509TrustManager _delegate;
    private boolean _allowAllCerts;
    private String _requireInCN;

    public SimpleX509TrustManager() throws NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException
    {
        this(false);
    }
    
    public SimpleX509TrustManager(boolean allowAllTrust) throws NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException
    {
        _allowAllCerts = allowAllTrust;
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
        // A null KeyStore makes the factory load the platform's default trusted roots. The loop
        // keeps the first X509TrustManager it returns.
        tmf.init((KeyStore)null);
        TrustManager tms[] = tmf.getTrustManagers();
        for (int i = 0; i < tms.length; i++)
        {
            if (tms[i] instanceof X509TrustManager)
            {
                _delegate = (X509TrustManager)tms[i];
                return;
            }
        }
        throw new KeyStoreException("Couldn't initialize TrustManager");
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String param)
        throws CertificateException
    {
        try
        {
            _delegate.checkClientTrusted(x509Certificates, param);
        }
        catch (CertificateException certificateexception)
        {
            throw certificateexception;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String param)
        throws CertificateException
    {
        // With the flag set, the method returns before the delegate runs, so neither the chain
        // check nor the CN check happens.
        if (_allowAllCerts)
            return;
        
        try
        {
            _delegate.checkServerTrusted(x509Certificates, param);
            // The CN test runs only after the delegate accepted the chain, and only when a
            // required name has been set.
            if(_requireInCN != null && !checkSubject(x509Certificates, _requireInCN))
            {
                throw new CertificateException("Invalid subject, required: " + _requireInCN);
            }
        }
        catch (CertificateException certificateexception)
        {
            throw certificateexception;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return _delegate.getAcceptedIssuers();
    }

    public boolean trustAllCerts()
    {
        return _allowAllCerts;
    }
    
    public void setTrustAllCerts(boolean trustAllCerts)
    {
        _allowAllCerts = trustAllCerts;
    }
    
    public String getRequireInCN()
    {
        return _requireInCN;
    }
    
    public void setRequireInCN(String value)
    {
        _requireInCN = value;
    }
    
    /**
     * Reads the CN of the first certificate and accepts it if it equals the value or ends with it
     * as a dot-prefixed suffix. For example.com, the CNs example.com and api.example.com pass, and
     * badexample.com fails. A null or empty array fails.
     */
    private static boolean checkSubject(X509Certificate[] certs, String value)
    {
        if (certs != null && certs.length > 0)
        {
            String cn = getDNComponent("cn", certs[0].getSubjectDN().getName());
            if (cn == null)
                return false;
            return cn.equals(value) || cn.endsWith(value.startsWith(".") ? value : "." + value);
        }
        return false;
    }
     
    /**
     * Returns the text after the first comma-separated part whose lowercased start is name plus
     * "=". It returns null when no part matches.
     */
    private static String getDNComponent(String name, String dn)
    {
        String[] split = dn.split(",");
        for (String cn : split)
        {
            if (cn.toLowerCase().startsWith(name + "="))
                return cn.substring(name.length() + 1);
        }
        return null;
    }
}
