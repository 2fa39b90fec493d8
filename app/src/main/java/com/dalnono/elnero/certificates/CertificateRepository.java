package com.dalnono.elnero.certificates;

import com.dalnono.elnero.util.repository.AbstractRepository;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;

/**
 * Implementation is found through the global Lookup on first use and cached for later calls.
 */
public abstract class CertificateRepository extends AbstractRepository
{
    private static CertificateRepository _default;
    
    /**
     * Throws IllegalStateException when no implementation is registered. Synchronized so
     * concurrent first calls perform a single lookup.
     */
    public static synchronized CertificateRepository getDefault()
    {
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(CertificateRepository.class);
            if(_default == null)
                throw new IllegalStateException("Certificate Repository not found.");
        }
        return _default;
    }

    public abstract CertificateDefinition get(X509Certificate cert);

    public abstract Collection<? extends X509Certificate> getAllDisplay();

    public abstract void update(X509Certificate cert, boolean trusted, String hostname);

    public abstract boolean remove(X509Certificate cert);

    public abstract KeyStore getKeyStore(boolean trustedOnly) throws GeneralSecurityException, IOException;

    public abstract boolean isCaValid(X509Certificate cert);

    public abstract boolean containsCa(X509Certificate cert);

    public abstract boolean containsCa(X509Certificate cert, boolean trusted);

    public abstract boolean contains(X509Certificate cert, boolean trusted);

    public abstract boolean contains(X509Certificate cert);

    /**
     * Checks the url against the hostnames stored with the given certificate in this repository.
     * @param cert the certificate whose stored hostnames are used
     * @param url URL to be tested
     * @return true if the url matches the certificate hostnames, false otherwise or if the certificate is not stored.
     */
    public boolean urlMatchesCertHostnames (X509Certificate cert, URL url) {
        boolean matches = false;
        // Returns false when the certificate is not stored or has no hostname list.
        CertificateDefinition certDef = get(cert);
        if (certDef != null) {
            List<String> hostnames = certDef.getHostnames();
            if (hostnames != null) {
                matches = CertificateUtils.urlMatchesHostnames(hostnames, url);
            }
        }
        return matches;
    }
}
