/*
 * Builds JSON requests that carry a fresh UUID and the client public key, signs them through
 * SignatureService, and posts them with the cloud access token. The server's signed reply is
 * checked through ElneroIdFiles.verifySignedContent and parsed, and the raw reply is then stored
 * through ActivationManager. Offline activation is split in two: one method returns the signed
 * request, and the other takes the reply the user brings back. getResponseBody turns non-2xx
 * statuses into ActivationException. The online methods sort caught failures into communication
 * problems or others, using exception messages and NetworkUtils, and record every one with the
 * current auth state.
 */
package com.dalnono.elnero.licensing.json.rest;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.licensing.ActivationException;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseActivateRequest;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseErrorResponse;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseSameRequest;
import com.dalnono.elnero.licensing.mode.AuthGracePeriod;
import com.dalnono.elnero.licensing.serialize.ElneroIdFiles;
import com.dalnono.elnero.licensing.serialize.ActivationManager;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StartupHistoryStore;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.http.NetworkUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.openide.util.Exceptions;

/**
 * Signed requests to the license server for Elnero ID activation, online and offline, with
 * failures recorded in the startup history.
 */
public class JsonLicenseRestRequests {

    private static final Logger LOG = Logger.getLogger(JsonLicenseRestRequests.class.getName());
    /**
     * 15 seconds, applied to both the connect timeout and the read timeout in createHttpAgent.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;
    /** Max number of characters of an error response body to record in the startup history. */
    private static final int MAX_STORED_BODY_LENGTH = 500;
    /**
     * One shared mapper serializes every request and parses every response and error body.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Builds and signs the same activation request that the online path sends, but returns it
     * instead of posting it. Nothing is stored here.
     */
    public static String getElneroIDOfflineActivateBlob() throws ActivationException {
        try {
            LOG.log(Level.INFO, "Creating offline activation blob for Elnero ID");

            SignatureService signatureService = SignatureService.getInstance();
            String activateContent = createActivateContent(signatureService);
            // The result is the JSON text, then ".", then the Base64 signature.
            return signatureService.signMessage(activateContent);

        } catch (IOException | GeneralSecurityException ex) {
            Exceptions.printStackTrace(ex);
            throw new ActivationException("Offline activation request could not be created", ex, true);
        }
    }

    /**
     * Takes the reply produced for an offline request. It is checked through
     * ElneroIdFiles.verifySignedContent, and only the JSON that call returns is parsed.
     */
    public static JsonLicenseResponse activateElneroIDOffline(String elneroIdOfflineResponse) throws ActivationException {
        try {
            LOG.log(Level.INFO, "Activating offline with Elnero ID");

            SignatureService signatureService = SignatureService.getInstance();
            String jsonContent = ElneroIdFiles.verifySignedContent(signatureService, elneroIdOfflineResponse);
            JsonLicenseResponse licenseResponse = mapper.readValue(jsonContent, JsonLicenseResponse.class);

            // The raw signed reply is stored, not the parsed JSON. No CloudAuth is passed and the
            // last flag is false, unlike the online activate path.
            ActivationManager.getInstance().setActivation(elneroIdOfflineResponse,null,false);

            return licenseResponse;

        } catch (IOException | GeneralSecurityException ex) {
            Exceptions.printStackTrace(ex);
            throw new ActivationException("Elnero could not be activated", ex, false);
        }
    }

