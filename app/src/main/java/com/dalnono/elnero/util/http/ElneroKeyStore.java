/*
 * Builds a KeyStore of three trusted certificates held as PEM text constants, once, on the first
 * call to get(). Each constant is parsed by toCertificate through an X.509 CertificateFactory, and
 * the three results go into a fresh empty store under their own aliases. The finished store is
 * cached in a static field and that same instance is returned on every later call, so all callers
 * share one KeyStore object. Because get() is synchronized, concurrent first callers cannot build
 * two stores.
 */
package com.dalnono.elnero.util.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Static holder with no instance state; all access goes through get().
 */
public class ElneroKeyStore {

    /**
     * The whole string, markers included, is handed to the X.509 factory, so it must stay one
     * complete PEM block; a damaged body makes get() throw CertificateException.
     */
    private static final String TDS_CERT = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIIDrzCCApegAwIBAgIJAOvLucCRc8dGMA0GCSqGSIb3DQEBCwUAMG4xCzAJBgNV\n"
            + "BAYTAlpBMQswCQYDVQQIDAJXQzESMBAGA1UEBwwJQ2FwZSBUb3duMRAwDgYDVQQK\n"
            + "DAdQYXRlcnZhMRcwFQYDVQQLDA5DcnlwdG8gQ29udHJvbDETMBEGA1UEAwwKTWFs\n"
            + "dGVnb1RBUzAeFw0xNDExMTgxMzI2NDVaFw0xNzA4MTQxMzI2NDVaMG4xCzAJBgNV\n"
            + "BAYTAlpBMQswCQYDVQQIDAJXQzESMBAGA1UEBwwJQ2FwZSBUb3duMRAwDgYDVQQK\n"
            + "DAdQYXRlcnZhMRcwFQYDVQQLDA5DcnlwdG8gQ29udHJvbDETMBEGA1UEAwwKTWFs\n"
            + "dGVnb1RBUzCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMRR39Bej1tK\n"
            + "HYSiNMaiTPTRdILbjo3ZbL2a4munA/RHmAL0eiy3q2KxXGTfyKOMRsvPm0G+aJq5\n"
            + "P/LAGMTfodu5OrbWs1U9fL9DMtB1hTWlJtFKfDfEMPzR3UkibrmmB32E9r+8NcEV\n"
            + "gXsEF5ePQNE+t5drPPc3meixOiAsbuvsOWnQmXB/oNJ8SH5YgiMorGaOUWMyAcD8\n"
            + "FwfA0foXVYw0VDouR108+6fNhXDZ91UJnditdQljCW/Jy+aOCGnwJ+ye4EMI1njR\n"
            + "FrqDTriMc3oWOewEKOQ3lKjWKjT68bWuG7QxssFR88pd71Ix1UI22/K+Ks7Pe3IL\n"
            + "cfwBV2oI/U8CAwEAAaNQME4wHQYDVR0OBBYEFFvMIwZfXcStdYMc0wgWvjYUnU3s\n"
            + "MB8GA1UdIwQYMBaAFFvMIwZfXcStdYMc0wgWvjYUnU3sMAwGA1UdEwQFMAMBAf8w\n"
            + "DQYJKoZIhvcNAQELBQADggEBAJo5F4TBpH8SzR1/+D6U21fYH1ALFk2aPGcRmFWo\n"
            + "NBLpReEJ+6e1HcKjXWKU+X9yVdMbh21FMYknlEJzJpR/MU5gPg8iyYalsXtp39BY\n"
            + "9sRVQq6OGj9yrUNIRNRTHfAp3WVlSuCB4UM38hMoSxeDfq6G8sMSgTtAjUbHWZCx\n"
            + "tc8AaoWDzpdwTGdQck618phkKvKhWOwIZy14WH51jTquKjRw6eyyiUN8aCvtIBkL\n"
            + "60zBxlhDieUUIToniYHon7eCkEO6jp0zBfO+cPp4Uu/1x9KdfzuyME3u1Ve89kPn\n"
            + "+DOpD99xi5lpYF7dTHS9lJCHNTDfEIo/mcDv3JcUQO+75mU=\n"
            + "-----END CERTIFICATE-----";

