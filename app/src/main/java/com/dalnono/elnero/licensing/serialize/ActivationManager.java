/*
 * Holds the current activation in memory and keeps it in step with the activation file. The first
 * getInstance call runs load, which reads the file through ElneroIdFiles, checks its signature via
 * SignatureService and maps the inner JSON to JsonLicenseResponse with Jackson. setActivation
 * parses, logs and optionally records a new activation before writing it to disk. reset and
 * clearActivation drop the in-memory state and the file. describeActivation turns an activation
 * and the signed-in user's access token into the text used in logs and startup history.
 */
package com.dalnono.elnero.licensing.serialize;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.LicenseErrorDisplayer;
import com.dalnono.elnero.licensing.json.rest.SignatureService;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.util.StartupHistoryStore;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.keycloak.representations.AccessToken;
import org.openide.util.Exceptions;

/**
 * Singleton holding the current Elnero ID activation, kept both as the raw signed JSON and as its
 * parsed form. The two fields are always set or cleared together.
 */
public final class ActivationManager {
    
    /**
     * Created eagerly, but reading the file is left to getInstance.
     */
    private static final ActivationManager instance = new ActivationManager();
    private static final Logger logger = Logger.getLogger(ActivationManager.class.getName());
    /**
     * Shared by parseActivation for reading and by describeActivation for serializing plan
     * attributes.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    
    /**
     * reset sets this back to false, so the next getInstance call runs load again.
     */
    private boolean loaded = false;
    private String activationJson;
    private JsonLicenseResponse activation;
    
    
    private ActivationManager() {
    }
    
    /**
     * load runs whenever loaded is false, which covers the first call and the first call after
     * reset.
     */
    public static ActivationManager getInstance(){
        if(!instance.loaded)
            instance.load();
        return instance;
    }
    
    public void load(){
        // With no file present, both fields keep their current values, yet loaded still becomes
        // true.
        if(ElneroIdFiles.activationFileExists()){
            try {
                logger.log(Level.INFO, "Loading Elnero ID activation store from file");
                activationJson = ElneroIdFiles.readActivation();
                activation = parseActivation(activationJson);
            } catch (IOException | GeneralSecurityException ex) {
                // Read or signature errors are reported and swallowed, leaving no activation
                // instead of failing startup.
                Exceptions.printStackTrace(ex);
                activationJson = null;
                activation = null;
            }
        }
        
        loaded = true;
    }
    
    private JsonLicenseResponse parseActivation(String activationJson) throws IOException, GeneralSecurityException {
        // A null input yields no activation without calling the signature service.
        if(activationJson == null)
            return null;

        SignatureService signatureService = SignatureService.getInstance();
        // Parsing only starts on the content that comes back from signature verification, and
        // verification exceptions propagate to the caller.
        String jsonContent = ElneroIdFiles.verifySignedContent(signatureService, activationJson);
        return mapper.readValue(jsonContent, JsonLicenseResponse.class);
    }
    
    public void reset(){
        logger.log(Level.INFO, "Resetting activation");
        // This deletes the file before clearing fields, so the reload triggered by the next
        // getInstance finds no file and stays empty.
        ElneroIdFiles.deleteFile("ElneroID.activation");
        loaded = false;
        activationJson = null;
        activation = null;
    }
    
    /**
     * The message is shown only when a license file existed and msg is non-null, and loaded is
     * left unchanged.
     */
    public void clearActivation(String msg) {
        logger.log(Level.INFO, "Clearing Elnero ID License. Message: {0}", msg);
        activationJson = null;
        activation = null;
        File file = ElneroIdFiles.getLicenseFile("ElneroID.activation");
        if (file != null && file.exists()) {
            file.delete();
            if (msg != null) {
                // The dialog is posted to the Swing event thread because callers may run on other
                // threads.
                SwingUtilities.invokeLater(() -> {
                    LicenseErrorDisplayer.getDefault().show(msg);
                });
            }
        }
    }
    
    public String getActivationJson(){
        return activationJson;
    }
    
    public void setActivation(String activationJson, CloudAuth cloudAuth, boolean recordActivation) throws IOException, GeneralSecurityException{
        logger.log(Level.INFO, "Setting new activation info");
        this.activationJson = activationJson;
        activation = parseActivation(activationJson);
        
        // The same text goes to the log and, if requested, to startup history as an ACTIVATE
        // event.
        String logMessage = describeActivation(activation, cloudAuth);
        logger.log(Level.INFO, logMessage);
        if (recordActivation) {
            StartupHistoryStore.getDefault().recordElneroIdEvent("ACTIVATE", true,
                    logMessage);
        }

        // The file is written last, so a parse exception earlier leaves the stored file as it was.
        ElneroIdFiles.writeActivation(activationJson);
    }
    
    public Optional<JsonLicenseResponse> getActivation(){
        return Optional.ofNullable(activation);
    }
    
    /**
     * Returns null for a null activation.
     */
    public static String describeActivation(JsonLicenseResponse activation, CloudAuth cloudAuth) {
        if (activation == null)
            return null;
        
        String orgID = null, sub = null;
        if (cloudAuth != null) {
            AccessToken accessToken = cloudAuth.getAccessToken();
            if (accessToken != null) {
                sub = accessToken.getSubject();
                // The token's organization claim is consulted only when the activation has no
                // organization id; for example, a claim of organization {id: 42} gives Org: 42.
                if (activation.getOrganization() == null || activation.getOrganization().getId() == null) {
                    // Org ID not provided in activation, so fall back to the
                    // organization claim in the access token
                    Map otherClaims = accessToken.getOtherClaims();
                    if (otherClaims instanceof HashMap) {
                        HashMap map = (HashMap) otherClaims.get("organization");
                        // A missing organization claim is null, fails this check and leaves orgID
                        // null.
                        if (map instanceof HashMap) {
                            orgID = ((HashMap)map).get("id") == null ? null : ((HashMap)map).get("id").toString();
                        }
                    }
                }
            }
        }
        
        try {
            // The current wall-clock time in milliseconds is included so entries can be ordered
            // against the validity window.
            String logMessage = "Activation Id: " + activation.getActivationId() + "; Org: " + orgID + "; Sub: " + sub
                    + "; System UNIX time: " + System.currentTimeMillis() + "; Valid From: " + activation.getValidFrom() + "; Valid To: " + activation.getValidTo()
                    + "; Product Plan: " + activation.getProductPlan().getTextId() + ", " + activation.getProductPlan().getPricingPlan() 
                    + "; Beta: " + activation.isInBeta() + "; Cloud graphs allowed: " + activation.isAllowCloudGraphs()
                    + "; Desktop Attributes: " + mapper.writeValueAsString(activation.getProductPlan().getAttributes());
            return logMessage;
        } catch (JsonProcessingException ex) {
            // Only a failure to serialize the plan attributes reaches here, and it returns this
            // fixed text instead of null.
            return "JsonProcessingException";
        }
    }
}