    /**
     * The steps run in a fixed order: sign, POST, status check through getResponseBody without
     * retry, verify, parse, then store. Any failure before setActivation throws, so an unverified
     * or unparseable reply is never stored.
     */
    public static JsonLicenseResponse activateWithElneroID() throws ActivationException {
        try {
            LOG.log(Level.INFO, "Sending /activate request");

            SignatureService signatureService = SignatureService.getInstance();
            String activateContent = createActivateContent(signatureService);
            String signedContent = signatureService.signMessage(activateContent);

            CloudAuth cloudAuth = CloudAuth.getDefault();
            HttpAgent httpAgent = createHttpAgent(cloudAuth, ElneroUrl.getCurrent().getLicenseElneroIdActivate());

            // Sent as text/plain because the body is the "json.signature" string, not bare JSON.
            httpAgent.doPost("text/plain", signedContent);
            String elneroIdActivateResponse = getResponseBody(httpAgent, false, "ACTIVATE", null);
            String jsonContent = ElneroIdFiles.verifySignedContent(signatureService, elneroIdActivateResponse);
            JsonLicenseResponse licenseResponse = mapper.readValue(jsonContent, JsonLicenseResponse.class);

            ActivationManager.getInstance().setActivation(elneroIdActivateResponse, cloudAuth, true);
            // The grace period is cleared only after setActivation returns. Any earlier failure
            // leaves it untouched.
            AuthGracePeriod.clearGracePeriod();
            
            return licenseResponse;

        } catch (IOException | GeneralSecurityException ex) {
            // Built before the failure is classified, so every record carries the exception type,
            // its message and the auth state.
            String failureInfo = ex.getClass().getName() + " - " + ex.getMessage() + "; " + authInfo();
            // An HTML body in place of JSON shows up as a Jackson parse error at '<'. It is
            // recorded and thrown as a communication failure.
            if(ex instanceof JsonParseException && ex.getMessage() != null && ex.getMessage().contains("Unexpected character ('<'")) {
                recordFailure("ACTIVATE", true, failureInfo);
                NormalException.logStackTrace(ex);
                throw new ActivationException("Elnero could not be activated", null, ex,false, true);
            }

            // Only the direct cause's message is inspected, for a proxy tunnel refusal or a PKIX
            // path failure during the TLS handshake.
            Throwable cause = ex.getCause();
            String msg = cause == null ? null : cause.getMessage();
            boolean validCommsIssue = !StringUtilities.isNullOrEmpty(msg) && msg.contains("Unable to tunnel through proxy. Proxy returns");
            validCommsIssue = validCommsIssue || cause instanceof SSLHandshakeException && !StringUtilities.isNullOrEmpty(msg) && msg.contains("PKIX path building failed");
            // The activate path checks fewer cause patterns than isSameWithElneroID and passes
            // false to isTransportFailure.
            if(validCommsIssue || NetworkUtils.isTransportFailure(ex, false)) {
                recordFailure("ACTIVATE", true, failureInfo);
                NormalException.logStackTrace(ex);
                throw new ActivationException("Elnero could not be activated", null, ex,false, true);
            }

            // Anything else is recorded as an ordinary failure and reported through
            // Exceptions.printStackTrace, with the original exception attached as cause.
            recordFailure("ACTIVATE", false, failureInfo);
            Exceptions.printStackTrace(ex);
            throw new ActivationException("Elnero could not be activated", ex, false);
        }
    }

    /**
     * Uses the same pipeline as activation, but getResponseBody is told the call may be retried,
     * and activationId is added to every failure record. The reply is stored with the last flag
     * false.
     */
    public static JsonLicenseResponse isSameWithElneroID(String activationId) throws ActivationException {
        try {
            LOG.log(Level.INFO, "Sending /same request with activationId: {0}", new Object[]{activationId});

            SignatureService signatureService = SignatureService.getInstance();
            String isSameContent = createIsSameContent(signatureService, activationId);
            String signedContent = signatureService.signMessage(isSameContent);

            CloudAuth cloudAuth = CloudAuth.getDefault();
            HttpAgent httpAgent = createHttpAgent(cloudAuth, ElneroUrl.getCurrent().getLicenseElneroIdSame());

            httpAgent.doPost("text/plain", signedContent);
            String elneroIdIsSameResponse = getResponseBody(httpAgent, true, "SAME_CHECK",
                "activationId=" + activationId);
            String jsonContent = ElneroIdFiles.verifySignedContent(signatureService, elneroIdIsSameResponse);
            JsonLicenseResponse licenseResponse = mapper.readValue(jsonContent, JsonLicenseResponse.class);

            ActivationManager.getInstance().setActivation(elneroIdIsSameResponse, cloudAuth, false);
            AuthGracePeriod.clearGracePeriod();

            return licenseResponse;

        } catch (IOException | GeneralSecurityException ex) {
            // Including activationId lets a failed check be tied to one activation.
            String failureInfo = ex.getClass().getName() + " - " + ex.getMessage()
                + "; activationId=" + activationId + "; " + authInfo();
            if (ex instanceof JsonParseException && ex.getMessage() != null
                    && ex.getMessage().contains("Unexpected character ('<'")) {
                // An HTML response instead of JSON is treated as a communication error.
                recordFailure("SAME_CHECK", true, failureInfo);
                NormalException.logStackTrace(ex);
                throw new ActivationException("Activation could not be verified", null, ex, true, true);
            }

            // Besides the two checks shared with activation, three more patterns below count as
            // communication failures. Each needs a non-empty cause message and a matching cause
            // type.
            Throwable cause = ex.getCause();
            String msg = cause == null ? null : cause.getMessage();
            boolean validCommsIssue = !StringUtilities.isNullOrEmpty(msg) && msg.contains("Unable to tunnel through proxy. Proxy returns");
            validCommsIssue = validCommsIssue || cause instanceof SSLHandshakeException && !StringUtilities.isNullOrEmpty(msg) && msg.contains("PKIX path building failed");
            // A handshake was aborted by the remote host.
            validCommsIssue = validCommsIssue || cause instanceof SSLHandshakeException && !StringUtilities.isNullOrEmpty(msg) && msg.contains("Remote host terminated the handshake");
            // SSLException is the broader type, so this also matches SSLHandshakeException causes
            // whose message contains "Connection reset".
            validCommsIssue = validCommsIssue || cause instanceof SSLException && !StringUtilities.isNullOrEmpty(msg) && msg.contains("Connection reset");
            // The response stream was closed before the body could be read
            // ('java.io.IOException: stream is closed').
            validCommsIssue = validCommsIssue || cause instanceof IOException && !StringUtilities.isNullOrEmpty(msg) && msg.contains("stream is closed");
            // isTransportFailure receives true here, but false in the activate path.
            if (validCommsIssue || NetworkUtils.isTransportFailure(ex, true)) {
                // Transport-level failures are also treated as communication errors.
                recordFailure("SAME_CHECK", true, failureInfo);
                NormalException.logStackTrace(ex);
                throw new ActivationException("Activation could not be verified", null, ex, true, true);
            }

            // Any other failure is not a communication error.
            recordFailure("SAME_CHECK", false, failureInfo);
            Exceptions.printStackTrace(ex);
            throw new ActivationException("Activation could not be verified", ex, true);
        }
    }

