/*
 * Runs one request/response round trip. The request is turned into encrypted XML text and posted
 * as text/xml through HttpAgent with the request's access token. The reply is wrapped in an
 * ElneroRestResponse that checks status and nonce. Setters take effect only if called before
 * sendRequest, and the response getters depend on sendRequest having completed.
 */
package com.dalnono.elnero.rest;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.crypto.SignedData;
import com.dalnono.elnero.util.Args;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.logging.Logger;

public class ElneroRestExchange {
    private static final Logger LOG = Logger.getLogger(ElneroRestRequest.class.getName());
    
    private final URL url;
    private final ElneroRestRequest request;
    private boolean checkNonce;
    private boolean checkStatus;
    private int timeoutMillis;
    
    private ElneroRestResponse response;

    public ElneroRestExchange(URL url, String xmlRoot, Map<String, String> entries, String accessToken) {
        this(url, new ElneroRestRequest(xmlRoot, entries, accessToken));
    }

    public ElneroRestExchange(URL url, ElneroRestRequest request) {
        // Both checks default to on and the timeout to 15000 ms; the setters can change them
        // before sending.
        checkNonce = true;
        checkStatus = true;
        timeoutMillis = 15000;
        
        Args.notNull(url, "url");
        Args.notNull(request, "request");
        
        this.url = url;
        this.request = request;
    }

    public void setCheckNonce(boolean checkNonce) {
        this.checkNonce = checkNonce;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The response field is assigned only after the ElneroRestResponse constructor succeeds. If
     * posting fails, or the reply has a non-OK status or a mismatched nonce, the previous
     * response, if any, stays in place.
     */
    public void sendRequest() throws GeneralSecurityException, IOException, RestException {
        String requestText = request.getRequestText();
        LOG.fine(() -> "Request:\n" + requestText);
        
        String responseText = postString(requestText);
        LOG.fine(() -> "Response:\n" + responseText);
        
        // The expected nonce is the request's Nonce entry. If the entries have no Nonce, get
        // yields null and no nonce comparison happens even with checking on.
        String nonce = checkNonce ? request.getEntries().get(ElneroRestElements.NONCE) : null;
        response = new ElneroRestResponse(responseText, nonce, checkStatus);
    }
    
    public ElneroRestResponse getResponse() {
        return response;
    }
    
    /**
     * Throws NullPointerException if called before a successful sendRequest, because response is
     * still null.
     */
    public SignedData getSignedData(boolean checkSignature) throws Exception {
        return response.getSignedData(checkSignature);
    }

    private String postString(String msg) throws IOException {
        HttpAgent agent = new HttpAgent(url);
        // The same value bounds both connecting and reading, so a request can wait up to twice the
        // timeout in total.
        agent.setConnectTimeout(timeoutMillis);
        agent.setReadTimeout(timeoutMillis);
        agent.setAccessToken(request.getAccessToken());
        return agent.doPostString("text/xml", msg);
    }
}
