/*
 * Sends the licensing requests to the server and turns the replies into license blobs, EULA
 * agreements or plain text. Each public call builds an entry map through createRequestEntries and
 * picks an access token, which is null whenever a license key is present. It then sends the map
 * through an exchange whose nonce check is off. Online activation verifies the signed blob it gets
 * back and compares the license's nonce with the Nonce entry of the map it sent. The offline path
 * has two steps: createLicenseRequest returns a Base64 request without sending it, and
 * parseOfflineLicense reads the signed answer with no nonce comparison. Most REST failures surface
 * as LicensingException, but the license-changed check logs the failure and returns false.
 */
package com.dalnono.elnero.licensing.rest;

import com.dalnono.elnero.crypto.SignedData;
import com.dalnono.elnero.licensing.ApiKeyProvider;
import com.dalnono.elnero.licensing.CommercialLicense;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.LicensingException;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.serialize.EulaAgreement;
import com.dalnono.elnero.licensing.serialize.EulaStub;
import com.dalnono.elnero.licensing.serialize.LicenseBlob;
import com.dalnono.elnero.licensing.serialize.LicenseBlobAndEula;
import com.dalnono.elnero.licensing.serialize.LicenseResponseStub;
import com.dalnono.elnero.rest.ElneroRestExchange;
import com.dalnono.elnero.rest.ElneroRestRequest;
import com.dalnono.elnero.rest.ElneroRestResponse;
import com.dalnono.elnero.rest.RestException;
import com.dalnono.elnero.rest.StandardRestEntries;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LicenseRestClient for all licensing REST requests.
 */
public class LicenseRestClient {

    private static final Logger LOGGER = Logger.getLogger(LicenseRestClient.class.getName());

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private LicenseRestClient() {}

    /**
     * Uses the API key from ApiKeyProvider, which may be absent and then is null. The true flag
     * passes the free-offline state of the current mode on to StandardRestEntries.
     */
    public static EulaAgreement acceptEula(String version) throws LicensingException, IOException, GeneralSecurityException {
        String apiKey = ApiKeyProvider.get().orElse(null);
        // LicenseKey is put as null here, so getAccessToken supplies the license manager's access
        // token.
        Map<String, String> entries = createRequestEntries(null, apiKey, null, null, true);
        entries.put(LicenseRequestConstants.EULA_VERSION, version);
        
        ElneroRestResponse response = sendRestRequest(ElneroUrl.getCurrent().getLicenseEula(), LicenseRequestConstants.EULA_REQUEST,
                entries, false);
        // The EULA is read from the reply text, and its acceptance state comes back as the server
        // reports it.
        return parseEulaResponse(response);
    }

    /**
     * Builds the same entries that online activation sends, but only encodes them. No access token
     * is attached, because the token argument is null.
     */
    public static String createLicenseRequest(String licenseKey) throws GeneralSecurityException {
        Map<String, String> entries = createLicenseEntries(licenseKey);
        ElneroRestRequest request = new ElneroRestRequest(LicenseRequestConstants.LICENSE_REQUEST, entries, null);
        return request.getRequestBase64();
    }

    public static LicenseBlobAndEula parseOfflineLicense(String offlineResponse)
            throws GeneralSecurityException, IOException, RestException {
        // No network call is made here: the given text is parsed as if it were the server's reply.
        ElneroRestResponse response = new ElneroRestResponse(offlineResponse, null, false);
        SignedDataAndEula signedDataAndEula = parseSignedResponse(response);
        // A null request nonce makes checkNonce skip its comparison.
        String nonce = null; //no nonce check for offline license response
        return createBlobAndEula(nonce, signedDataAndEula);
    }

    /**
     * Validate a license key and retrieve the corresponding license blob (online).
     * @param licenseKey The user's license key. Can be null.
     * @return a LicenseBlobAndEula containing the license blob and eula
     * @throws LicensingException
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static LicenseBlobAndEula activateLicense(String licenseKey)
            throws LicensingException, IOException, GeneralSecurityException {
        Map<String, String> entries = createLicenseEntries(licenseKey);
        SignedDataAndEula signedDataAndEula = sendActivation(entries);
        // The nonce is read from the very map that was sent. The returned license must carry the
        // same value, or verifyLicenseBlob throws IOException.
        String nonce = entries.get("Nonce");
        return createBlobAndEula(nonce, signedDataAndEula);
    }

    /**
     * The signed data is always present, because SignedDataAndEula rejects null. The EULA may be
     * missing and is then passed on as null.
     */
    private static LicenseBlobAndEula createBlobAndEula(String nonce, SignedDataAndEula signedDataAndEula)
            throws GeneralSecurityException, IOException {
        SignedData signedData = signedDataAndEula.getSignedData();
        EulaAgreement eula = signedDataAndEula.getEula().orElse(null);
        LicenseBlob blob = verifyLicenseBlob(nonce, signedData);
        return new LicenseBlobAndEula(blob, eula);
    }