    /**
     * The request holds the client type "DESKTOP", a new random UUID for each call and the client
     * public key. Because of the UUID, two requests never serialize the same.
     */
    private static String createActivateContent(SignatureService signatureService) throws JsonProcessingException {
        JsonLicenseActivateRequest jsonLicenseActivateRequest = new JsonLicenseActivateRequest(
            "DESKTOP",
            UUID.randomUUID().toString(),
            signatureService.getPublicKeyAsString());

        return mapper.writeValueAsString(jsonLicenseActivateRequest);
    }

    /**
     * Same shape as the activate request, but the first field is the activation id instead of the
     * client type.
     */
    private static String createIsSameContent(SignatureService signatureService, String activationId) throws JsonProcessingException {
        JsonLicenseSameRequest jsonLicenseSameRequest = new JsonLicenseSameRequest(activationId,
            UUID.randomUUID().toString(),
            signatureService.getPublicKeyAsString());

        return mapper.writeValueAsString(jsonLicenseSameRequest);
    }

    /**
     * A malformed URL string fails here, before anything is sent.
     */
    private static HttpAgent createHttpAgent(CloudAuth cloudAuth, String urlStr) throws MalformedURLException {
        String accessToken = cloudAuth.getAccessTokenString();
        URL url = new URL(urlStr);

        HttpAgent httpAgent = new HttpAgent(url);
        httpAgent.setConnectTimeout(TIMEOUT_MILLIS);
        httpAgent.setReadTimeout(TIMEOUT_MILLIS);
        httpAgent.setAccessToken(accessToken);
        return httpAgent;
    }

