/*
 * Keeps an in-memory map from X.509 certificates to their definitions (trust flag, hostnames,
 * backing file). The map is loaded at construction from certificate files in a configuration
 * folder, and three certificates parsed from embedded PEM text are always added to it. Queries
 * report membership and trust, find which stored certificate's key signed a given certificate, and
 * build fresh KeyStores holding either the trusted or the untrusted set. update changes the map
 * first, then rewrites the certificate's file, then notifies listeners; remove deletes the file
 * before dropping the map entry. Every public operation is synchronized on the instance, which
 * guards the shared map.
 */
package com.dalnono.elnero.certificates.impl;

import com.dalnono.elnero.certificates.CertificateDefinition;
import com.dalnono.elnero.certificates.CertificateRepository;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class FileSystemCertificateRepository extends CertificateRepository {

    private static final Logger LOG = Logger.getLogger(FileSystemCertificateRepository.class.getName());
    private static final String CERTIFICATES_FOLDER = "Elnero/Certificates";
    /**
     * Compared against FileObject.getExt(), so it has no leading dot; files with any other
     * extension in the folder are ignored on load.
     */
    private static final String EXTENSION = "certificate";

    /**
     * PEM text parsed by toCertificate during construction; these constants are data and must
     * parse, or the constructor throws a CertificateException.
     */
    private static final String CTAS_CERT_2019 = "-----BEGIN CERTIFICATE-----\n"
            + "MIIDyTCCArECCQCmut0hmXjH1DANBgkqhkiG9w0BAQsFADCBojELMAkGA1UEBhMC\n"
            + "WkExEDAOBgNVBAgMB0dhdXRlbmcxETAPBgNVBAcMCEJvc2Noa29wMRgwFgYDVQQK\n"
            + "DA9QYXRlcnZhIFB0eSBMdGQxIDAeBgNVBAsMF0NyeXB0byBjb250cm9sIGRpdmlz\n"
            + "aW9uMRMwEQYDVQQDDApQYXRlcnZhIENBMR0wGwYJKoZIhvcNAQkBFg5jYUBwYXRl\n"
            + "cnZhLmNvbTAeFw0xOTEwMDcxMjE2NDNaFw0yOTEwMDQxMjE2NDNaMIGpMQswCQYD\n"
            + "VQQGEwJaQTEQMA4GA1UECAwHR2F1dGVuZzERMA8GA1UEBwwIQm9zY2hrb3AxGTAX\n"
            + "BgNVBAoMECBQYXRlcnZhIFB0eSBMdGQxIDAeBgNVBAsMF0NyeXB0byBjb250cm9s\n"
            + "IGRpdmlzaW9uMRQwEgYDVQQDDAtNQUxURUdPX1NSVjEiMCAGCSqGSIb3DQEJARYT\n"
            + "bWFsdGVnb0BwYXRlcnZhLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoC\n"
            + "ggEBAMMSuQPcdNPArPOHuI7e0IivP69BPasess04ENe+mNSboGxaLI3mifnGwiO4\n"
            + "IbaGHUiRajLMvAY/h3YLlqtTzuY4KKoEtpio/lB7TDExPaP30Y36StDmsSyT/A91\n"
            + "9gMZQFo0NMftJd5dIS6JrrjDQHqhKUDLUoffH4LDCQtCU58dLMitEzrFz6PfAWuS\n"
            + "ZoBv3fwZOcDEXEefO7rIFqHeMkIHffYu0gIdGLXC4I6CYCsU/4dHt2u3lSCjzZQX\n"
            + "yr4wSnfGSHEjKjz6R4LtP5xjEvq9fRUToebbALCmT/oGIlXvrhE8p/zMLbHl5Hgl\n"
            + "z7TGim+KfXIeWyMAsutww3nCvukCAwEAATANBgkqhkiG9w0BAQsFAAOCAQEAVFSP\n"
            + "p6mnuGnYGk5nlkQl1HxG2koCyS5pPzW6S/p1D1H6IKz464aXtVUdNIKGzAKjhtd+\n"
            + "RTVIY2/PtWitp6fdsEZuVZj7zqZQW2F/Ld48AO5eiGmskCxu//P9gK3qITBMncsk\n"
            + "9KiZnISpNNbDLOGbuNrdC6rSLGmhZwN/d1vzYPUIyobsWEo4XLohI439RZuJt4Iu\n"
            + "D+SxORvF+VGM2sZxjT1YmwkkgbKYIiZpKmkiD888BJvQWGrOxeAyx/xPGgT4hlRt\n"
            + "9PSgP/ZcKM3eDJldQjEIX2Cf9HbUgdj1A2R0hDEeM5c9QeR1PpsKqWuH+YTXXGjj\n"
            + "u7osyZs7Sxt7lsjWfw=="
            + "-----END CERTIFICATE-----";

    private static final String DALNONO_CA_CERT_2019 = "-----BEGIN CERTIFICATE-----\n"
            + "MIIEHDCCAwSgAwIBAgIJAOR0c8hqretkMA0GCSqGSIb3DQEBCwUAMIGiMQswCQYD\n"
            + "VQQGEwJaQTEQMA4GA1UECAwHR2F1dGVuZzERMA8GA1UEBwwIQm9zY2hrb3AxGDAW\n"
            + "BgNVBAoMD1BhdGVydmEgUHR5IEx0ZDEgMB4GA1UECwwXQ3J5cHRvIGNvbnRyb2wg\n"
            + "ZGl2aXNpb24xEzARBgNVBAMMClBhdGVydmEgQ0ExHTAbBgkqhkiG9w0BCQEWDmNh\n"
            + "QHBhdGVydmEuY29tMB4XDTE5MTAwNzExNDEzM1oXDTI5MTAwNDExNDEzM1owgaIx\n"
            + "CzAJBgNVBAYTAlpBMRAwDgYDVQQIDAdHYXV0ZW5nMREwDwYDVQQHDAhCb3NjaGtv\n"
            + "cDEYMBYGA1UECgwPUGF0ZXJ2YSBQdHkgTHRkMSAwHgYDVQQLDBdDcnlwdG8gY29u\n"
            + "dHJvbCBkaXZpc2lvbjETMBEGA1UEAwwKUGF0ZXJ2YSBDQTEdMBsGCSqGSIb3DQEJ\n"
            + "ARYOY2FAcGF0ZXJ2YS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIB\n"
            + "AQDRbOdCg1cE1wBqJKeVcDeL7v3qbB7QNc2NwyOvRAiJosU0wFfb9457tnAoYJvt\n"
            + "EWCuCfqSMP0FAEY0imUdT7SG2Jbcb2yFXpsunkNjl7Qd1OCNNvsAH2EtnmPVIyG8\n"
            + "U4vbc8/0rSZQcObVm8qWsoRqfCcWaN9YCZdrVBVdIvB1dujHPxicPgS1x7tFYIgx\n"
            + "ihRf7ruzxuGfTIwy/gykPHr/xhZdaXV7abONueGLHHPU2qijI7rVFx44cNb3YZzV\n"
            + "aCSy8vy3Xe88OTaHYKCUbHBb437zt0Tp6+6mU0eJYdfyefJ/pRoAt0yYK43EfaYu\n"
            + "oKWBkZA7yEnUo4Cvl/PxHBDPAgMBAAGjUzBRMB0GA1UdDgQWBBSwmjWB/tHzbgkC\n"
            + "+qLwuz5vE8HR3TAfBgNVHSMEGDAWgBSwmjWB/tHzbgkC+qLwuz5vE8HR3TAPBgNV\n"
            + "HRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQAGxLwR7GlzAA1JMjmDIJFv\n"
            + "j+9m2TCcknUcVQ0u6ju1uhO6Db+W/J6Fe535md2Ps6Zvyh3raGNbSEYPUWnelY7v\n"
            + "X2Sr1KEWFFAh8HwIbWt8Zj84r/lJzAmAtTJEA2KGmowfDcU6ZJ77O0nEHXGLOqoH\n"
            + "DDO0dRXbnkaY/7SEdcS7H3UsbgWSKV9vDeoWtxYPprE0yD4TykYNX4MUr9Qwzw6S\n"
            + "BRFOeSuGXKGqJJGtnkPpRVeB7fbQ472O7b2aased9zffrpr6rDSmMgCdT7bjWsuh\n"
            + "S7PeYH7YTfuV9B3b/kaioWe72sZE5x05zP6flBCOxY/7bbK2T/ZjgYHXvT3BX6+r"
            + "-----END CERTIFICATE-----";
    
    private static final String ELNERO_CA_CERT_2024 = "-----BEGIN CERTIFICATE-----\n"
            + "MIIE4TCCA8mgAwIBAgIUZFDpngCauYDG8gSRl0Owq75Yf6wwDQYJKoZIhvcNAQEL\n"
            + "BQAwgZkxCzAJBgNVBAYTAkRFMQ8wDQYDVQQIDAZCYXllcm4xDzANBgNVBAcMBk11\n"
            + "bmljaDEiMCAGA1UECgwZTWFsdGVnbyBUZWNobm9sb2dpZXMgR21iSDEgMB4GA1UE\n"
            + "AwwXTWFsdGVnbyBUZWNobm9sb2dpZXMgQ0ExIjAgBgkqhkiG9w0BCQEWE3N1cHBv\n"
            + "cnRAbWFsdGVnby5jb20wHhcNMjQwMzEwMjAzNzQxWhcNMzQwMzA4MjAzNzQxWjCB\n"
            + "mTELMAkGA1UEBhMCREUxDzANBgNVBAgMBkJheWVybjEPMA0GA1UEBwwGTXVuaWNo\n"
            + "MSIwIAYDVQQKDBlNYWx0ZWdvIFRlY2hub2xvZ2llcyBHbWJIMSAwHgYDVQQDDBdN\n"
            + "YWx0ZWdvIFRlY2hub2xvZ2llcyBDQTEiMCAGCSqGSIb3DQEJARYTc3VwcG9ydEBt\n"
            + "YWx0ZWdvLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKJSFBh1\n"
            + "mi3OQnxbCmMBh+aNKoV1l2HV/Jo18MWqKxtMqxmt3omuNy62K4y5SVXfH7nwk4qq\n"
            + "BJX4cEqQBOHBUsIBcjDQ+YPZC9GSRPLMqfgEPF+k1jFl9dIvo3FZQt14gGQMdkXh\n"
            + "yXz4ESvjBgkz+W7WdqNj5WPYqktAQyZOyvrjwfYqxdCrv31Q3MwmD7lLR3WRI6hy\n"
            + "SB2yTImj3vqQ5DojnwRJSI9VO+hu0IcHr48ebM6MW73Q35qT8BvmsnG5WZX0mzcK\n"
            + "xKLmaiaYrtSN/5Ob08JsVeL1L6F+2MNX+37OYRdfQHgjZVtaaZc7lDHQDBqt1D49\n"
            + "Hc0KgELu3v949iUCAwEAAaOCAR0wggEZMB0GA1UdDgQWBBQmfjY5M4ZQfuPeTZcy\n"
            + "sydQkcayRzCB2QYDVR0jBIHRMIHOgBQmfjY5M4ZQfuPeTZcysydQkcayR6GBn6SB\n"
            + "nDCBmTELMAkGA1UEBhMCREUxDzANBgNVBAgMBkJheWVybjEPMA0GA1UEBwwGTXVu\n"
            + "aWNoMSIwIAYDVQQKDBlNYWx0ZWdvIFRlY2hub2xvZ2llcyBHbWJIMSAwHgYDVQQD\n"
            + "DBdNYWx0ZWdvIFRlY2hub2xvZ2llcyBDQTEiMCAGCSqGSIb3DQEJARYTc3VwcG9y\n"
            + "dEBtYWx0ZWdvLmNvbYIUZFDpngCauYDG8gSRl0Owq75Yf6wwDwYDVR0TAQH/BAUw\n"
            + "AwEB/zALBgNVHQ8EBAMCAQYwDQYJKoZIhvcNAQELBQADggEBAA0s0uZpVaB3EgwE\n"
            + "MvlJ9xbHokXd09cFwHCfT5NfK5JwdG22XjTeNmFLxIEXwj3xj5FxVDctoVyGnRjc\n"
            + "dPLdTi6xLS6Q1PZxBcgzlYgbjV07dqsIxA3JbYxdDviAnEKi/Zvv+ScTJaMc0ber\n"
            + "k9yS8SIDRQydtT3I5Lw89MgmZn9Y4q3CQCsYXWdhuSvN0odHsoXQrA6xXSJVOPnU\n"
            + "85PLqnQtjzTPvPRj9k2E09fK1Fq6+DDltI0NQ4J1g3czkhFu0rU+ob0RBSzzEKwv\n"
            + "YCkXHsw56TX7ITqv5dI68cAKBq9ACmz48Bd5kdRXdqBfoGTviFG5vC74yKFvBZ13\n"
            + "Yo2qoHU=\n"
            + "-----END CERTIFICATE-----";

    /**
     * Keyed by the certificate itself; X509Certificate equality compares encoded forms, so a
     * certificate loaded from a file and the same one parsed elsewhere share one entry. Replaced
     * wholesale by loadCertificatesFromFile, and otherwise read and changed only inside
     * synchronized methods or the constructor.
     */
    private Map<X509Certificate, CertificateDefinition> _certMap;

    /**
     * Attribute names under which each certificate file stores its data; saveToFile and
     * loadFromFile must use the same names, and the literal used in saveToFile must stay equal to
     * ATTR_X509CERTIFICATE.
     */
    private static final String ATTR_X509CERTIFICATE = "X509Certificate";
    private static final String ATTR_HOSTNAMES = "hostnames";
    private static final String ATTR_TRUSTED = "trusted";

    //built-in certificates
    private final X509Certificate _ctasCert2019 = toCertificate(CTAS_CERT_2019);
    /**
     * Instance initializers run before the constructor body, so these are ready when the
     * constructor adds them to the map; a parse failure surfaces through the constructor's
     * GeneralSecurityException.
     */
    private final X509Certificate _dalnonoCaCert2019 = toCertificate(DALNONO_CA_CERT_2019);
    private final X509Certificate _elneroCaCert2024 = toCertificate(ELNERO_CA_CERT_2024);

    public FileSystemCertificateRepository() throws GeneralSecurityException, IOException {
        // Files are loaded first so the puts below overwrite any stored definition of a built-in
        // certificate, leaving it trusted whatever its file said.
        _certMap = loadCertificatesFromFile();

        //always add built-in certs as trusted
        _certMap.put(_ctasCert2019, new CertificateDefinition(_ctasCert2019, true));
        _certMap.put(_dalnonoCaCert2019, new CertificateDefinition(_dalnonoCaCert2019, true));
        _certMap.put(_elneroCaCert2024, new CertificateDefinition(_elneroCaCert2024, true));

        //log debug info about certificates
        if (Version.getCurrent().isDevBuild()) {
            displayCertificateDevConsoleMessage(_ctasCert2019, "Built-in CTAS 2019 certificate");
            displayCertificateDevConsoleMessage(_dalnonoCaCert2019, "Built-in Dalnono CA 2019 certificate");
            displayCertificateDevConsoleMessage(_elneroCaCert2024, "Built-in Elnero CA 2024 certificate");
        }
    }
    
     /**
      * Logs one ANSI-coloured line for a certificate's state: escape code 31 is red, 32 green and
      * 33 yellow, with ;1 for bold and 0m to reset. The checks run in order: a failed
      * CertificateUtils.isValid wins; then an expiry later than six months from now is green; then
      * an expiry still ahead is yellow; otherwise red. For example, a valid certificate expiring
      * in four months fails the six-month test but passes now.before, so it logs the yellow
      * warning.
      */
     private static void displayCertificateDevConsoleMessage(X509Certificate cert, String devConsoleMessage) {
        Date expiryDate = cert.getNotAfter();
        Date now = new Date();
        Calendar sixMonthFomNow = Calendar.getInstance();
        sixMonthFomNow.setTime(now);
        // Calendar.add carries months across year ends, so adding 6 to a November date gives May
        // of the next year.
        sixMonthFomNow.add(Calendar.MONTH, 6);

        if (!CertificateUtils.isValid(cert)) {
            int red = 31;
            LOG.log(Level.WARNING, "\u001b[" + red + ";1m" + devConsoleMessage + " invalid\u001b[0m");
        } else if (sixMonthFomNow.getTime().before(expiryDate)) {
            int green = 32;
            LOG.log(Level.INFO, "\u001b[" + green + ";1m" + devConsoleMessage + " valid\u001b[0m");
        } else if (now.before(expiryDate)) {
            int yellow = 33;
            LOG.log(Level.WARNING, "\u001b[" + yellow + ";1m" + devConsoleMessage + " expires in less than 6 months\u001b[0m");
        } else {
            int red = 31;
            LOG.log(Level.WARNING, "\u001b[" + red + ";1m" + devConsoleMessage + " has already expired\u001b[0m");
        }
    }
    
    private FileObject getOrCreateCertificateFolder() throws IOException {
        // Certificate files live under the configuration root, in the Elnero/Certificates folder,
        // which is created if missing.
        return FileUtilities.getOrCreate(FileUtil.getConfigRoot(), CERTIFICATES_FOLDER);
    }

    /**
     * Builds a new KeyStore on each call holding the certificates whose trust flag equals the
     * argument, so trusted and untrusted stores are disjoint. Entries get aliases Cert0000,
     * Cert0001 and so on in map iteration order, which HashMap leaves unspecified, so aliases are
     * not stable across calls.
     */
    @Override
    public synchronized KeyStore getKeyStore(boolean trusted) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) initialises an empty store; adding entries to a KeyStore that was never
        // loaded throws KeyStoreException.
        keyStore.load(null); //initialize new keystore

        if (!_certMap.isEmpty()) {
            for (Map.Entry<X509Certificate, CertificateDefinition> entry : _certMap.entrySet()) {
                X509Certificate cert = entry.getKey();
                CertificateDefinition certDef = entry.getValue();

                if (certDef.isTrusted() == trusted) {
                    addToKeyStore(keyStore, cert);
                }
            }
        } else {
            // Fallback when the map is empty: the trusted store gets the three built-ins and the
            // untrusted one stays empty.
            if (trusted) {
                addToKeyStore(keyStore, _ctasCert2019);
                addToKeyStore(keyStore, _dalnonoCaCert2019);
                addToKeyStore(keyStore, _elneroCaCert2024);
            }
        }

        // The listing runs only when FINE is enabled, since it walks every alias.
        if (LOG.isLoggable(Level.FINE)) {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                LOG.log(Level.FINE, "{0} -> {1}", new Object[]{alias, CertificateUtils.toStringLine(cert)});
            }
        }

        return keyStore;
    }

    /**
     * True when the certificate is stored with either trust flag, which means whenever the map
     * holds a definition for it.
     */
    @Override
    public synchronized boolean contains(X509Certificate cert) {
        return contains(cert, true) || contains(cert, false);
    }

    /**
     * Looks the certificate up by equality; an absent certificate and one stored with the other
     * flag both give false.
     */
    @Override
    public synchronized boolean contains(X509Certificate cert, boolean trusted) {
        boolean found = false;
        CertificateDefinition certDef = _certMap.get(cert);
        
        if (certDef != null) {
            if (certDef.isTrusted() == trusted) {
                found = true;
            }
        }
        
        return found;
    }
    
    /**
     * Searches the stored certificates for the first whose public key verifies the given
     * certificate's signature, and reports whether that signer passes CertificateUtils.isValid.
     * Any of the caught exceptions just means this entry is not the signer. With no signer found
     * the result is false; if several stored keys verify, which one decides depends on HashMap
     * iteration order. A stored self-signed certificate counts as its own signer.
     */
    @Override
    public synchronized boolean isCaValid(X509Certificate cert) {
        boolean valid = false;
        boolean isSigningCa;
        for (Map.Entry<X509Certificate, CertificateDefinition> entry : _certMap.entrySet()) {
            isSigningCa = false;
            X509Certificate certInManager = entry.getKey();
            try {
                cert.verify(certInManager.getPublicKey());
                isSigningCa = true;
            } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException ex) {
                
            }
            if (isSigningCa) {
                valid = CertificateUtils.isValid(certInManager);
                // Stops at the first signer, so a later valid signer cannot turn an invalid result
                // into a valid one.
                break;
            }
        }
        return valid;
    }

    /**
     * True exactly when some stored certificate's key verifies the given certificate, because the
     * signer found first carries one of the two flags.
     */
    @Override
    public synchronized boolean containsCa(X509Certificate cert) {
        return containsCa(cert, true) || containsCa(cert, false);
    }

    /**
     * Uses the same first-signer search as isCaValid, then compares that signer's trust flag with
     * the argument; a signer with the other flag ends the search with false rather than moving on
     * to look for another signer.
     */
    @Override
    public synchronized boolean containsCa(X509Certificate cert, boolean trusted) {
        boolean found = false;
        boolean isSigningCa;
        for (Map.Entry<X509Certificate, CertificateDefinition> entry : _certMap.entrySet()) {
            isSigningCa = false;
            X509Certificate certInManager = entry.getKey();
            try {
                cert.verify(certInManager.getPublicKey());
                isSigningCa = true;
            } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException ex) {
                
            }
            if (isSigningCa) {
                CertificateDefinition certDefInManager = entry.getValue();
                if (certDefInManager != null) {
                    if (certDefInManager.isTrusted() == trusted) {
                        found = true;
                    }
                }
                break;
            }
        }
        return found;
    }
    
    /**
     * Returns the stored definition object itself, so changes made through it affect the map; null
     * when the certificate is not stored.
     */
    @Override
    public synchronized CertificateDefinition get(X509Certificate cert) {
        CertificateDefinition certDef = _certMap.get(cert);

        return certDef;
    }

    /**
     * Returns a new list of the stored certificates minus the three built-ins, which are removed
     * by equality; callers may change the list without touching the map.
     */
    @Override
    public synchronized Collection<? extends X509Certificate> getAllDisplay() {
        List<X509Certificate> certificates = new ArrayList<>();
        certificates.addAll(_certMap.keySet());
        certificates.remove(_ctasCert2019);
        certificates.remove(_dalnonoCaCert2019);
        certificates.remove(_elneroCaCert2024);
        
        return certificates;
    }

    private void updateMemory(Map<X509Certificate, CertificateDefinition> certMap, X509Certificate cert, boolean trusted, String url) throws GeneralSecurityException, IOException {
        //update the memory map
        url = url == null ? null : CertificateUtils.stripUrl(url);
        String hostname = url;
        if (url != null) {
            try {
                URL urlObject = new URL(url);
                hostname = urlObject.getHost();
            } catch (MalformedURLException ex) {
                LOG.log(Level.FINE, "Failed to get hostname for URL {0}: {1}",
                        new Object[]{url, ex.toString()});
            }
        }

        // A new definition starts with this hostname; an existing one has its trust flag
        // overwritten and this hostname passed to addHostname.
        CertificateDefinition certDef = certMap.get(cert);
        if (certDef == null) {
            certDef = new CertificateDefinition(cert, trusted, hostname);
        } else {
            certDef.setTrusted(trusted);
            certDef.addHostname(hostname);
        }

        // For an existing definition this put re-stores the same object; it only matters for a
        // newly created one.
        certMap.put(cert, certDef);
    }

    /**
     * Finds the lowest free alias by probing upward from Cert0000, so the n-th certificate added
     * to an empty store probes n aliases. For example, with Cert0000 and Cert0001 taken, the third
     * certificate gets Cert0002.
     */
    private void addToKeyStore(KeyStore keyStore, X509Certificate cert) throws GeneralSecurityException, IOException {

        int num = 0;
        String alias = createAlias(num);
        while (isUniqueAlias(alias, keyStore) == false) {
            num++;
            alias = createAlias(num);
        }

        keyStore.setCertificateEntry(alias, cert);
    }

    /**
     * %04d pads to four digits; from 10000 on the number simply grows longer, as in Cert10000, so
     * aliases stay distinct.
     */
    private String createAlias(int num) {
        return String.format("Cert%04d", num);
    }

    /**
     * An alias counts as free when the store has no certificate entry under it.
     */
    private boolean isUniqueAlias(String alias, KeyStore keyStore) throws KeyStoreException {
        boolean uniqueAlias = false;
        Certificate checkCert = keyStore.getCertificate(alias);
        if (checkCert == null) {
            uniqueAlias = true;
        }
        return uniqueAlias;
    }

    /**
     * Changes the map before saving because saveToFile reads the definition back from it, and
     * notifies listeners only after both steps succeed. A failure is printed rather than thrown,
     * and any change already made in memory stays even if the file was not written.
     */
    @Override
    public synchronized void update(X509Certificate cert, boolean trusted, String url) {
        try {
            LOG.log(Level.FINE, "Update {0}: {1}",
                    new Object[]{trusted ? "trusted" : "untrusted", CertificateUtils.toStringLine(cert)});
            updateMemory(_certMap, cert, trusted, url);
            saveToFile(cert);
            fireItemChanged(cert);
        } catch (GeneralSecurityException | IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Deletes only certificates whose definition has a backing file. The map entry is removed and
     * listeners are told only after the file delete succeeds, so a failed delete leaves both in
     * place and returns false.
     */
    @Override
    public synchronized boolean remove(X509Certificate cert) {
        boolean isDeleted = false;
        CertificateDefinition prevCertDef = _certMap.get(cert);

        if (prevCertDef != null) {
            FileObject file = prevCertDef.getFileObject();
            if (file != null) {
                try {
                    file.delete();
                    _certMap.remove(cert);
                    isDeleted = true;
                    fireItemRemoved(cert);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }

        return isDeleted;
    }

    /**
     * Replaces _certMap with a fresh HashMap filled from the non-recursive children of the
     * certificate folder, and returns that same map. Only files with the certificate extension are
     * read; if two files hold an equal certificate, the one enumerated later replaces the earlier
     * one.
     */
    private Map<X509Certificate, CertificateDefinition> loadCertificatesFromFile() throws IOException {
        //clear and reload from disk
        _certMap = new HashMap<>();

        FileObject folder = getOrCreateCertificateFolder();
        if (folder != null) {
            Enumeration<? extends FileObject> fileEnum = folder.getData(false);
            while (fileEnum.hasMoreElements()) {
                FileObject file = fileEnum.nextElement();
                if (EXTENSION.equals(file.getExt())) {
                    CertificateDefinition certDef = loadFromFile(file);
                    _certMap.put(certDef.getCertificate(), certDef);
                }
            }
        }

        return _certMap;
    }

    /**
     * Reads back the three attributes that saveToFile writes. The unchecked cast assumes the
     * hostnames attribute holds a List<String>, and a missing attribute reads as null and is
     * passed as such to the CertificateDefinition constructor.
     */
    @SuppressWarnings("unchecked")
    private CertificateDefinition loadFromFile(FileObject file) throws IOException {
        Boolean trusted = (Boolean) file.getAttribute(ATTR_TRUSTED);
        X509Certificate cert = (X509Certificate) file.getAttribute(ATTR_X509CERTIFICATE);

        Object hostnamesObject = file.getAttribute(ATTR_HOSTNAMES);
        List<String> hostnames = hostnamesObject == null ? null : (List<String>) hostnamesObject;

        return new CertificateDefinition(cert, trusted, file, hostnames);
    }

    /**
     * Looks the definition up in _certMap, so it must run after updateMemory; a certificate that
     * is absent from the map is silently not saved.
     */
    private void saveToFile(X509Certificate cert) throws GeneralSecurityException, IOException {
        FileObject folder = getOrCreateCertificateFolder();
        CertificateDefinition certDef = _certMap.get(cert);

        saveToFile(folder, certDef);
    }

    /**
     * Writes one definition to <id>_<first 10 hex chars of the SHA-1 of the encoded
     * certificate>.certificate, after deleting any file under both the plain id name and the
     * suffixed name, so createData gets a free name. The new file object is attached to the
     * definition before the attributes are set; remove later deletes that file. An empty or null
     * id skips saving.
     */
    private static void saveToFile(FileObject folder, CertificateDefinition certDef) throws IOException {
        if (folder != null && certDef != null) {
            String name = CertificateUtils.getId(certDef);

            if (!StringUtilities.isNullOrEmpty(name)) {
                String fileName = String.format("%s.%s", name, EXTENSION);
                deleteFile(folder, name, fileName);

                try {
                    // sha1Hex returns 40 hex characters, so min(10, 39) is 10 and the suffix is
                    // the first 10. If encoding fails, the name stays unsuffixed and the second
                    // delete targets the plain name again.
                    String suffix = DigestUtils.sha1Hex(certDef.getCertificate().getEncoded());
                    name = name + "_" + suffix.substring(0, Math.min(10, suffix.length() - 1));
                } catch (Exception ignore) {
                }

                fileName = String.format("%s.%s", name, EXTENSION);
                deleteFile(folder, name, fileName);

                FileObject file = folder.createData(fileName);
                certDef.setFileObject(file);

                file.setAttribute(ATTR_TRUSTED, certDef.isTrusted());
                file.setAttribute("X509Certificate", certDef.getCertificate());
                List<String> hostnames = certDef.getHostnames();
                file.setAttribute(ATTR_HOSTNAMES, hostnames);
            }
        }
    }

    /**
     * Removes the exact-named child if present, then also deletes the java.io.File that
     * FileUtilities resolves for the name and extension when it exists; the result of that second
     * delete is not checked.
     */
    private static void deleteFile(FileObject folder, String name, String fileName) throws IOException {
        FileObject file = folder.getFileObject(fileName);
        if (file != null) {
            file.delete();
        }
        File fileCaseInsensitive = FileUtilities.getFileFromFileObject(folder, name, EXTENSION);
        if (fileCaseInsensitive.exists()) {
            fileCaseInsensitive.delete();
        }
    }

    //helper methods for conversions
    private X509Certificate toCertificate(String certStr) throws CertificateException {
        // CertificateFactory accepts Base64 text between BEGIN and END CERTIFICATE lines as well
        // as binary DER, so the bytes of the PEM string can be fed in directly.
        ByteArrayInputStream derInputStream = new ByteArrayInputStream(certStr.getBytes());
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(derInputStream);

        return cert;
    }
    
}