    /**
     * Parsed the same way as TDS_CERT and stored under the alias "CTASCert".
     */
    private static final String CTAS_CERT = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIIDRzCCAi+gAwIBAgIJAN+tgZwBm5v0MA0GCSqGSIb3DQEBBQUAMDoxFDASBgNV\n"
            + "BAMMC01BTFRFR09fU1JWMSIwIAYJKoZIhvcNAQkBFhNtYWx0ZWdvQHBhdGVydmEu\n"
            + "Y29tMB4XDTEyMTEzMDEwMzAyNVoXDTIyMTEyODEwMzAyNVowOjEUMBIGA1UEAwwL\n"
            + "TUFMVEVHT19TUlYxIjAgBgkqhkiG9w0BCQEWE21hbHRlZ29AcGF0ZXJ2YS5jb20w\n"
            + "ggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCvf0k4g8vxnd7aMYocysUG\n"
            + "Ho0qsm83sPTQi5fC8jsvndgBdzWC7ZpPdwwWSp3tm2Gbl7LZZswfvkFRP6vLm7o9\n"
            + "BbMnVFOBVsjHVmQ/VXeM6ZtkgbaC/nh7YqalY+MsSm49wh7o1qI7rl2ByiipLdP7\n"
            + "cva2iaW1ViLZfBvZODa4jAyy3KbrMqDxHDgQvVlkB8v/8IzkexBDniz2wcpq4b2N\n"
            + "VzyrPxO/RfY9icYIGs2QaL3fOLmsKodTM9u5ezR525F9RmX4xV+mVd6qQRLnU9eq\n"
            + "wNhQLRg3ENFRDx2Er+iHowMDAzLdjuQhNz6ikYXKLfFXxaZAhs+MpeXKgbK/a/5d\n"
            + "AgMBAAGjUDBOMB0GA1UdDgQWBBR44uOKtz88tYgPkzuNMpQMGkdJdDAfBgNVHSME\n"
            + "GDAWgBR44uOKtz88tYgPkzuNMpQMGkdJdDAMBgNVHRMEBTADAQH/MA0GCSqGSIb3\n"
            + "DQEBBQUAA4IBAQBMM/8ZSyPz9dOZDgCDAnbufZRPqdhZ7INZE/1v7+PXJl6UdJVQ\n"
            + "7XK9oxe/v6rXuqxbS5dTBqgUIDEf16tEpZctF5AyqiVJIfrbg0wQyR910+3fLwn0\n"
            + "v2hh76f+GGBQTCzolaqHHpa4n6PrWgi8HP2loWsvi0Yk6v3QNugZ32S5B2gVZJjb\n"
            + "G4VtnctGvL4RVkTK+K99ap/8nPIdzCp85HgEPpF+MOptxKpmWZIe7wwAUnXyFF6y\n"
            + "TOM9dwD9RpEr7dl38JQZQ+E6gb6BQFMjOHPpFL6HtSQpAKgsKmnjpT9+AFhg2+/c\n"
            + "adnkYJ30iKDB1iCoEt8mYIvu4p/rcb+T3+Xq\n"
            + "-----END CERTIFICATE-----";