    /**
     * Returns the body for 2xx codes. Any other code is recorded and turned into an
     * ActivationException. canRetryIfError is passed to the exception, and it also decides whether
     * a missing body with code -1 or Integer.MAX_VALUE counts as a communication error. context is
     * only added to the failure record.
     */
    private static String getResponseBody(HttpAgent httpAgent, boolean canRetryIfError,
        String eventType, String context) throws IOException, ActivationException {

        int responseCode = httpAgent.getResponseCode();
        if (responseCode < 200 || responseCode >= 300) {
            // Default message. It survives only for 400, because every other case of the switch
            // overwrites it.
            String message = "License not same as on server";
            String displayMessage = null;
            boolean isCommsError = false;
            boolean isAuthError = false;

            String errorAsString = null;
            try {
                errorAsString = httpAgent.getErrorAsString();
            } catch (NullPointerException ex) {
                // No error body could be read; a missing response (-1 or
                // Integer.MAX_VALUE) counts as a communication error
                if (canRetryIfError) {
                    if (responseCode == Integer.MAX_VALUE) {
                        isCommsError = true;
                    } else if (responseCode == -1) {
                        isCommsError = true;
                    }
                }
            }

            // errorAsString may still be null here and is then logged as "null".
            LOG.log(Level.WARNING, "Http request failed. Error code: {0}\nError body: {1}", new Object[]{responseCode, errorAsString});

            if(errorAsString != null) {
                try {
                    // A parsed error body contributes only its display message. The status code
                    // still decides the message and the flags.
                    JsonLicenseErrorResponse errorResponse = mapper.readValue(errorAsString, JsonLicenseErrorResponse.class);
                    displayMessage = errorResponse.getDisplayMessage();
                } catch (JsonProcessingException | NullPointerException ex) {
                    if(ex instanceof JsonParseException && ex.getMessage() != null && ex.getMessage().contains("Unexpected character ('<'")) {
                        NormalException.logStackTrace(ex);
                        // JsonParseException is a subclass of JsonProcessingException,
                        // so this must be checked first.
                        isCommsError = true;
                    } else {
                        // Other parse failures leave displayMessage null and leave the flags
                        // unchanged.
                        LOG.log(Level.SEVERE, "Error parsing", ex);
                    }
                }
            }

            // Example: a 412 reply with a JSON body gives "Maximum number of activations reached.
            // Error code: 412", the server's displayMessage, and both flags false. Only 401 sets
            // isAuthError, and 503 forces isCommsError.
            switch (responseCode) {
                case 400: // Bad Request
                    break;
                case 401: // Unauthorized
                    message = "Not authorized";
                    isAuthError = true;
                    break;
                case 403: // Forbidden
                    message = "No valid desktop entitlement";
                    break;
                case 409: // Conflict
                    message = "Activation needed for changed Elnero Plan";
                    break;
                case 412: // Precondition Failed
                    message = "Maximum number of activations reached";
                    break;
                case 422: // Unprocessable Entity
                    message = "Activation not found on server";
                    break;
                case 503: // Service Unavailable
                    message = "Service Temporarily Unavailable";
                    isCommsError = true;
                    break;
                default:
                    // Example: a 500 reply yields "Http request failed. Error code: 500".
                    message = "Http request failed";
            }
            message += ". Error code: " + responseCode;

            // Record non-2xx outcomes in the startup history.
            recordHttpFailure(eventType, isCommsError, context, message, displayMessage, errorAsString);

            // isCommsError comes from a missing body, an HTML body or a 503. isAuthError comes
            // only from a 401.
            throw new ActivationException(message, displayMessage, canRetryIfError, isCommsError, isAuthError);
        }

        // Reached only for codes 200 to 299.
        return httpAgent.getContentAsString();
    }

    /**
     * Records a non-2xx HTTP outcome in the startup history, including the
     * response body.
     */
    private static void recordHttpFailure(String eventType, boolean commsIssue, String context,
            String message, String displayMessage, String errorAsString) {

        // Example: message "Not authorized. Error code: 401", displayMessage "Sign in" and context
        // "activationId=a1" give "Not authorized. Error code: 401; displayMessage: Sign in;
        // activationId=a1; " followed by the auth info. Null or empty parts are skipped, and the
        // auth info is always appended.
        StringBuilder sb = new StringBuilder(message);
        if (!StringUtilities.isNullOrEmpty(displayMessage)) {
            sb.append("; displayMessage: ").append(displayMessage);
        }
        if (!StringUtilities.isNullOrEmpty(errorAsString)) {
            sb.append("; body: ").append(truncate(errorAsString));
        }
        if (!StringUtilities.isNullOrEmpty(context)) {
            sb.append("; ").append(context);
        }
        sb.append("; ").append(authInfo());
        recordFailure(eventType, commsIssue, sb.toString());
    }

    private static void recordFailure(String eventType, boolean commsIssue, String message) {
        // Communication failures are stored under the event type mapped by
        // StartupHistoryStore.commsEvent, and all others under the plain type. The false flag is
        // the same for every record written here.
        StartupHistoryStore.getDefault().recordElneroIdEvent(
            commsIssue ? StartupHistoryStore.commsEvent(eventType) : eventType, false, message);
    }

    /**
     * Example: a 1200-character body keeps its first 500 characters plus "...(truncated)", while a
     * body of 500 characters or fewer is returned unchanged. Callers pass only non-empty bodies.
     */
    private static String truncate(String body) {
        if (body.length() <= MAX_STORED_BODY_LENGTH) {
            return body;
        }
        return body.substring(0, MAX_STORED_BODY_LENGTH) + "...(truncated)";
    }

    /**
     * Best effort description of the current authentication state for
     * failure records.
     */
    private static String authInfo() {
        try {
            // Any exception from CloudAuth is turned into text naming its class, so this method
            // does not throw while a failure record is built. An empty problem message reads as
            // "no access token".
            String msg = CloudAuth.getDefault().getProblemMessage(true);
            return StringUtilities.isNullOrEmpty(msg) ? "no access token" : msg;
        } catch (Exception ex) {
            return "no token info (" + ex.getClass().getName() + ")";
        }
    }
}
