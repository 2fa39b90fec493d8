/*
 * When the module is restored, sets the process-wide default HTTPS socket factory and hostname
 * verifier, using the same trust manager pair HttpAgent builds, with every flag false and no CN
 * requirement. HTTPS connections not configured by HttpAgent therefore check certificates against
 * the application key store. Any failure is printed and leaves the JVM defaults in place. The
 * method then makes an Authenticator found through Lookup the default one.
 */
package com.dalnono.elnero.certificates;

import com.dalnono.elnero.certificates.impl.MultiKeyStoreTrustManager;
import com.dalnono.elnero.certificates.impl.SimpleX509TrustManager;

import java.io.IOException;
import java.net.Authenticator;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        // Unlike HttpAgent's verifier, this one has no trust-all switch; the URL host must match
        // the peer host case-insensitively.
        HostnameVerifier allowSelected = (String urlHost, SSLSession sess) -> urlHost.equalsIgnoreCase(CertificateUtils.getPeerHost(sess));
        try {
            SSLContext sc = SSLContext.getInstance("SSL");

            KeyStore elneroKeyStore = CertificateRepository.getDefault().getKeyStore(true);

            MultiKeyStoreTrustManager mkstm = new MultiKeyStoreTrustManager(false, false, false, elneroKeyStore);
            SimpleX509TrustManager trustManager = new SimpleX509TrustManager(mkstm, false, false);
            trustManager.setRequireInCN(null);
            sc.init(null,
                    new TrustManager[]{trustManager},
                    null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(allowSelected);
        } catch (NoSuchAlgorithmException | KeyManagementException | NoSuchProviderException | KeyStoreException ex) {
            Exceptions.printStackTrace(ex);
        } catch (GeneralSecurityException | IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        // The default Authenticator changes only when a provider is registered; otherwise any
        // existing default is kept.
        Authenticator authenticator = Lookup.getDefault().lookup(Authenticator.class);
        if(authenticator != null) {
            Authenticator.setDefault(authenticator);
        }
    }
}
