package com.dalnono.elnero.certificates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.certificates.impl.FileSystemCertificateRepository;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** The certificate manager's repository: a certificate is trusted, listed, kept for the next start and removed. */
public class CertificateRepositoryTest {

    @BeforeClass
    public static void userDir() throws Exception {
        // The repository saves under the configuration folder, so a temporary user directory keeps
        // runs away from a real one.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", java.nio.file.Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void trustListReloadAndRemoveCertificate() throws Exception {
        CertificateRepository repo = CertificateRepository.getDefault();
        X509Certificate cert = selfSigned("CN=localhost");
        List<String> events = new ArrayList<>();
        // Events are recorded in order. Both updates below are expected to report "changed", and
        // the removal "removed".
        repo.addRepositoryListener(new RepositoryListener<Object>() {
            public void onItemAdded(RepositoryEvent<Object> evt) { events.add("added"); }
            public void onItemChanged(RepositoryEvent<Object> evt) { events.add("changed"); }
            public void onItemRemoved(RepositoryEvent<Object> evt) { events.add("removed"); }
        });
        // The default repository is shared and may already list certificates, so counts are taken
        // relative to this.
        int listed = repo.getAllDisplay().size();

        // Only the URL's host is kept as a hostname; the port, path and query are dropped.
        repo.update(cert, true, "https://localhost:8443/transforms?x=1");
        assertTrue(repo.contains(cert, true));
        assertFalse(repo.contains(cert, false));
        assertEquals(listed + 1, repo.getAllDisplay().size());
        assertTrue(repo.getKeyStore(true).getCertificateAlias(cert) != null);
        // Host matching ignores case, path and port.
        assertTrue(repo.urlMatchesCertHostnames(cert, new URL("https://LOCALHOST/other")));
        assertFalse(repo.urlMatchesCertHostnames(cert, new URL("https://example.invalid/")));
        // a self-signed certificate is its own issuer
        assertTrue(repo.containsCa(cert, true));

        // blacklisting keeps the entry and adds the host; the untrusted key store holds it
        repo.update(cert, false, "https://127.0.0.1:9000/");
        assertTrue(repo.contains(cert, false));
        // Hostnames keep the order they were added in, with the earlier host first.
        assertEquals(List.of("localhost", "127.0.0.1"), repo.get(cert).getHostnames());
        KeyStore untrusted = repo.getKeyStore(false);
        assertNotNull(untrusted.getCertificateAlias(cert));

        // the next start reads it back from the configuration folder
        FileSystemCertificateRepository reloaded = new FileSystemCertificateRepository();
        assertTrue(reloaded.contains(cert, false));
        assertEquals(List.of("localhost", "127.0.0.1"), reloaded.get(cert).getHostnames());

        assertTrue(repo.remove(cert));
        assertFalse(repo.contains(cert));
        assertEquals(listed, repo.getAllDisplay().size());
        // The removal is saved as well.
        assertFalse(new FileSystemCertificateRepository().contains(cert));
        assertEquals(List.of("changed", "changed", "removed"), events);
    }

    @Test
    public void builtInCertificatesAreHiddenAndCannotBeRemoved() throws Exception {
        FileSystemCertificateRepository repo = new FileSystemCertificateRepository();
        KeyStore trusted = repo.getKeyStore(true);
        List<X509Certificate> builtIn = new ArrayList<>();
        for (String alias : Collections.list(trusted.aliases())) {
            X509Certificate cert = (X509Certificate) trusted.getCertificate(alias);
            // A certificate in the trusted key store that is not in the display list is one
            // shipped with the program.
            if (!repo.getAllDisplay().contains(cert)) {
                builtIn.add(cert);
            }
        }
        // Exactly three certificates are shipped.
        assertEquals(3, builtIn.size());
        for (X509Certificate cert : builtIn) {
            // Removing a shipped certificate is refused and leaves it in the trusted store.
            assertFalse(repo.remove(cert));
            assertTrue(repo.contains(cert, true));
        }
        assertFalse(repo.remove(selfSigned("CN=never-added")));
    }

    private static X509Certificate selfSigned(String dn) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        X500Name name = new X500Name(dn);
        long now = System.currentTimeMillis();
        // The serial is the current time in milliseconds. Validity runs from one minute before now
        // to 86,400,000 ms (one day) after, so the certificate is valid at once.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60_000),
                new Date(now + 86_400_000L), name, keys.getPublic());
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }
}