    /**
     * readLicense(true) parses the blob before the nonce is compared. For example, a request nonce
     * "abc" against a license nonce "abd" throws "Response does not match request.", while a null
     * request nonce accepts any license nonce.
     */
    private static LicenseBlob verifyLicenseBlob(String requestNonce, SignedData response)
            throws IOException, GeneralSecurityException {
        LicenseBlob licenseBlob = new LicenseBlob(response.getBlob(), response.getSignature());
        CommercialLicense license = licenseBlob.readLicense(true);
        checkNonce(requestNonce, license.getNonce());
        return licenseBlob;
    }

    /**
     * Check if the license has changed.
     * @param licenseKey the current license key. Can be null.
     * @param hash the hash of the current license
     * @return true if the license changed
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static boolean checkLicenseChanged(String licenseKey, String hash)
            throws IOException, GeneralSecurityException {
        // A RestException is turned into false, so a failed check reads as "license unchanged".
        try {
            Map<String, String> entries = createRequestEntries(licenseKey, null, hash, null, false);
            String accessToken = getAccessToken(entries);
            ElneroRestExchange exchange = new ElneroRestExchange(new URL(ElneroUrl.getCurrent().getLicenseSame()),
                    LicenseRequestConstants.LICENSE_SAME_REQUEST, entries, accessToken);
            // Both nonce and status checks are off, so whatever message comes back is parsed.
            exchange.setCheckNonce(false);
            exchange.setCheckStatus(false);
            exchange.sendRequest();
            ElneroRestResponse response = exchange.getResponse();
            String message = response.getMessage();
            // parseBoolean gives true only for "true" in any letter case. Any other text, or null,
            // gives false.
            return Boolean.parseBoolean(message);
        } catch (RestException ex) {
            LOGGER.log(Level.WARNING, "Error while checking if license changed: {0}", ex.getMessage());
            return false;
        }
    }

    /**
     * Sends the version of the accepted EULA as DocumentVersion, together with the given API key,
     * and returns the raw reply text.
     */
    public static String persistEulaAcceptance(String apiKey, EulaAgreement eula)
            throws LicensingException, IOException, GeneralSecurityException {
        Map<String, String> entries = createRequestEntries(null, apiKey, null, null, true);
        entries.put(LicenseRequestConstants.DOCUMENT_VERSION, eula.getVersion());
        ElneroRestResponse response = sendRestRequest(ElneroUrl.getCurrent().getLicenseEulaPersist(), LicenseRequestConstants.LICENSE_AGREEMENT_PERSIST_REQUEST,
                entries, false);
        return response.getText();
    }

    /**
     * Fetch the text from the hub.
     * @param apiKey the current apiKey. Can be null.
     * @return the hub message
     * @throws LicensingException
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static String fetchHubResponse(String apiKey) throws LicensingException, IOException, GeneralSecurityException {
        Map<String, String> entries = createRequestEntries(null, apiKey, null, null, true);
        // The result is the plain blob of the reply, not its message or text.
        return sendPlainRequest(ElneroUrl.getCurrent().getLicenseHub(), LicenseRequestConstants.HUB_REQUEST, entries);
    }

    /**
     * The license key is set with no hash and no extra entries. The false flag means the
     * free-offline state is not passed on.
     */
    private static Map<String, String> createLicenseEntries(String licenseKey) {
        Map<String, String> entries = createRequestEntries(licenseKey, null, null, null, false);
        return entries;
    }

    /**
     * A RestException has already become LicensingException(ex, false) in sendRestRequest and is
     * rethrown unchanged here. Only parsing, I/O and security failures are wrapped with the true
     * flag.
     */
    private static SignedDataAndEula sendActivation(Map<String, String> entries) throws LicensingException {
        try {
            ElneroRestResponse response = sendRestRequest(ElneroUrl.getCurrent().getLicenseActivate(),
                    LicenseRequestConstants.LICENSE_REQUEST, entries, false);
            return parseSignedResponse(response);
        } catch (Exception ex) {
            if(ex instanceof LicensingException){
                throw (LicensingException) ex;
            }
            throw new LicensingException(ex, true);
        }
    }

