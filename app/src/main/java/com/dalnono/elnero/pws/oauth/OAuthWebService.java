/*
 * Wraps an OAuth authenticator as a public web service that signs a user in, keeps each resulting
 * access token as an RSA-encrypted string, and refreshes OAuth 2 tokens that are about to expire.
 * signIn builds a model and an authenticator service; on success, signedIn encrypts the token with
 * the authenticator's public key and stores it in the account map keyed by that encrypted string.
 * Listeners see "signingIn" flag changes plus "accountAdded" and "accountRemoved" events. The
 * account map, signing-in flag, service and cached public key are shared state; most methods that
 * touch them are synchronized, but addAccount, getAccounts and refreshAccessTokenIfNeeded are not.
 */
package com.dalnono.elnero.pws.oauth;

import com.github.scribejava.core.model.OAuth1Token;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.github.scribejava.core.oauth.OAuthService;
import com.dalnono.elnero.pws.api.OAuthAuthenticator;
import com.dalnono.elnero.pws.api.OAuthTokenRefreshTimeout;
import com.dalnono.elnero.pws.api.OAuthVersion;
import com.dalnono.elnero.pws.api.PublicWebService;
import com.dalnono.elnero.pws.api.SignInFailedCallback;
import com.dalnono.elnero.pws.serialization.OAuthAccount;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.runner.TransformMessageWindow;
import com.dalnono.elnero.util.Base64;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

public class OAuthWebService extends PublicWebService{
    public static final String ALGORITHM = "RSA";
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final Logger LOG = Logger.getLogger(OAuthWebService.class.getName());
    private static final Random RAND = new Random();
    /**
     * Keys are encrypted access tokens as produced by encodeToken. A refresh replaces the key,
     * because the new token encrypts to a new string.
     */
    private final HashMap<String, RefreshData>  _accounts = new HashMap<>();
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Read and written only through synchronized methods, so listeners never see a change fire
     * twice for one transition.
     */
    private boolean _signingIn = false;
    private OAuthAuthenticatorService _authenticatorService;
    /**
     * Cleared at the start of every signIn and set again only in the success callback, so it is
     * null while a sign-in is pending or after one has failed.
     */
    private OAuthService _service;
    private final OAuthAuthenticator _authenticator;
    /**
     * Parsed lazily from the authenticator's PEM text on first use, then reused for every later
     * encryption by this instance.
     */
    private PublicKey _publicKey;

    public OAuthWebService(OAuthAuthenticator authenticator) {
        this(authenticator, null);
    }

    public OAuthWebService(OAuthAuthenticator authenticator, String iconName) {
        super(iconName);
        _authenticator = authenticator;
    }
    
    @Override
    public boolean isCopyOf(PublicWebService pws){
        if(pws instanceof OAuthWebService){
            OAuthWebService pwsOther = (OAuthWebService) pws;
            return _authenticator.isCopyOf(pwsOther.getAuthenticator());
        }
        
        return false;
    }
    
    @Override
    public String getName() {
        return _authenticator.getName();
    }

    @Override
    public String getDisplayName() {
        return _authenticator.getDisplayName();
    }

    @Override
    public String getDescription() {
        return _authenticator.getDescription();
    }
    
    /**
     * Leaves this instance unchanged and returns a new one built from a modified authenticator;
     * the copy starts with an empty account map and no cached key.
     */
    public OAuthWebService setUseSSLHost(boolean useSSLHost){
        OAuthAuthenticator authenticator = _authenticator.setUserModifiedUseSSLHost(useSSLHost);
        return new OAuthWebService(authenticator, getIconName());
    }
    
    public OAuthWebService setCallbackPort(Integer port) {
        OAuthAuthenticator authenticator = _authenticator.setUserModifiedCallbackPort(port);
        return new OAuthWebService(authenticator, getIconName());
    }
    
    public String getTransformInputPropertyName(){
        return _authenticator.getAccessTokenInput();
    }
    
    public OAuthAuthenticator getAuthenticator(){
        return _authenticator;
    }

