/*
 * Sends find, lock and unlock requests to the cloud sync service at "/graphs/{id}" and
 * "/graphs/{id}/lock", each carrying the current access token string. A response body is parsed as
 * GraphMeta. The state then comes from whether a lock is present and whether its owner matches the
 * token's email, ignoring case, or else from the HTTP method used. A failed request surfaces as an
 * IOException whose cause chain is searched for a 404 or 403 status, which maps to a specific
 * state. Otherwise the result stays FAILED. JSON parse errors and missing token or body propagate
 * to the caller.
 */
package com.elnero.cloud.lock;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.serializers.json.GraphLock;
import com.dalnono.elnero.serializers.json.GraphMeta;
import com.dalnono.elnero.util.NormalException;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.keycloak.representations.AccessToken;

import static com.elnero.cloud.lock.CloudGraphQueryState.ERROR_LOCKPUT__GRAPH_EXISTS_BUT_USER_CANNOT_LOCK1;
import static com.elnero.cloud.lock.CloudGraphQueryState.ERROR__GRAPH_DOES_NOT_EXIST_YET;
import static com.elnero.cloud.lock.CloudGraphQueryState.FAILED;
import static com.elnero.cloud.lock.CloudGraphQueryState.FIND__GRAPH_EXISTS_BUT_NOT_LOCKED;
import static com.elnero.cloud.lock.CloudGraphQueryState.GRAPH_EXISTS_AND_USER_HAS_LOCK;
import static com.elnero.cloud.lock.CloudGraphQueryState.GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK;
import static com.elnero.cloud.lock.CloudGraphQueryState.LOCKDELETE__GRAPH_EXISTS_NO_LOCK_YET_OR_LOCK_REMOVE_SUCCESS;
import static com.elnero.cloud.lock.CloudGraphQueryState.LOCKPUT_GRAPH_EXISTS_BUT_USER_CANNOT_LOCK2;
import static com.dalnono.elnero.certificates.HttpAgent.HttpMethod.DELETE;
import static com.dalnono.elnero.certificates.HttpAgent.HttpMethod.GET;
import static com.dalnono.elnero.certificates.HttpAgent.HttpMethod.PUT;

public class CloudGraphQueryUtils {

    private static final Logger LOG = Logger.getLogger(CloudGraphQueryUtils.class.getName());

    /**
     * One mapper is shared by all calls; it is only used to read values.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public static CloudGraphQueryResult findGraph(CloudAuth cloudAuth, GraphID graphID) throws Exception {
        // The path is the graph ID's string form alone, giving "/graphs/{id}".
        return apiQueryFind(cloudAuth, graphID.toString(), GET);
    }

    public static CloudGraphQueryResult lock(CloudAuth cloudAuth, GraphID graphID) throws Exception {
        return apiQueryLock(cloudAuth, graphID + "/lock", PUT);
    }

    /**
     * Takes the session from CloudAuth.getDefault rather than a parameter. Only a response that
     * shows no lock counts as success. A missing graph, a response that still shows a lock, or
     * FAILED is logged and returns false.
     */
    public static boolean removeLock(GraphID graphID) throws Exception {
        CloudAuth cloudAuth = CloudAuth.getDefault();
        CloudGraphQueryResult result = apiQueryLock(cloudAuth, graphID + "/lock", DELETE);

        CloudGraphQueryState state = result.getQueryState();
        boolean success = false;
        if (CloudGraphQueryState.LOCKDELETE__GRAPH_EXISTS_NO_LOCK_YET_OR_LOCK_REMOVE_SUCCESS.equals(state)) {
            success = true;
        } else {
            LOG.log(Level.WARNING, state.getMsg() + " Graph ID: {0}", graphID);
        }
        return success;
    }

    private static CloudGraphQueryResult apiQueryFind(CloudAuth cloudAuth, String path, HttpAgent.HttpMethod method) throws Exception {
        CloudGraphQueryResult result = new CloudGraphQueryResult(FAILED);
        HttpAgent httpAgent = createHttpAgent(cloudAuth, cloudAuth.getCloudSyncUrl() + "/graphs/" + path);
        try {
            String graphMetaJson;
            switch (method) {
                case GET:
                    httpAgent.doGet();
                    graphMetaJson = httpAgent.getContentAsString();
                    checkReponse(graphMetaJson, cloudAuth, result, path, method);
                    break;
                default:
                    // Unreachable from findGraph, which always passes GET; the exception is not an
                    // IOException, so it reaches the caller.
                    throw new UnsupportedOperationException("Not supported yet.");
            }
        } catch (JsonMappingException ex) {
            throw ex;
        } catch (JsonProcessingException ex) {
            throw ex;
        } catch (IOException ex) {
            boolean errorFound = checkCloudGraphError(ex, CloudGraphQueryError.GRAPH_CONTROLLER_FIND_GRAPH_404);
            if (errorFound && GET.equals(method)) {
                result.setQueryResult(ERROR__GRAPH_DOES_NOT_EXIST_YET);
            } else {
                // Any other I/O failure only logs the response code, leaving the result FAILED.
                int responseCode = httpAgent.getResponseCode();
                LOG.log(Level.WARNING, "Response code is: {0} : path : {1}", new Object[]{responseCode, path});
            }
        }
        return result;
    }