    /**
     * The signed data and the EULA both come from the same reply. getSignedData(true) runs first.
     */
    private static SignedDataAndEula parseSignedResponse(ElneroRestResponse response) throws GeneralSecurityException, IOException {
        SignedData data = response.getSignedData(true);
        EulaAgreement eula = parseEulaResponse(response);
        return new SignedDataAndEula(data, eula);
    }

    /**
     * The reply text must have the license response root with an EULA element, which
     * LicenseResponseStub requires. Its text, version and accepted flag are passed to
     * EulaAgreement.fromEncoded.
     */
    private static EulaAgreement parseEulaResponse(ElneroRestResponse response) throws XmlSerializationException, IOException {
        XmlSerializer serializer = new XmlSerializer();
        LicenseResponseStub licenseResponse = serializer.read(LicenseResponseStub.class, response.getText());
        EulaStub eulaStub = licenseResponse.getEula();
        return EulaAgreement.fromEncoded(eulaStub.getText(), eulaStub.getVersion(), eulaStub.isAccepted());
    }

    private static String sendPlainRequest(String url, String root, Map<String, String> entries) throws LicensingException, IOException, GeneralSecurityException {
        ElneroRestResponse response = sendRestRequest(url, root, entries, false);
        return response.getBlobPlain();
    }

    /**
     * The nonce check is always off. The status check stays on unless skipStatusCheck is set, and
     * every caller here passes false. A malformed url fails in new URL as an IOException and is
     * not wrapped.
     */
    private static ElneroRestResponse sendRestRequest(String url, String root, Map<String, String> entries, boolean skipStatusCheck) throws LicensingException, IOException, GeneralSecurityException {
        try {
            String accessToken = getAccessToken(entries);

            ElneroRestExchange exchange = new ElneroRestExchange(new URL(url), root, entries, accessToken);
            exchange.setCheckNonce(false);
            exchange.setCheckStatus(!skipStatusCheck);
            exchange.sendRequest();
            return exchange.getResponse();
        } catch (RestException ex) {
            throw new LicensingException(ex, false);
        }
    }

    /**
     * Example: licenseKey "K", apiKey null and hash null give the standard entries plus
     * LicenseKey=K and Hash=null. addEntries are applied last, so they override keys of the same
     * name; every caller here passes null.
     */
    private static Map<String, String> createRequestEntries(String licenseKey, String apiKey, String hash, Map<String, String> addEntries, boolean machineIDsAppendRnd) {
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        // The free-offline flag reaches StandardRestEntries only when machineIDsAppendRnd is true;
        // otherwise false is passed.
        Map<String, String> entries = StandardRestEntries.get(apiKey, machineIDsAppendRnd ? licenseMode.isFreeOfflineMode() : false);
        entries.put(LicenseRequestConstants.LICENSE_KEY, licenseKey);
        entries.put(LicenseRequestConstants.HASH, hash);
        if (addEntries != null && !addEntries.isEmpty()) {
            entries.putAll(addEntries);
        }
        return entries;
    }

    private static String getAccessToken(Map<String, String> entries) {
        // Returns null when a license key is set, and otherwise the license manager's current
        // access token.
        return entries.get(LicenseRequestConstants.LICENSE_KEY) != null ? null : LicenseManager.getInstance().getAccessToken();
    }

    private static void checkNonce(String requestNonce, String responseNonce) throws IOException {
        // A null request nonce skips the check. A null response nonce against a non-null request
        // nonce fails it.
        if (requestNonce != null && !Objects.equals(responseNonce, requestNonce)) {
            throw new IOException("Response does not match request.");
        }
    }

    /**
     * Pairs the signed data, which is required and checked with Args.notNull, with an EULA that
     * may be null and is handed out as an Optional.
     */
    private static class SignedDataAndEula {

        private final SignedData signedData;
        private final EulaAgreement eula;

        public SignedDataAndEula(SignedData data, EulaAgreement eula) {
            Args.notNull(data, "data");
            this.signedData = data;
            this.eula = eula;
        }

        public SignedData getSignedData() {
            return signedData;
        }

        public Optional<EulaAgreement> getEula() {
            return Optional.ofNullable(eula);
        }

    }
}
