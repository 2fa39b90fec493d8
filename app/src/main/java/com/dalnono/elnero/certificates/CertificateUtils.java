/*
 * Static certificate helpers for an HTTPS client. They decode and encode X.509 certificates from
 * Base64, PEM-style files and PKCS12 stores, and format them as text. They check dates, signers
 * and whether a URL host matches a certificate's Subject Alternative Names (SANs) or Common Name
 * (CN). testUrl probes a URL through HttpAgent and reads the CertificateTrustHandler action that
 * was attached to a trust failure's message chain. It either performs the GET or throws an
 * exception whose text names the action. getCertActionFromException reads that text back, so the
 * enum name, getErrorString and getActionString share one string format.
 */
package com.dalnono.elnero.certificates;

import com.google.common.net.InternetDomainName;
import com.dalnono.elnero.util.Base64;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSession;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.bouncycastle.util.encoders.Hex;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public class CertificateUtils {

    /**
     * Paired with IOEXCEPTION_MESSAGE, which is a String.format template whose %s takes the
     * underlying error text.
     */
    public static final String IOEXCEPTION_MESSAGE_KEY = "IOException connection problem";
    public static final String IOEXCEPTION_MESSAGE = "%s. Please check your network and proxy settings.";
    /**
     * System property key that isProxyUsed reads; a non-empty value counts as a proxy being
     * configured.
     */
    public static final String PROXY_HTTPS_HOST = "https.proxyHost";
    /**
     * getActionString appends this prefix and then the lowercased action name and a closing
     * bracket, giving for example " [Action: block]".
     */
    public final static String ACTION_PREFIX = " [Action:";
    public final static String CERTIFICATE_UNTRUSTED_CHAIN = "No valid certificate chain found.";
    public final static String CERTIFICATE_BLOCKED_MISMATCH_SANS_CN = " URL does not match certificate Subject Alternative Names (SANs), nor subject Common Name (CN). Otherwise the certificate may be revoked, have an incomplete chain, or a cipher issue.";
    public final static String CERTIFICATE_INVALID_DATE = "Transform certificate has invalid date.";
    public final static String CERTIFICATE_BLACKLISTED = "Certificate blacklisted in Elnero \"Certificate Manager\" (find under the \"Transforms\" ribbon tab).";
    public final static String CERTIFICATE_JAVA_KEYSTORE = "Certificate not trusted by the Java keystore.";
    /**
     * Starts without its first letter; testUrl prepends " C" when it builds the
     * SHOW_STORE_ATTACH_HOSTNAME message.
     */
    public final static String CERTIFICATE_NO_SANS_CN = "ertificate has no parseable Subject Alternative Names (SANs), nor subject Common Name (CN).";
    public final static String CERTIFICATE_URL_ELNERO_HOSTNAME_MISMATCH = "Certificate is trusted by the Elnero \"Certificate Manager\" (find under the \"Transforms\" ribbon tab), however "
            + "the certificate has no parseable Subject Alternative Names (SANs), nor subject Common Name (CN).";
    public final static String CERTIFICATE_URL_ELNERO_HOSTNAME_MISMATCH2 = " URL does not match any trusted hostnames.";
    /**
     * Starts without its first letter; testUrl prepends " Alternatively, p" in the BLOCK message.
     */
    public final static String CERTIFICATE_PROXY_ISSUE_BRIEF = "roxy settings may be incorrect.";
    /**
     * Like the brief form, this lacks its leading letter, which must come from the text placed
     * before it.
     */
    public final static String CERTIFICATE_PROXY_ISSUE = "roxy settings may be incorrect. To change them click on the options button, then rerun this wizard from the \"Elnero Data Hub\" item under the \"Transforms\" ribbon tab.";
    /**
     * Starts without its first letter; testUrl prepends " T" when no certificate and no action
     * were obtained for an https URL.
     */
    public final static String CERTIFICATE_BLOCKED_MESSAGE = "he transform certificate is blocked because of an invalid date, Subject Alternative Names (SANs) and subject Common Name (CN) that do not match the queried URL, or the certificate is blacklisted in the \"Certificate Manager\" (find under the \"Transforms\" ribbon tab).";
    public final static String CERTIFICATE_TABBED_VIEW_MESSAGE = "A summary of the certificate information is shown below, with more detailed information shown on the \"Details\" tab.";
    /**
     * SimpleDateFormat pattern used by toDateString and getId. It gives the abbreviated weekday,
     * day, month abbreviation and year, then the literal "at", a 12-hour time with AM/PM marker,
     * and the time zone.
     */
    public static final String DATE_STRING = "EEE, dd MMM y 'at' h:mm:ss a z";

    /**
     * All members are static, so no instances are made.
     */
    private CertificateUtils() {
    }

    /**
     * IPv6 peers may be reported in brackets; they are removed so "[::1]" becomes "::1". A null
     * peer host stays null.
     */
    public static String getPeerHost(SSLSession session) {
        final String peerHost = session.getPeerHost();

        return (peerHost == null ? null : peerHost.replace("[", "").replace("]", ""));
    }

    public static String stripUrl(String url) {
        // http(s)://h.e-l:54321/blah/llb?param=parasm&eee
        // http(s)://h.e-l:54321
        return url.replaceFirst("^(https?:/+[^/\\?]+).*", "$1");
    }

    public static String getSubjectCommonName(X509Certificate cert) {
        return getSubjectEntry(cert, SUBJECT_COMMON_NAME);
    }

    private final static String SUBJECT_COMMON_NAME = "cn";

    /**
     * Splits the subject DN on commas and returns the value of the first component whose key
     * matches, case-insensitively. Both key and value are lowercased, so "CN=Example.COM, O=Org"
     * with key "cn" gives "example.com". Returns null when no component matches.
     */
    private static String getSubjectEntry(X509Certificate cert, final String entryKey) {
        String subject = cert.getSubjectDN().getName();
        String[] split = subject.split(",");
        for (String s : split) {
            String trimmed = s.trim().toLowerCase();
            if (trimmed.startsWith(entryKey + "=")) {
                return trimmed.substring(entryKey.length() + 1);
            }
        }

        return null;
    }

    /**
     * The input is Base64 text without PEM header lines, decoded to DER bytes before the X.509
     * factory parses them.
     */
    public static X509Certificate decode(String base64Pem) throws IOException, CertificateException {
        byte[] bytes = Base64.decode(base64Pem);

        InputStream in = new ByteArrayInputStream(bytes);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) certFactory.generateCertificate(in);
    }

    private static final Logger LOG = Logger.getLogger(CertificateUtils.class.getName());

    /**
     * Returns null off the event dispatch thread unless forceDecode is set. It also returns null
     * on any parse error, which is logged rather than thrown. Files with a .pfx or .p12 extension
     * go through loadPKCS12Cert with no password unless ignorePKCS12 is set; every other file is
     * read as an X.509 certificate.
     */
    public static X509Certificate decode(File certificateFile, boolean forceDecode, boolean ignorePKCS12) {
        // decode only on the event dispatch thread or when forced
        if (SwingUtilities.isEventDispatchThread() || forceDecode) {
            try {

                if (isPKCS12Certificate(certificateFile) && !ignorePKCS12) {
                    return loadPKCS12Cert(certificateFile, null, true);
                } else {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    Certificate cert = certFactory.generateCertificate(new FileInputStream(certificateFile));
                    return cert == null || !(cert instanceof X509Certificate) ? null : (X509Certificate) cert;
                }
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "Error decoding file {0}: {1}", new Object[]{certificateFile.getAbsolutePath(), ex.toString()});
            }
        }
        return null;
    }

    /**
     * Decided only by file extension, case-insensitively; the contents are not inspected.
     */
    public static boolean isPKCS12Certificate(File certificateFile) {
        String fileName = certificateFile.getName().toLowerCase();
        return fileName.endsWith(".pfx") || fileName.endsWith(".p12");
    }

    /**
     * Returns the first alias whose certificate has type X.509, or null if none does. On any
     * failure, such as a wrong or missing password, and when retry is set, it hands the file to
     * CertificateInputDialog. Otherwise it returns null.
     */
    public static X509Certificate loadPKCS12Cert(File certificateFile, String password, boolean retry) {
        boolean retryAfterFail = false;
        try (FileInputStream stream = new FileInputStream(certificateFile)) {
            KeyStore keystore = KeyStore.getInstance("PKCS12");
            keystore.load(stream, password == null ? null : password.toCharArray());

            Enumeration aliases = keystore.aliases();
            while (aliases.hasMoreElements()) {
                String element = (String) aliases.nextElement();
                if (keystore.getCertificate(element).getType().equals("X.509")) {
                    return (X509Certificate) keystore.getCertificate(element);
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Error decoding file {0}: {1}", new Object[]{certificateFile.getAbsolutePath(), ex.toString()});
            if (retry) {
                retryAfterFail = true;
            }
        }

        return retryAfterFail ? CertificateInputDialog.getDefault().loadCertificate(certificateFile) : null;
    }

    /**
     * Inverse of decode(String): the DER encoding is turned into Base64 text.
     */
    public static String encode(X509Certificate cert) throws CertificateEncodingException {
        byte[] bytes = cert.getEncoded();
        return Base64.encodeBytes(bytes);
    }

    public static String toPrettyString(X509Certificate cert) {
        StringBuilder sb = new StringBuilder();
        sb.append("For:\n   ").append(cert.getSubjectDN()).append("\n");
        sb.append("Issued by:\n   ").append(cert.getIssuerDN()).append("\n");
        sb.append("Valid from ").append(toDateOnlyString(cert.getNotBefore()));
        sb.append(" to ").append(toDateOnlyString(cert.getNotAfter())).append("\n");
        sb.append("Serial Number: ").append(cert.getSerialNumber()).append("\n");
        sb.append("Generated with ").append(cert.getSigAlgName());
        return sb.toString();
    }

    /**
     * Reformats the certificate's own toString. It puts a newline after "qualifier:", indents by
     * bracket nesting and wraps long digit runs. A run of 61 digits is split after 60, with the
     * last digit on a new line behind 13 spaces.
     */
    public static String toPrettyString2(X509Certificate cert) {
        String str = cert.toString();
        str = str.replaceAll("qualifier: 0000", "qualifier:\n0000");
        str = StringUtilities.indent(str, '[', ']', "  ");
        str = str.replaceAll("(\\d{60})(\\d)", "$1\n             $2");
        return str;
    }

    /**
     * Collapses every whitespace run, including the newlines of toPrettyString, into one space so
     * the summary fits on a single line.
     */
    public static String toStringLine(X509Certificate cert) {
        String line = toPrettyString(cert);
        return line.replaceAll("\\s+", " ");
    }

    /**
     * A new SimpleDateFormat per call keeps the formatter out of shared state, since
     * SimpleDateFormat is not thread-safe.
     */
    private static String toDateOnlyString(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    public static String getDisplayString(String param, String suffix) {
        String value = (
                StringUtilities.isNullOrEmpty(param) || "null".equals(param.trim().toLowerCase()) ?
                        "<none>" :
                        param + suffix);

        return value;
    }

    public static String getDisplayString(String param) {
        String value = (
                StringUtilities.isNullOrEmpty(param) || "null".equals(param.trim().toLowerCase()) ?
                        "<none>" :
                        param);

        return value;
    }

    public static String toDateString(Date date) {
        DateFormat dateFormat = new SimpleDateFormat(DATE_STRING);
        return dateFormat.format(date);
    }


    /**
     * Checks the validity period against the current time; an expired, not-yet-valid or null
     * certificate gives false.
     */
    public static boolean isValid(X509Certificate cert) {
        boolean valid = true;
        try {
            cert.checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException | NullPointerException e) {
            valid = false;
        }

        return valid;
    }

    // check if the cert is a public key chain signer
    public static boolean isSigningCa(X509Certificate caCert, X509Certificate cert) {
        boolean isSigningCa = false;
        try {
            cert.verify(caCert.getPublicKey());
            isSigningCa = true;
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException | NullPointerException e) {
            // certificate not a signing ca
        }

        return isSigningCa;
    }

    /**
     * A certificate counts as blacklisted when the repository's contains(cert, false) holds. It
     * also counts when containsCa(cert, false) holds and the one-argument contains(cert) does not.
     */
    public static boolean isBlackListedInCertRepo(CertificateRepository certRepo, X509Certificate cert) {
        boolean isBlackListed = false;
        // exact blacklisted cert was found
        if (certRepo.contains(cert, false)) {
            isBlackListed = true;
        } else if (certRepo.containsCa(cert, false)) {
            // only check for CA blacklisting if it's not also validated. otherwise it's valid
            if (!certRepo.contains(cert)) {
                isBlackListed = true;
            }
        }

        return isBlackListed;
    }

    /**
     * True when contains(cert, true) holds but the certificate is absent from the repository's
     * display list.
     */
    public static boolean isShippedCert(CertificateRepository certRepo, X509Certificate cert) {
        return (certRepo.contains(cert, true) && (!certRepo.getAllDisplay().contains(cert)));
    }

    /**
     * Merges the trimmed CN into the SAN list when it is non-empty and not already there. It
     * returns true as soon as one entry passes isValidHostname; a null certificate gives false.
     */
    public static boolean hasParsableSansOrCN(X509Certificate cert) {
        boolean hasParsableSansOrCN = false;

        if (cert != null) {
            CertificateDefinition certDef = new CertificateDefinition(cert);
            List sans = certDef.getSubjectAlternativeNames();
            String cn = certDef.getSubjectName();
            cn = StringUtilities.isNullOrEmpty(cn) ? cn : cn.trim();
            if (!StringUtilities.isNullOrEmpty(cn) && !sans.contains(cn)) {
                sans.add(cn);
            }
            for (String san : (List<String>) sans) {
                if (isValidHostname(san)) {
                    hasParsableSansOrCN = true;
                    break;
                }
            }
        }


        return hasParsableSansOrCN;
    }

    // only uses a loose validation routine to test for a looks like a hostname test. No direct dns.
    static boolean isValidHostname(String text) {
        boolean isValid = false;

        if (text != null) {
            text = text.trim();
            if ("*.".equalsIgnoreCase(text.substring(0, 2))) {
                text = text.substring(2);
            }

            UrlValidator defaultValidator = new UrlValidator(UrlValidator.ALLOW_LOCAL_URLS);
            isValid = isValidUrl(defaultValidator, text);

            if (!isValid) {
                String prefixed = "http://" + text;
                isValid = isValidUrl(defaultValidator, prefixed);
            }
        }

        return isValid;
    }

    static boolean isValidUrl(UrlValidator defaultValidator, String text) {
        boolean isValid = false;

        // also retry with the top-level domain replaced by .com for TLDs the validator does not recognise
        if (defaultValidator.isValid(text) || defaultValidator.isValid(text.replaceFirst("\\.\\p{Alpha}[\\p{Alnum}-]*\\p{Alnum}$", ".com"))) {

            try {
                URL url = new URL(text);
                url.getHost();
                isValid = true;
            } catch (MalformedURLException ex) {
            }
        }

        return isValid;
    }

    /**
     * Builds the same SAN-plus-CN list as hasParsableSansOrCN, then defers to urlMatchesHostnames.
     */
    public static boolean urlMatchesSansOrCN(X509Certificate cert, URL url) {
        boolean hasSansOrCN = false;

        if (cert != null) {
            CertificateDefinition certDef = new CertificateDefinition(cert);
            List sans = certDef.getSubjectAlternativeNames();
            String cn = certDef.getSubjectName();
            cn = StringUtilities.isNullOrEmpty(cn) ? cn : cn.trim();
            if (!StringUtilities.isNullOrEmpty(cn) && !sans.contains(cn)) {
                sans.add(cn);
            }
            hasSansOrCN = urlMatchesHostnames(sans, url);
        }

        return hasSansOrCN;
    }

    /**
     * Compares case-insensitively and skips null entries; a null URL gives false. A
     * "*.example.com" entry matches "example.com" itself or exactly one extra label. For
     * "a.example.com", the first dot at index 1 equals 13 - 11 - 1, so it matches. For
     * "a.b.example.com", the first dot is at 1 rather than 3, so it does not.
     */
    public static boolean urlMatchesHostnames(List<String> hostnames, URL url) {
        boolean matches = false;

        if (url != null) {
            String urlHost = url.getHost().toLowerCase();
            for (String h : hostnames) {
                if (h != null) {
                    h = h.trim().toLowerCase();
                    if ("*.".equalsIgnoreCase(h.substring(0, 2))) {
                        int index = urlHost.indexOf(".");
                        if (index > 0) {
                            String hMinusWildcard = h.substring(2);
                            if (urlHost.equals(hMinusWildcard)
                                    || (urlHost.endsWith("." + hMinusWildcard) && index == urlHost.length() - hMinusWildcard.length() - 1)) {
                                matches = true;
                                break;
                            }
                        }
                    } else if (urlHost.equalsIgnoreCase(h)) {
                        matches = true;
                        break;
                    }
                }
            }
        }

        return matches;
    }

    private static int countDots(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '.') {
                count++;
            }
        }
        return count;
    }

    /**
     * Get the root domain from the URL, the host itself for an IP address or localhost, or null if not a valid URL.
     */
    public static String getRootDomain(String text) {
        String root = null;

        URL url = getValidUrl(text);
        if (url != null) {
            String hostname = url.getHost().toLowerCase();
            if (isValidHostname(hostname)) {
                if (isIP(hostname) || "localhost".equals(hostname)) {
                    root = hostname;
                } else {
                    InternetDomainName domainName = InternetDomainName.from(hostname);
                    root = domainName.isUnderPublicSuffix() ? domainName.topPrivateDomain().toString() : hostname;
                }
            }
        }

        return root;
    }

    private static boolean isIP(String validHostName) {
        InetAddressValidator ipValidator = InetAddressValidator.getInstance();
        //IPv6 brackets are not picked up
        boolean ip = ipValidator.isValid(validHostName.replace("[", "").replace("]", ""));

        return ip;
    }

    /**
     * @return the URL if it is valid, otherwise null
     */
    private static URL getValidUrl(String urlString) {
        boolean valid = false;

        if (StringUtils.isNotBlank(urlString)) {
            urlString = urlString.trim();
            UrlValidator urlValidator = new UrlValidator(UrlValidator.ALLOW_LOCAL_URLS);

            valid = isValidUrl(urlValidator, urlString);
            if (!valid) {
                urlString = "http://" + urlString;
                valid = isValidUrl(urlValidator, urlString);
            }
        }

        URL url = null;
        try {
            url = valid ? new URL(urlString) : null;
        } catch (MalformedURLException ex) {
            url = null;
        }

        return url;
    }

    /**
     * Checks if first element of the certificate chain matches the hostname.
     */
    public static boolean checkSubject(X509Certificate[] chain, String hostname) {
        if (chain != null && chain.length > 0) {
            X509Certificate cert = chain[0];

            return checkSubject(cert, hostname);
        }

        return false;
    }

    private static boolean checkSubject(X509Certificate cert, String hostname) {
        // Check that Common Name is the hostname or one of its subdomains
        final String cn = getSubjectCommonName(cert);
        if (cn == null) {
            return false;
        }

        hostname = hostname == null ? null : hostname.toLowerCase();
        return cn.equals(hostname) || cn.endsWith("." + hostname);
    }

    /**
     * The file name is the CN joined to getId's identifier, with illegal characters replaced, plus
     * ".cer". Any error is swallowed.
     */
    public static void saveCertificateDevDebug(X509Certificate cert, File folder) {
        try {
            String fileName = getSubjectCommonName(cert);

            CertificateDefinition certDef = new CertificateDefinition(cert);
            String name = getId(certDef);
            if (!StringUtilities.isNullOrEmpty(name)) {
                fileName = fileName + "_" + name;
            }

            fileName = FileUtilities.replaceIllegalChars(fileName);

            File file = new File(folder, fileName + ".cer");
            byte[] buf = cert.getEncoded();
            FileOutputStream os = new FileOutputStream(file);

            os.write(buf);
            os.close();

            Writer wr = new OutputStreamWriter(os, Charset.forName("UTF-8"));
            wr.write(Base64.encodeBytes(buf));
            wr.flush();
        } catch (Exception e) {
        }
    }

    public static boolean isProxyUsed() {
        String proxyHost = System.getProperty(PROXY_HTTPS_HOST);
        boolean proxyUsed = !StringUtilities.isNullOrEmpty(proxyHost);

        return proxyUsed;
    }

    /**
     * Same as the full overload, with no extra request headers.
     */
    public static boolean mustShowWizard(String url, boolean overrideBackoff, boolean attachCertAction, boolean showError, String accessToken) {
        return mustShowWizard(url, overrideBackoff, attachCertAction, showError, accessToken, Collections.emptyMap());
    }

    /**
     * Returns testUrl's result, or false when anything throws. In that case each cause's simple
     * class name and message are chained onto one error text. The text is shown in a warning
     * dialog queued with notifyLater when showError is set; otherwise only a malformed URL is
     * logged.
     */
    public static boolean mustShowWizard(String url, boolean overrideBackoff, boolean attachCertAction, boolean showError, String accessToken, Map<String, String> additionalAuthHeaders) {
        boolean showCertInstallWizard = false;

        String errorMsg = null;
        try {
            URL u = new URL(url);
            CertificateRepository certRepo = CertificateRepository.getDefault();
            showCertInstallWizard = testUrl(u, certRepo, overrideBackoff, attachCertAction, accessToken, additionalAuthHeaders);

        } catch (Exception ex) {
            errorMsg = "Request failed with an error.";
            Throwable cause = ex;
            while (cause != null) {
                errorMsg = errorMsg + "\n" + cause.getClass().getSimpleName() + ": " + cause.getMessage();
                cause = cause.getCause();
            }
            if (showError) {
                NotifyDescriptor.Message ndError = new NotifyDescriptor.Message(errorMsg);
                ndError.setTitle("Error");
                ndError.setMessageType(NotifyDescriptor.WARNING_MESSAGE);

                DialogDisplayer.getDefault().notifyLater(ndError);
            } else {
                if (ex instanceof MalformedURLException) {
                    LOG.log(Level.WARNING, ex.toString());
                }
            }
        }

        return showCertInstallWizard;
    }

    /**
     * Same as the full overload, with no extra request headers.
     */
    public static boolean testUrl(URL url, CertificateRepository certRepo, boolean overrideBackoff, boolean attachCertAction, String accessToken) throws IOException, NoTrustedCertificateChainFoundException, GeneralSecurityException, Exception {
        return testUrl(url, certRepo, overrideBackoff, attachCertAction, accessToken, Collections.emptyMap());
    }

    /**
     * Uses 8 second connect and read timeouts. A trust failure does not escape directly: its
     * attached action decides the outcome. ALLOW still performs the GET, and the remaining listed
     * actions throw an exception whose message ends with getActionString. With neither a
     * certificate nor an action, https URLs throw, and other schemes perform the GET. Any other
     * exception from the probe or the GET propagates.
     */
    public static boolean testUrl(URL url, CertificateRepository certRepo, boolean overrideBackoff, boolean attachCertAction, String accessToken, Map<String, String> additionalAuthHeaders) throws IOException, NoTrustedCertificateChainFoundException, GeneralSecurityException, Exception {
        boolean success = false;

        HttpAgent httpAgent = new HttpAgent(url);
        httpAgent.setConnectTimeout(8000);
        httpAgent.setReadTimeout(8000);
        httpAgent.setAccessToken(accessToken);

        //populating requests headers from additionalAuthHeaders map
        for (Map.Entry<String, String> entry : additionalAuthHeaders.entrySet()) {
            httpAgent.setRequestHeader(entry.getKey(), entry.getValue());
        }

        // Starts empty so that, when the probe throws, the outcome is chosen by the action alone.
        Optional<X509Certificate> certOpt = Optional.ofNullable(null);
        CertificateTrustHandler.CertificateActions action = null;

        //explicit cert check required to attach action
        try {
            certOpt = httpAgent.getServerCertificate(overrideBackoff, attachCertAction);
        } catch (NoTrustedCertificateChainFoundException ex) {
            // The action is recovered from the exception's text, defaulting to BLOCK when no enum
            // name is found.
            action = getCertActionFromException(ex);
        }

        if (certOpt.isPresent()) {
            httpAgent.doGet();
            success = true;
        } else if (action != null) {
            // was not successful, but a certificate action was attached
            String urlString = url == null ? null : url.toString();
            switch (action) {
                case ALLOW:
                    //continue as normal
                    httpAgent.doGet();
                    success = true;
                    break;

                case BLOCK:
                    throw new NoTrustedCertificateChainFoundException(CERTIFICATE_UNTRUSTED_CHAIN + " " + trimUrl(urlString) + " "
                            + CERTIFICATE_BLOCKED_MISMATCH_SANS_CN + " Alternatively, p" + CERTIFICATE_PROXY_ISSUE_BRIEF + getActionString(action));

                case DATE_INVALID:
                    throw new NoTrustedCertificateChainFoundException(CERTIFICATE_UNTRUSTED_CHAIN + " " + CERTIFICATE_INVALID_DATE + getActionString(action));

                case BLACKLISTED:
                    throw new Exception(CERTIFICATE_BLACKLISTED + getActionString(action));

                case SHOW_STORE:
                    //failed the Java keystore check, the certificate needs to be validated first
                    throw new CertificateNeedValidationException(getValidateFirstMessage(urlString) + " " + CERTIFICATE_JAVA_KEYSTORE + getActionString(action));

                case SHOW_STORE_ATTACH_HOSTNAME:
                    throw new CertificateNeedValidationException(getValidateFirstMessage(urlString) + " C" + CERTIFICATE_NO_SANS_CN + getActionString(action));

                case SHOW_ATTACH_HOSTNAME:
                    throw new CertificateNeedValidationException(getValidateFirstMessage(urlString) + " " + CERTIFICATE_URL_ELNERO_HOSTNAME_MISMATCH + " " + trimUrl(urlString) + CERTIFICATE_URL_ELNERO_HOSTNAME_MISMATCH2 + getActionString(action));

            }
        } else {
            if (url.getProtocol().toLowerCase().contains("https")) {
                throw new NoTrustedCertificateChainFoundException(CERTIFICATE_UNTRUSTED_CHAIN + " T" + CERTIFICATE_BLOCKED_MESSAGE);
            } else {
                //non https so can't tell, try and continue
                httpAgent.doGet();
                success = true;
            }
        }

        return success;
    }

    /**
     * A certificate error here means the flattened cause chain contains both "ValidatorException"
     * and "PKIX".
     */
    public static boolean isCertificateError(Exception ex) {
        return isCertificateError(ex, "ValidatorException", "PKIX");
    }

    /**
     * Every given string must appear in the flattened chain, with newlines turned into spaces;
     * with no strings the answer is true.
     */
    public static boolean isCertificateError(Exception ex, String... containing) {
        boolean certError = true;

        String errorMsg = getErrorString(ex).replaceAll("\n", " ");

        for (String str : containing) {
            if (!errorMsg.contains(str)) {
                certError = false;
            }
        }

        return certError;
    }

    public static String getValidateFirstMessage(String url) {
        url = trimUrl(url);

        return "Certificate for " + url + " will need to be validated first.";
    }

    public static String trimUrl(String url) {
        if (url != null) {
            // drop the query part of the url
            int index = url.indexOf("?");
            if (index > -1) {
                url = url.substring(0, index);
            }
        }

        return url;
    }

    public static String getActionString(CertificateTrustHandler.CertificateActions action) {
        return String.format("%s %s]", ACTION_PREFIX, action.name().toLowerCase());
    }

    /**
     * Each cause adds a newline, its canonical class name, ": " and its localized message, so the
     * text starts with a newline. An empty chain gives "".
     */
    public static String getErrorString(Exception ex) {
        String errorMsg = "";
        Throwable cause = ex;
        while (cause != null) {
            errorMsg = errorMsg + "\n" + cause.getClass().getCanonicalName() + ": " + cause.getLocalizedMessage();
            cause = cause.getCause();
        }
        return errorMsg;
    }

    /**
     * The new exception's message is the bare enum name, with the original exception as its cause.
     */
    public static CertificateException attachCertActionToException(CertificateTrustHandler.CertificateActions action, CertificateException excep) {
        // the only extra information attached is the action enum name, ie. BLOCK, or ALLOW
        return new CertificateException(action.name(), excep);
    }

    /**
     * Walks the enum in declaration order and takes the first name followed by a space in the
     * flattened error text. Inside getErrorString's output, a message "BLOCK" followed by another
     * cause entry reads "BLOCK " once newlines become spaces. BLOCK is returned when nothing
     * matches.
     */
    public static CertificateTrustHandler.CertificateActions getCertActionFromException(NoTrustedCertificateChainFoundException ex) {
        CertificateTrustHandler.CertificateActions certAction = CertificateTrustHandler.CertificateActions.BLOCK;
        for (CertificateTrustHandler.CertificateActions action : CertificateTrustHandler.CertificateActions.values()) {
            // space included to prevent false positives, note that if process makes enum names longer then short names will be subsets of longer one names!!
            if (CertificateUtils.isCertificateError(ex, action.name() + " ")) {
                certAction = action;
                break;
            }
        }

        return certAction;
    }

    /**
     * Converts legacy javax.security.cert certificates into java.security.cert X509Certificates. Certificates that
     * cannot be encoded are skipped.
     *
     * @param certs
     * @return the converted X509Certificates
     * @throws CertificateException
     */
    public static X509Certificate[] convertX509Certificates(javax.security.cert.X509Certificate[] certs) throws CertificateException {
        // Each legacy certificate is re-parsed from its DER encoding, so the output keeps input
        // order for those that convert.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        List<X509Certificate> x509List = new ArrayList<>();
        for (javax.security.cert.X509Certificate cert : certs) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(cert.getEncoded());
                X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(bais);

                if (x509Certificate != null) {
                    x509List.add(x509Certificate);
                }
            } catch (CertificateEncodingException | javax.security.cert.CertificateEncodingException ex) {
                // The failure is reported through the platform's exception handler, and the loop
                // continues with the next certificate.
                Exceptions.printStackTrace(ex);
            }
        }

        return x509List.toArray(new X509Certificate[0]);
    }

    /**
     * Uniquely describes a certificate by the issuer name combined with one of the following: - the hex of the serial number. - the hex of the SHA1
     * of the certificate. - the formatted date the certificate was last valid
     *
     * @param certDef
     */
    public static String getId(CertificateDefinition certDef) {
        X509Certificate cert = certDef.getCertificate();
        String id = null;
        BigInteger serialNumber = cert.getSerialNumber();
        if (serialNumber != null) {
            // BigInteger.toByteArray is two's complement with a sign byte when needed, so serial
            // 255 gives bytes 00 FF and the id "00ff".
            id = Hex.toHexString(serialNumber.toByteArray());
        } else {
            try {
                byte[] encoded = cert.getEncoded();
                id = DigestUtils.sha1Hex(encoded);
            } catch (CertificateEncodingException ex) {
                DateFormat dateFormat = new SimpleDateFormat(CertificateUtils.DATE_STRING);
                id = dateFormat.format(cert.getNotAfter());
            }
        }

        String name = certDef.getIssuerName();
        // With an issuer name of "CN=Test CA", the id becomes "cn_test_ca_00ff": lowercased, with
        // '=' and the space replaced by '_'.
        id = StringUtilities.isNullOrEmpty(id) ? null : replaceIllegalChars(name + "_" + id);

        return id;
    }

    private static String replaceIllegalChars(String filename) {
        // Keeps only letters, digits, dots and underscores, after trimming and lowercasing.
        return filename.trim().toLowerCase().replaceAll("[^A-Za-z0-9._]", "_");
    }

    ///DEV DEBUGGING//////////////////////////
    public static CertificateTrustHandler.CertificateActions testDevDebug(String urlStr) {
        CertificateTrustHandler.CertificateActions action = null;
        try {
            SlownessDetector.setEnabled(false);
            URL url = new URL(urlStr);
            do {
                action = testUrlDevDebug(url, false, null);
            } while (action == null);

        } catch (Exception ex) {
            LOG.log(Level.INFO, "testDevDebug error - {0}", new Object[]{urlStr});
        } finally {
            SlownessDetector.setEnabled(true);
        }

        return action;
    }

    /**
     * The first pass uses the normal trust checks. When that fails with an attached action, the
     * method calls itself with trustAllCerts set and the action, so the certificate can still be
     * read. It logs "url;subject;sans;action" and returns that action, or ALLOW when the first
     * pass succeeded. It returns BLOCK when there is neither a certificate nor an action.
     */
    private static CertificateTrustHandler.CertificateActions testUrlDevDebug(URL url, boolean trustAllCerts, CertificateTrustHandler.CertificateActions certAction) {
        HttpAgent httpAgent = new HttpAgent(url);
        // Shorter 5 second timeouts than testUrl uses.
        httpAgent.setConnectTimeout(5 * 1000);
        httpAgent.setReadTimeout(5 * 1000);

        Optional<X509Certificate> certOpt = Optional.ofNullable(null);
        CertificateTrustHandler.CertificateActions action = null;

        //explicit cert check required to attach action
        try {
            if (trustAllCerts) {
                httpAgent.setTrustAllCerts(true);
                certOpt = httpAgent.getServerCertificate();
            } else {
                certOpt = httpAgent.getServerCertificate(true, false, true);
            }

        } catch (NoTrustedCertificateChainFoundException ex) {
            action = getCertActionFromException(ex);
        } catch (IOException | GeneralSecurityException ex) {
            return null;
        }

        if (certOpt.isPresent()) {
            CertificateDefinition certDef = new CertificateDefinition(certOpt.get());
            List sans = certDef.getSubjectAlternativeNames();
            // The logged action is ALLOW on a first-pass success, or the action carried over from
            // the failed trusted pass.
            LOG.log(Level.INFO, "{0};{1};{2};{3}", new Object[]{url, certDef.getSubjectName(), sans.toString(), certAction == null ? CertificateTrustHandler.CertificateActions.ALLOW.name() : certAction.name()});

            return certAction == null ? CertificateTrustHandler.CertificateActions.ALLOW : certAction;
        } else {
            if (action != null) {
                // was not successful, but a certificate action was attached, rerun without trust to get contents
                return testUrlDevDebug(url, true, action);

            }
        }

        return CertificateTrustHandler.CertificateActions.BLOCK;
    }

}