    private static CloudGraphQueryResult apiQueryLock(CloudAuth cloudAuth, String path, HttpAgent.HttpMethod method) throws Exception {
        CloudGraphQueryResult result = new CloudGraphQueryResult(FAILED);
        HttpAgent httpAgent = createHttpAgent(cloudAuth, cloudAuth.getCloudSyncUrl() + "/graphs/" + path);
        try {
            String graphMetaJson;
            switch (method) {
                case PUT:
                    httpAgent.doPut();
                    break;
                case DELETE:
                    httpAgent.doDelete();
                    break;
                default:
                    throw new UnsupportedOperationException("Not supported yet.");
            }
            // PUT and DELETE responses are read and classified the same way, after the switch.
            graphMetaJson = httpAgent.getContentAsString();
            checkReponse(graphMetaJson, cloudAuth, result, path, method);
        } catch (JsonMappingException ex) {
            throw ex;
        } catch (JsonProcessingException ex) {
            throw ex;
        } catch (IOException ex) {
            // A 404 on either PUT or DELETE means the graph is missing or not accessible, so
            // removeLock on a deleted graph returns false.
            boolean errorFound = checkCloudGraphError(ex, CloudGraphQueryError.GRAPH_CONTROLLER_LOCK_GRAPH_404);
            if (errorFound && (PUT.equals(method) || DELETE.equals(method))) {
                result.setQueryResult(ERROR__GRAPH_DOES_NOT_EXIST_YET);
            } else {
                // A 403 counts as another user's lock only for PUT; a 403 on DELETE falls through
                // to logging and stays FAILED.
                errorFound = checkCloudGraphError(ex, CloudGraphQueryError.GRAPH_CONTROLLER_LOCK_GRAPH_403);
                if (errorFound && PUT.equals(method)) {
                    result.setQueryResult(ERROR_LOCKPUT__GRAPH_EXISTS_BUT_USER_CANNOT_LOCK1);
                } else {
                    int responseCode = httpAgent.getResponseCode();
                    LOG.log(Level.WARNING, "Response code is: {0} : path : {1}", new Object[]{responseCode, path});
                }
            }
        }
        return result;
    }

    /**
     * Throws IllegalStateException when the token, its email or the body is null. That exception
     * is not an IOException, so it escapes the callers' catches. With a lock present, an owner
     * that differs from the email only in letter case still counts as the user's own lock; any
     * other owner, or a null owner, means another user. Without a lock, the method decides the
     * state: GET means open but unlocked, PUT means the lock was refused, DELETE means the unlock
     * succeeded.
     */
    private static void checkReponse(String graphMetaJson, CloudAuth cloudAuth, CloudGraphQueryResult result, String path, HttpAgent.HttpMethod method) throws JsonProcessingException {
        LOG.log(Level.FINE, "Result: {0}", graphMetaJson);
        AccessToken accessToken = cloudAuth.getAccessToken();
        if (accessToken != null) {
            String email = accessToken.getEmail();
            if (email != null) {
                if (graphMetaJson != null) {
                    GraphMeta graphMeta = mapper.readValue(graphMetaJson, GraphMeta.class);
                    result.setGraphMeta(graphMeta);
                    GraphLock graphLock = graphMeta.getLock();
                    if (graphLock != null) {
                        if (graphLock.getOwner() != null && email.toLowerCase().equals(graphLock.getOwner().toLowerCase())) {
                            result.setQueryResult(GRAPH_EXISTS_AND_USER_HAS_LOCK);
                        } else {
                            result.setQueryResult(GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK);
                        }
                    } else if (GET.equals(method)) {
                        result.setQueryResult(FIND__GRAPH_EXISTS_BUT_NOT_LOCKED);
                    } else if (PUT.equals(method)) {
                        result.setQueryResult(LOCKPUT_GRAPH_EXISTS_BUT_USER_CANNOT_LOCK2);
                    } else if (DELETE.equals(method)) {
                        result.setQueryResult(LOCKDELETE__GRAPH_EXISTS_NO_LOCK_YET_OR_LOCK_REMOVE_SUCCESS);
                    }
                } else {
                    String msg = "GraphMeta is null.";
                    LOG.log(Level.WARNING, msg + ": {0}", path);
                    throw new IllegalStateException(msg);
                }
            } else {
                String msg = "Email not found in access token.";
                LOG.log(Level.WARNING, msg + ": {0}", path);
                throw new IllegalStateException(msg);
            }
        } else {
            String msg = "Access token is null.";
            LOG.log(Level.WARNING, msg + ": {0}", path);
            throw new IllegalStateException(msg);
        }
    }

    private static HttpAgent createHttpAgent(CloudAuth cloudAuth, String urlStr) throws Exception {
        // The token string is read once, when the agent is built; a token refreshed later is not
        // picked up by this agent.
        String accessToken = cloudAuth.getAccessTokenString();
        URL url = new URL(urlStr);
        HttpAgent httpAgent = new HttpAgent(url);
        httpAgent.setAccessToken(accessToken);
        return httpAgent;
    }

    // Searches up to 7 levels of causes for the expected HTTP status code in the message.
    private static boolean checkCloudGraphError(Exception ex, CloudGraphQueryError errorToFind) {
        boolean errorFound = false;
        try {
            // Only IOExceptions are searched, and the search starts at their cause, not at the
            // exception's own message. A match needs a cause message containing "Unexpected HTTP
            // response: " followed by the error's code.
            if (ex instanceof IOException) {
                Throwable throwable = ex.getCause();
                int count = 0;
                // The limit of 7 also ends the loop if a cause chain loops back on itself.
                while (throwable != null && count < 7) {
                    ++count;
                    String innerMessage = throwable.getMessage();
                    if (innerMessage != null && innerMessage.contains("Unexpected HTTP response: " + errorToFind.getCode())) {
                        errorFound = true;
                        LOG.log(Level.WARNING, errorToFind.getMsg() + ": {0}", innerMessage);
                        break;
                    }
                    throwable = throwable.getCause();
                }
            }
        } catch (Exception ex1) {
            NormalException.logStackTrace(ex1);
        }
        return errorFound;
    }
}