    /**
     * Fires only on a real transition; the old value is always the negation of the new one.
     */
    protected synchronized void setSigningIn(boolean SigningIn) {
        if(_signingIn != SigningIn){
            _signingIn = SigningIn;
            firePropertyChange("signingIn", !_signingIn, _signingIn);
        }
    }

    /**
     * Replaces any existing entry for the same account. Unlike signedIn, it fires no event.
     */
    public void addAccount(String account, Long expireAtTime, String refreshToken) {
        _accounts.put(account, new RefreshData(expireAtTime, refreshToken));
    }
    
    /**
     * Builds a new unmodifiable list on each call, tagging every account with this service's name.
     */
    public List<OAuthAccount> getAccounts(){
        List<OAuthAccount> list = _accounts.entrySet().stream().map(entry -> {
            String encodedAccessToken = entry.getKey();
            RefreshData refreshData = entry.getValue();
            return new OAuthAccount(getName(), encodedAccessToken, refreshData.expireAtTime, refreshData.refreshToken);
        }).collect(Collectors.toList());
        return Collections.unmodifiableList(list);
    }

    /**
     * Clears the signing-in flag first, so it is cleared even when encryption fails. On
     * GeneralSecurityException or IOException the stack trace is printed, no account is stored and
     * no event fires.
     */
    protected synchronized void signedIn(Token accessToken){
        try{
            setSigningIn(false);
            String secret = "";
            String encodedAccessToken = null;
            Long expiryTime = null;
            String refreshToken = null;
            if (accessToken instanceof OAuth1Token) {
                OAuth1Token oa1Token = (OAuth1Token) accessToken;
                String token = oa1Token.getToken();
                secret = oa1Token.getTokenSecret();
                encodedAccessToken = encodeToken(token, secret);
            } else if (accessToken instanceof OAuth2AccessToken) {
                OAuth2AccessToken oa2Token = (OAuth2AccessToken) accessToken;
                String token = oa2Token.getAccessToken();
                expiryTime = _authenticatorService.getExpiresAtTime();
                refreshToken = oa2Token.getRefreshToken();
                // Expiry and refresh token are folded into the encrypted string only when both
                // exist and a refresh endpoint is configured. The map entry below still records
                // them in every case.
                if (expiryTime != null && refreshToken != null && usesRefreshTokens()){
                    encodedAccessToken = encodeToken(token, secret, expiryTime, refreshToken);    
                } else {
                    encodedAccessToken = encodeToken(token, secret);    
                }
            }
            _accounts.put(encodedAccessToken, new RefreshData(expiryTime, refreshToken));
            firePropertyChange("accountAdded", null, encodedAccessToken);
        } catch (GeneralSecurityException | IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Synchronized so that concurrent first calls parse the key only once.
     */
    private synchronized PublicKey getPublicKey() throws GeneralSecurityException, IOException {
        if (_publicKey == null) {
            String accessTokenPublicKey = _authenticator.getAccessTokenPublicKey();
            _publicKey = getPublicKey(accessTokenPublicKey);
        }
        
        return _publicKey;
    }

    public String encodeToken(String token, String secret) throws GeneralSecurityException, IOException {
        TokenEncrypter encrypter = new TokenEncrypter(getPublicKey(), TRANSFORMATION);
        return encrypter.encodeToken(token, secret);
    }

    /**
     * Callers in this class pass an absolute expiry time in milliseconds here; it is written out
     * through toString, so a null value throws NullPointerException.
     */
    public String encodeToken(String token, String secret, Long expiresIn, String refreshToken) throws GeneralSecurityException, IOException {
        TokenEncrypter encrypter = new TokenEncrypter(getPublicKey(), TRANSFORMATION);
        return encrypter.encodeToken(token, secret, expiresIn.toString(), refreshToken);
    }
    
    /**
     * Strips the PEM markers and whitespace, Base64-decodes the rest as X.509 SubjectPublicKeyInfo
     * bytes, and builds an RSA public key from them.
     */
    private PublicKey getPublicKey(String x509Base64Pem) throws IOException, GeneralSecurityException{

        byte[] decoded = Base64.decode(stripPEMHeaderFooter(x509Base64Pem));
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decoded);
        KeyFactory factory = KeyFactory.getInstance(ALGORITHM);

        return factory.generatePublic(x509EncodedKeySpec);

    }

    /**
     * For example, "-----BEGIN PUBLIC KEY-----\nMIIB\nAQAB\n-----END PUBLIC KEY-----" becomes
     * "MIIBAQAB". The marker patterns need at least one dash on each side.
     */
    private String stripPEMHeaderFooter(String pem) {
        pem = pem.replaceAll("[-]+\\s*BEGIN[^-]+[-]+", "");
        pem = pem.replaceAll("[-]+\\s*END[^-]+[-]+", "");
        pem = pem.replaceAll("\\s", "");
        return pem;
    }

    /**
     * A configured callback port always wins. Otherwise OAuth 2 uses the fixed port 54275, and
     * OAuth 1 draws a random port from getRandomPort.
     */
    private OAuthModel createModel(int connectTimeout, int readTimeout) {
        Integer port = _authenticator.getCallbackPort();
        if(port == null){
            port = _authenticator.getOAuthVersion() == OAuthVersion.V2 ? 54275 : getRandomPort();
        }
        return new OAuthModel(_authenticator, port, connectTimeout, readTimeout);
    }

    /**
     * Order matters: the flag is raised and the old service dropped before the authenticator
     * service starts. On success the service is stored before signedIn runs; on failure the flag
     * is lowered before the caller's callback hears of it.
     */
    @Override
    public synchronized void signIn(final SignInFailedCallback cb) {
        setSigningIn(true);
        _service = null;
        
        final OAuthModel model = createModel(-1, -1);
        
        _authenticatorService = new OAuthAuthenticatorService(model);
        _authenticatorService.signIn(new OAuthSignInCallback() {
            @Override
            public void success(Token accessToken) {
                _service = model.getService();
                signedIn(accessToken);
            }

            @Override
            public void failed(Exception ex) {
                setSigningIn(false);
                NormalException.logStackTrace(ex);
                cb.failed(ex);
            }
        });
    }

    @Override
    public synchronized boolean isSigningIn() {
        return _signingIn;
    }

    /**
     * The finally block lowers the flag even if cancelling throws.
     */
    @Override
    public synchronized void cancelSigningIn() {
        try{
            _authenticatorService.cancel();
        } finally{
            setSigningIn(false);
        }
    }

    /**
     * Fires even when the account was not present, with the removed key as the old value.
     */
    @Override
    public synchronized void signOut(String account) {
        _accounts.remove(account);
        firePropertyChange("accountRemoved", account, null);
    }

    /**
     * Returns a copy, so callers can iterate it without holding this object's lock.
     */
    @Override
    public synchronized Set<String> getSignedIn() {
        return new HashSet<>(_accounts.keySet());
    }

    public synchronized boolean isSignedIn(String account) {
        return _accounts.containsKey(account);
    }
    
    private void firePropertyChange(String propertyName, Object oldValue, Object newValue){
        _changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * nextInt(40000) yields 0 to 39999, so ports fall in 15000 to 54999.
     */
    private int getRandomPort() {
        return RAND.nextInt(40000) + 15000;
    }

    protected OAuthService getService() {
        return _service;
    }
    
    /**
     * Orders by display name, ignoring case. Equal display names, including two nulls, fall back
     * to the case-insensitive name.
     */
    @Override
    public int compareTo(PublicWebService o) {
        String displayName = getDisplayName();
        String displayNameOther = o.getDisplayName();
        if (StringUtilities.areEqual(displayName, displayNameOther)) {
            return getName().compareToIgnoreCase(o.getName());
        }

        return displayName.compareToIgnoreCase(displayNameOther);
    }
    
    /**
     * Acts only when there is at least one account, a refresh endpoint is set and the first
     * account has expired or is within a minute of expiring. Only OAuth 2 services are refreshed;
     * an OAuth 1 service falls through and nothing happens.
     */
    public void refreshAccessTokenIfNeeded(){
        if(!_accounts.isEmpty() && usesRefreshTokens() && hasAccessTokenExpired()){
            LOG.log(Level.INFO, "Attempting to refresh access token for some OAuthWebService");
            TransformMessage tm = new TransformMessage(TransformMessage.Severity.Warning, "Attempting to refresh access token for " + getDisplayName());
            TransformMessageWindow.getDefault().write(tm);
            // Only the first key in HashMap iteration order is refreshed. With several accounts,
            // which one that is remains unspecified.
            String key = _accounts.keySet().iterator().next();
            int timeout = OAuthTokenRefreshTimeout.getTimeout();
            // Builds a fresh model using the configured refresh timeout for both connect and read,
            // instead of reusing the sign-in service.
            OAuthService service = createModel(timeout, timeout).getService();
            if (service instanceof OAuth20Service) {
                try{
                    LOG.log(Level.INFO, "OAuthWebService is of type OAuth2");
                    OAuth20Service authService = (OAuth20Service) service;
                    // Taking the time before the request makes the computed expiry err early,
                    // never late.
                    long requestTime = getSystemTime();
                    RefreshData rd = _accounts.get(key);
                    OAuth2AccessToken refreshAccessToken = authService.refreshAccessToken(rd.refreshToken);
                    String token = refreshAccessToken.getAccessToken();
                    // expiresIn is in seconds. For example, a requestTime of 1,000,000 ms with
                    // expiresIn 3600 gives 1,000,000 + 3,600,000 = 4,600,000 ms.
                    Long expiryTime = requestTime + (refreshAccessToken.getExpiresIn() * 1000);
                    // Some servers return no new refresh token, so the previous one is kept.
                    String refreshToken = refreshAccessToken.getRefreshToken() != null ? refreshAccessToken.getRefreshToken() : rd.refreshToken;
                    String encodedAccessToken = encodeToken(token, "", expiryTime, refreshToken);
                    // The old key must go, because the new token encrypts to a different key. No
                    // "accountRemoved" event fires for the old key; only "accountAdded" fires for
                    // the new one.
                    _accounts.remove(key);
                    key = encodedAccessToken;
                    _accounts.put(key, new RefreshData(expiryTime, refreshToken));
                    firePropertyChange("accountAdded", null, encodedAccessToken);
                } catch (IOException | InterruptedException | ExecutionException | GeneralSecurityException | RuntimeException ex) {
                    tm = new TransformMessage(TransformMessage.Severity.Warning, "Failed to refresh access token. Signing out " + getDisplayName());
                    TransformMessageWindow.getDefault().write(tm);
                    LOG.log(Level.WARNING, "Failed to refresh access token for some OAuth2 WebService. Signing out");
                    // Any failure, including a RuntimeException, signs the account out; that
                    // removes it and fires "accountRemoved".
                    signOut(key);
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    private long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Refreshing is supported only when the authenticator names a non-empty refresh endpoint.
     */
    private boolean usesRefreshTokens() {
        return !StringUtilities.isNullOrEmpty(_authenticator.getRefreshTokenEndpoint());
    }

    /**
     * Inspects only the first entry and calls next() without checking, so the caller must make
     * sure the map is not empty.
     */
    private boolean hasAccessTokenExpired() {
        String key = _accounts.keySet().iterator().next();
        RefreshData rd = _accounts.get(key);
        Long time = rd.expireAtTime;
        // tokens expiring within the next minute count as expired
        long systemTime = getSystemTime() + 60000;
        // A null expiry never counts as expired. For example, an expiry of 100,000 with a current
        // time of 50,000 compares against 110,000 and counts as expired.
        return time != null ? time <= systemTime : false;
    }
    
    
    @Override
    public String toString() {
        return "OAuthWebService" + "{\n" + "   accessTokens=" + _accounts + ",\n"
                + "   service=" + _service + ",\n"
                + "   publicKey=" + _publicKey + ",\n"
                + "   icon=" + getIconName() + ",\n"
                + "   authenticator=" + _authenticator + "\n}";
    }
    
    
    /**
     * Immutable pair kept per account; expireAtTime is compared against System.currentTimeMillis
     * and may be null, and refreshToken may be null.
     */
    private static class RefreshData {

        public final Long expireAtTime;
        public final String refreshToken;

        public RefreshData(Long expireAtTime, String refreshToken) {
            this.expireAtTime = expireAtTime;
            this.refreshToken = refreshToken;
        }
    }
}
