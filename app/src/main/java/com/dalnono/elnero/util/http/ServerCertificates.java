/*
 * Keeps one X.509 certificate per stripped URL, plus a set of rejected URL and certificate pairs.
 * Both are stored in the module's NetBeans preferences as a pipe-separated string of URLs and
 * Base64-encoded certificates. getDefault returns a service registered in the global Lookup, or
 * else the built-in preferences-backed implementation. Both collections load lazily on first
 * access and are rewritten in full after every change. isSameAsBefore stores a certificate the
 * first time a URL is seen and afterwards reports whether a new one equals the stored one;
 * checkSameAsBefore turns a mismatch into an exception carrying both certificates.
 */
package com.dalnono.elnero.util.http;

import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.util.Base64;
import com.dalnono.elnero.util.StringUtilities;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Stores server certificates by host name and remembers if they've changed from previous connections.
 * 
 */
public abstract class ServerCertificates {
    private static final Logger LOG = Logger.getLogger(ServerCertificates.class.getName());
    /**
     * Cached instance, read and written only inside the synchronized getDefault, so the Lookup
     * query runs once and later calls reuse the same object.
     */
    private static ServerCertificates _default;
  
    public static synchronized ServerCertificates getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(ServerCertificates.class);
            if(_default == null){
                _default = new DefaultServerCertificates();
            }
        }
        return _default;
    }

    public abstract void add(String url, X509Certificate cert);

    public abstract X509Certificate get(String url);
    
    public abstract void remove(String url);

    public abstract boolean isSameAsBefore(String url, X509Certificate cert);
    
    public abstract void blacklist(String url, X509Certificate cert);

    public abstract boolean isBlacklisted(String url, X509Certificate cert);
    
    /**
     * A mismatch does not replace the stored certificate, so get still returns the earlier one,
     * and it goes into the exception next to the new one; only add replaces it.
     */
    public void checkSameAsBefore(String url, X509Certificate cert) throws CertificateMismatchException{
        if(!isSameAsBefore(url, cert)){
            X509Certificate oldCert = get(url);
            throw new CertificateMismatchException("Certificate changed for " + url, url, oldCert, cert);
        }
    }
    
    /**
     * Blacklist entry whose equals and hashCode cover both URL and certificate, so the same URL
     * with a different certificate is a separate entry and a set lookup needs an exact pair match.
     */
    private static class UrlCertPair {
        private final String _url;
        private final X509Certificate _cert;

        public UrlCertPair(String url, X509Certificate cert) {
            _url = url;
            _cert = cert;
        }
        public String getUrl() {
            return _url;
        }
        public X509Certificate getCert() {
            return _cert;
        }

        @Override
        public String toString() {
            return "UrlCertPair{" + _url + ": " + _cert.getSubjectDN() + '}';
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 11 * hash + Objects.hashCode(this._url);
            hash = 11 * hash + Objects.hashCode(this._cert);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final UrlCertPair other = (UrlCertPair) obj;
            if (!Objects.equals(this._url, other._url)) {
                return false;
            }
            return Objects.equals(this._cert, other._cert);
        }        
    }

    private static class DefaultServerCertificates extends ServerCertificates {
        /**
         * Preference keys; each holds one UTF-8 byte array in the url|base64|url|base64| form
         * produced by write.
         */
        private static final String PREF_CERTS = "elnero.certs";
        private static final String PREF_CERT_BLACKLIST = "elnero.cert-blacklisted";
        /**
         * Null until first use. Code goes through getCerts and getBlacklisted, which load them;
         * save and saveBlacklisted read the fields directly but are only called after a getter has
         * loaded them.
         */
        private Map<String, X509Certificate> _certs;
        private Set<UrlCertPair> _blacklisted;
        
        @Override
        public synchronized void add(String url, X509Certificate cert) {
            // Every public method strips the URL the same way before using it as a key, so lookups
            // match what add stored.
            url = CertificateUtils.stripUrl(url);
            String cn2 = CertificateUtils.getSubjectCommonName(cert);
            LOG.log(Level.FINE, "Adding cert for: {0} -> {1}", new Object[]{url, cn2});

            // Replaces any earlier certificate for this URL, then the whole map is written back.
            getCerts().put(url, cert);
            
            save();
        }
        
        @Override
        public X509Certificate get(String url){
            url = CertificateUtils.stripUrl(url);
            return getCerts().get(url);
        }

        @Override
        public synchronized boolean isSameAsBefore(String url, X509Certificate newCert) {
            url = CertificateUtils.stripUrl(url);
            // Starts as true so a URL with no stored certificate counts as unchanged.
            boolean sameAsBefore = true;            
            LOG.log(Level.FINE, "Checking cert for: {0}", url);
            
            X509Certificate oldcert = getCerts().get(url);
            // First sighting: the certificate is stored and accepted. add is synchronized on the
            // same object this thread already holds, so the nested call does not block.
            if(oldcert == null){
                LOG.log(Level.FINE, "No cert for: {0}", url);
                add(url, newCert);
            } else{
                String cn1 = CertificateUtils.getSubjectCommonName(newCert);
                String cn2 = CertificateUtils.getSubjectCommonName(oldcert);                
                // X509Certificate.equals compares encoded forms, so a reissued certificate with
                // the same subject still counts as changed; the common names are used only for
                // logging.
                if(oldcert.equals(newCert)){
                    LOG.log(Level.FINE, "New cert ({0}) same as before ({1})", new Object[]{cn1, cn2});
                } else{
                    LOG.log(Level.FINE, "New cert ({0}) NOT same as before ({1})", new Object[]{cn1, cn2});
                    sameAsBefore = false;
                }
            }
            return sameAsBefore;
        }

        @Override
        public synchronized void remove(String url) {
            url = CertificateUtils.stripUrl(url);
            LOG.log(Level.FINE, "Removing cert for: {0}", new Object[]{url});

            // Drops the trusted certificate and every blacklisted pair for this URL, then persists
            // both stores.
            getCerts().remove(url);            
            removeFromBlacklisted(url);
            save();
            saveBlacklisted();
        }

        /**
         * Uses the iterator's remove so entries can be dropped while walking the set; a URL may
         * have several blacklisted certificates and all of them go.
         */
        private void removeFromBlacklisted(String url) {
            Iterator<UrlCertPair> it = getBlacklisted().iterator();
            while(it.hasNext()){
                UrlCertPair p = it.next();
                if(p.getUrl().equals(url)){
                    it.remove();
                }
            }
        }
        
        @Override
        public void blacklist(String url, X509Certificate cert) {
            url = CertificateUtils.stripUrl(url);
            LOG.log(Level.FINE, "Blacklisting: {0}", new Object[]{url});
            
            // Adding a pair already present leaves the set unchanged, but the preference is
            // rewritten anyway.
            getBlacklisted().add(new UrlCertPair(url, cert));
            
            saveBlacklisted();
        }

        @Override
        public boolean isBlacklisted(String url, X509Certificate cert) {
            url = CertificateUtils.stripUrl(url);
            // Only an exact URL and certificate match counts, so a different certificate for a
            // blacklisted URL is not reported.
            return getBlacklisted().contains(new UrlCertPair(url, cert));
        }

        private Map<String, X509Certificate> getCerts(){
            if(_certs == null){
                _certs = load();
            }
            return _certs;
        }
        
        private Set<UrlCertPair> getBlacklisted() {
            if(_blacklisted == null){
                _blacklisted = loadBlacklisted();
            }
            return _blacklisted;
        }
        
        /**
         * Serialises every entry into one string that overwrites the preference; an entry that
         * fails to encode is reported and left out while the rest are still saved.
         */
        private void save() {
            LOG.log(Level.FINER, "Saving: {0}", _certs);
            
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, X509Certificate> entry : _certs.entrySet()) {
                try {
                    String url = entry.getKey();
                    X509Certificate cert = entry.getValue();                   
                    write(url, cert, sb);
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            writeAsBytes(sb, PREF_CERTS);
        }
        
        private Map<String, X509Certificate> load() {            
            Map<String, X509Certificate> certs = new HashMap<>();
            for (UrlCertPair pair : loadUrlCertPairs(PREF_CERTS)) {
                certs.put(pair.getUrl(), pair.getCert());
            }
            
            LOG.log(Level.FINER, "Loaded: {0}", certs);

            return certs;
        }

        private void saveBlacklisted(){
            LOG.log(Level.FINE, "Saving blacklisted: {0}", _blacklisted);
            
            StringBuilder sb = new StringBuilder();
            for (UrlCertPair pair : _blacklisted) {
                try {
                    write(pair.getUrl(), pair.getCert(), sb);
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            
            writeAsBytes(sb, PREF_CERT_BLACKLIST);
        }

        private Set<UrlCertPair> loadUrlCertPairs(String prefKey) {
            Set<UrlCertPair> pairs = new HashSet<>();
            
            // A missing key gives null here and an empty set as the result.
            byte[] data = getPrefs().getByteArray(prefKey, null);
            if(data != null){
                String str = new String(data, StandardCharsets.UTF_8);

                // Tokens alternate URL and Base64: "a|X|b|Y|" splits to [a, X, b, Y] because split
                // drops the trailing empty token, giving two pairs; an odd leftover token is
                // ignored by the integer division.
                String[] tokens = str.split("\\|");
                for (int i = 0; i < tokens.length / 2; i++) {
                    try {
                        String url  = tokens[i * 2];
                        String data64 = tokens[i * 2 + 1];
                        X509Certificate cert = CertificateUtils.decode(data64);
                        pairs.add(new UrlCertPair(url, cert));
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
            
            return pairs;
        }
        
        private Set<UrlCertPair> loadBlacklisted() {
            Set<UrlCertPair> pairs = loadUrlCertPairs(PREF_CERT_BLACKLIST);
            
            LOG.log(Level.FINER, "Loaded blacklisted: {0}", pairs);
            
            return pairs;
        }
        
        private Preferences getPrefs(){
            return NbPreferences.forModule(getClass());
        }

        private void writeAsBytes(StringBuilder sb, String prefKey) {
            String result = sb.toString();
            byte[] data = result.getBytes(StandardCharsets.UTF_8);
            getPrefs().putByteArray(prefKey, data);
        }

        private void write(String url, X509Certificate cert, StringBuilder sb)
                throws CertificateEncodingException {
            // Null or empty URLs and null certificates are skipped, so they never reach storage.
            // Each pair ends with a separator, which is why loading takes the token count divided
            // by two.
            if(!StringUtilities.isNullOrEmpty(url) && cert != null){
                byte[] data = cert.getEncoded();
                String data64 = Base64.encodeBytes(data);
                sb.append(url);
                sb.append("|");
                sb.append(data64);
                sb.append("|");
            }
        }
    }  
}