    /**
     * Parsed the same way as the other two and stored under the alias "DalnonoCACert".
     */
    private static final String DALNONO_CA_CERT = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIIEzTCCA7WgAwIBAgIJALFS50/cG0TOMA0GCSqGSIb3DQEBBQUAMIGfMQswCQYD\n"
            + "VQQGEwJaQTEQMA4GA1UECBMHR2F1dGVuZzEOMAwGA1UEBxMFSXJlbmUxGDAWBgNV\n"
            + "BAoTD1BhdGVydmEgUHR5IEx0ZDEgMB4GA1UECxMXQ3J5cHRvIGNvbnRyb2wgZGl2\n"
            + "aXNpb24xEzARBgNVBAMTClBhdGVydmEgQ0ExHTAbBgkqhkiG9w0BCQEWDmNhQHBh\n"
            + "dGVydmEuY29tMB4XDTEwMDUxOTEwNTIxOFoXDTIwMDUxNjEwNTIxOFowgZ8xCzAJ\n"
            + "BgNVBAYTAlpBMRAwDgYDVQQIEwdHYXV0ZW5nMQ4wDAYDVQQHEwVJcmVuZTEYMBYG\n"
            + "A1UEChMPUGF0ZXJ2YSBQdHkgTHRkMSAwHgYDVQQLExdDcnlwdG8gY29udHJvbCBk\n"
            + "aXZpc2lvbjETMBEGA1UEAxMKUGF0ZXJ2YSBDQTEdMBsGCSqGSIb3DQEJARYOY2FA\n"
            + "cGF0ZXJ2YS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDJbNAE\n"
            + "FEmMTvtOwRMxIcI/3RJaJhdgozm2xyuwj4AXpNnTjMElfr7fyzNT/7tk+0Ror7PK\n"
            + "9bRkD6vyMrk21uJtTqy87/O7VMizF7MRknCbZIvIcb+cTqCgz93hP1CzLqEj3b87\n"
            + "3oz7mDVzeS5+kFlFz1YO2Fij80buSRKk0xjSqQGL8bGIV/OXdjTb5lZ2xf9YEGRB\n"
            + "0AvxahYjizXwla9NJV0OE6cTIxrRl4QT9FLbniAsl3HQTZ+eJO11MJe5fPj7S7Qp\n"
            + "j17ii64kJK9ACDMDtpAjK/HQ90yD3SRERiLNEmNzY2JkUNO/YfkTI9vfOFVMtMhK\n"
            + "jAwx1TLe28wtq49FAgMBAAGjggEIMIIBBDAdBgNVHQ4EFgQUwJpqRnyG6bR/6dVq\n"
            + "B+n3N7Y3UWAwgdQGA1UdIwSBzDCByYAUwJpqRnyG6bR/6dVqB+n3N7Y3UWChgaWk\n"
            + "gaIwgZ8xCzAJBgNVBAYTAlpBMRAwDgYDVQQIEwdHYXV0ZW5nMQ4wDAYDVQQHEwVJ\n"
            + "cmVuZTEYMBYGA1UEChMPUGF0ZXJ2YSBQdHkgTHRkMSAwHgYDVQQLExdDcnlwdG8g\n"
            + "Y29udHJvbCBkaXZpc2lvbjETMBEGA1UEAxMKUGF0ZXJ2YSBDQTEdMBsGCSqGSIb3\n"
            + "DQEJARYOY2FAcGF0ZXJ2YS5jb22CCQCxUudP3BtEzjAMBgNVHRMEBTADAQH/MA0G\n"
            + "CSqGSIb3DQEBBQUAA4IBAQA/BD1NHz5PGENv2iF7wydRktY+qvTNNJoAI8zRW7AY\n"
            + "su+ATmAJ1Lljmgy6hjIUl/aHZrcO/6/TNQVSilxqRnMBGBH8eMUJYuPJpiZxU2Ss\n"
            + "2co4Pv5LI3PVBuvlJwEqmMYy+iNIeD0scto304nYEN1kPDivt9vrkoQD+0bVMPCo\n"
            + "82Smzu4h6lkDiAdof0svAK9+1nWvzoXimsVdXyH/vkHPWXAt2qw1sG9Qg2CxQ6t6\n"
            + "txuph9Yp9li/fdsTyIgMA/gV3iX4Mph4hFcD2VxKf2t/WVDLsEdS7J6l5v8zoFTb\n"
            + "/4QOdtL5Vt7i1c4jZUBdyISzI5oNhA2EGty3RTyhFwCs\n"
            + "-----END CERTIFICATE-----";

    /**
     * Null until the first get() gets past parsing; read and written only inside the synchronized
     * get(), which is what guards it.
     */
    private static KeyStore _keyStore;

    /**
     * Private so the class cannot be instantiated.
     */
    private ElneroKeyStore() {
    }

    /**
     * Returns the cached store, building it on first use; the lock on the class makes the null
     * check and the build one atomic step.
     */
    public static synchronized KeyStore get() throws GeneralSecurityException, IOException {
        if (_keyStore == null) {
            // All three certificates are parsed before the store is created, so a parse failure
            // leaves _keyStore null and the next call tries the whole build again.
            X509Certificate tdsCertificate = toCertificate(TDS_CERT);
            X509Certificate ctasCertificate = toCertificate(CTAS_CERT);
            X509Certificate dalnonoCaCertificate = toCertificate(DALNONO_CA_CERT);

            // Uses whatever store type the platform reports as default, so the concrete format
            // depends on the runtime.
            _keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before entries can be set; loading from null creates an
            // empty store rather than reading one.
            _keyStore.load(null);
            // Aliases are distinct, so each call adds a new trusted-certificate entry instead of
            // replacing one; the order of these three calls does not change what the store trusts.
            _keyStore.setCertificateEntry("CTASCert", ctasCertificate);
            _keyStore.setCertificateEntry("TDSCert", tdsCertificate);
            _keyStore.setCertificateEntry("DalnonoCACert", dalnonoCaCertificate);
        }

        // The same mutable object goes to every caller, so an entry added by one caller is seen by
        // all.
        return _keyStore;
    }

    /**
     * Converts one PEM string into a certificate; callers pass only the constants above.
     */
    private static X509Certificate toCertificate(String cert) throws CertificateException {
        // getBytes() uses the platform default charset, which gives the same bytes for this plain
        // ASCII text on ASCII-compatible charsets.
        InputStream in = new ByteArrayInputStream(cert.getBytes());
        // A new factory is requested on each call, so three per build of the store.
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        // generateCertificate reads the first certificate in the stream, and an X.509 factory
        // yields X509Certificate objects, so the cast holds.
        return (X509Certificate) certFactory.generateCertificate(in);
    }
}
