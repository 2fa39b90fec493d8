package com.dalnono.elnero.util.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Combines the JVM default trust store with any extra key stores. A server chain is accepted if
 * any one of them trusts it.
 */
public class MultiKeyStoreTrustManager implements X509TrustManager {

    /**
     * Order matters. Index 0 always comes from the default trust store, followed by one or more
     * managers per extra key store in the order given.
     */
    protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();

    /**
     * With no arguments, only the default trust store is used. A null KeyStore passed as an
     * argument would also make that factory fall back to the default trust store.
     */
    protected MultiKeyStoreTrustManager(KeyStore... additionalkeyStores) {
        // Create the default trust manager factory. Standard, keychain cacerts
        ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();
        // Add the default cacert keyStore
        try {
            TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM default trust store, such as cacerts.
            original.init((KeyStore) null);
            factories.add(original);

            // Add additional keyStores if specified
            for (KeyStore keyStore : additionalkeyStores) {
                TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                additionalCerts.init(keyStore);
                factories.add(additionalCerts);
            }

        } catch (Exception e) {
            // Any failure to build a factory aborts construction with an unchecked exception, so
            // no partially filled manager is created.
            throw new RuntimeException(e);
        }

        /*
         * Collect every X509TrustManager returned by the factories. If none can be found,
         * throw an exception.
         */
        for (TrustManagerFactory tmf : factories) {
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    x509TrustManagers.add((X509TrustManager) tm);
                }
            }
        }

        // An empty list would make checkClientTrusted and checkServerTrusted fail with index or
        // null errors. Failing here surfaces the problem early.
        if (x509TrustManagers.isEmpty()) {
            throw new RuntimeException("Couldn't find any X509TrustManagers");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client certificates are checked only against the first manager, which is the default
        // trust store. The extra key stores are not consulted for client checks.
        x509TrustManagers.get(0).checkClientTrusted(chain, authType);
    }

    /*
     * Accept the chain if any of the trust managers accepts it; otherwise rethrow the last failure.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The list is never empty after construction, so the loop runs at least once. This means
        // exception is non-null by the time it is thrown.
        CertificateException exception = null;
        for (X509TrustManager x509TrustManager : x509TrustManagers) {
            try {
                x509TrustManager.checkServerTrusted(chain, authType);
                // found a good cert, return
                return;
            } catch (CertificateException e) {
                // Only the last failure is kept. Earlier managers' reasons are discarded when the
                // exception is rethrown.
                exception = e;
            }
        }
        throw exception;
    }

    /*
     * Merge the lists of accepted issuers provided by all trust managers.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
        for (X509TrustManager x509TrustManager : x509TrustManagers) {
            list.addAll(Arrays.asList(x509TrustManager.getAcceptedIssuers()));
        }
        // The result may contain duplicates if several stores hold the same issuer.
        return list.toArray(new X509Certificate[list.size()]);
    }
}
