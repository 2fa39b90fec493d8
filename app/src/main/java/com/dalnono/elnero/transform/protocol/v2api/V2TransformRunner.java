/*
 * Runs a transform over the v2 protocol and turns its reply into a run result. Subclasses supply
 * runTransform, which yields a message wrapper. doRunTransform sorts that wrapper into a
 * cancellation, an error reply or a normal reply, and translateResponse turns a normal reply into
 * entities and messages. Each translated reply also rebuilds the transform's v2 matching rule from
 * the returned entity descriptors, while holding a lock on the shared transform descriptor.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.api.InvalidKeyException;
import com.dalnono.elnero.transform.protocol.v2api.api.KeyLimitReachedException;
import com.dalnono.elnero.transform.protocol.v2api.api.KeyRequiredException;
import com.dalnono.elnero.transform.protocol.v2api.messaging.AdditionalInfoButton;
import com.dalnono.elnero.transform.protocol.v2api.messaging.CanceledMessage;
import com.dalnono.elnero.transform.protocol.v2api.messaging.EntityDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ExceptionResponse;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformResponse;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformResponseNonBody;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class V2TransformRunner extends TransformRunnerV2 {
    /**
     * Shared transform descriptor; its matching rule is replaced or updated after each reply, and
     * the descriptor itself is the lock for that.
     */
    private final TransformDescriptor _transform;
    
    public V2TransformRunner(GraphID graphID, TransformDescriptor transform, EntityFactory factory, EntityRegistry registry) {
        super(graphID, factory, registry);
        _transform = transform;
    }
    
    /**
     * A null return means nothing came back, which doRunTransform reports as an exception.
     */
    protected abstract ElneroMessageWrapper runTransform(ElneroEntity input) throws TransformRunException, IOException;
    
    public TransformDescriptor getTransform(){
        return _transform;
    }    

    @Override
    protected TransformRunnerV2.RunResultV2 doRunTransform(ElneroEntity input) throws Exception {
        ElneroMessageWrapper wrapper = runTransform(input);
        if (wrapper != null) {
            // A cancellation is not an error: the result carries only the input and the cancel
            // text as a warning, with no entities and no change to the matching rule.
            if (wrapper instanceof CanceledMessage) {
                CanceledMessage msg = (CanceledMessage) wrapper;
                TransformRunnerV2.RunResultV2 runResult = new TransformRunnerV2.RunResultV2(input);
                TransformMessage transformMsg = new TransformMessage(msg.getMessage());
                transformMsg.setSeverity(TransformMessage.Severity.Warning);
                runResult.getMessages().add(transformMsg);
                return runResult;
            } else {
                TransformResponse response = wrapper.getTransformResponse();
                // graph has been closed
                if (!GraphStoreRegistry.getDefault().isExistingAndOpen(getGraphID())) {
                    // Once the graph is gone the reply is dropped, before any error reply is
                    // checked, and a result holding only the input is returned.
                    return new TransformRunnerV2.RunResultV2(input);
                }
                if (response == null) {
                    ExceptionResponse exception = wrapper.getExceptionResponse();
                    if (exception == null) {
                        throw new TransformRunException("NULL response received");
                    } else {
                        ArrayList<ExceptionResponse.ElneroException> exceptions = exception.getExceptions();
                        // Only the first listed exception decides what is thrown; its code selects
                        // one of the key-specific exceptions, and any other code becomes a generic
                        // run failure.
                        ExceptionResponse.ElneroException firstException = exceptions.isEmpty() ? null : exceptions.get(0);
                        if (firstException!=null) {
                            if (firstException.getCode() == ExceptionResponse.INVALID_KEY) {
                                throw new InvalidKeyException(firstException.getMessage());
                            } else if (firstException.getCode() == ExceptionResponse.KEY_LIMIT_REACHED) {
                                throw new KeyLimitReachedException(firstException.getMessage());
                            } else if (firstException.getCode() == ExceptionResponse.KEY_REQUIRED) {
                                throw new KeyRequiredException(firstException.getMessage());
                            } else {
                                throw new TransformRunException(firstException.getMessage());
                            }
                        } else {
                            throw new TransformRunException("Empty exception response received");
                        }
                    }
                }
                Collection<TransformResponse.Notification> messages = response.getMessages();
                TransformResponseNonBody responseBody = wrapper.getTransformResponseNonBody();
                if (responseBody == null) {
                    // A missing non-body part is treated as a plain 200 reply.
                    responseBody = new TransformResponseNonBody(HttpURLConnection.HTTP_OK);
                }
                int statusCode = responseBody.getStatusCode();
                // Status codes from 201 through 299 pass the code and the reply's buttons to the
                // notification translator; any other status, including the default 200, passes
                // code 0 and no buttons. For example, 202 keeps its buttons, while 200 or 404
                // drops them.
                if (messages != null && messages.size() >= 0 && statusCode >= HttpURLConnection.HTTP_CREATED && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    return translateResponse(input, response, getFactory(), getRegistry(), statusCode,
                            response.getAdditionalInfo().orElse(new TransformResponse.AdditionalInfo()).getButtons());
                } else {
                    return translateResponse(input, response, getFactory(), getRegistry(), 0, Collections.emptyList());
                }
            }
        } else {
            throw new TransformRunException("No response received");
        }
    }
    
    /**
     * Builds the result from the reply: entity descriptors become entities, notifications become
     * messages, and the matching rule is updated from the same descriptors.
     */
    protected RunResultV2 translateResponse(ElneroEntity input, TransformResponse response, EntityFactory factory, EntityRegistry registry, int code, Collection<AdditionalInfoButton> buttons) throws TypeInstantiationException {
        Collection<EntityDescriptor> entities = response.getEntities();
        TransformRunnerV2.RunResultV2 result = new TransformRunnerV2.RunResultV2(input);
        NotificationTranslator nt = new NotificationTranslator();
        result.getEntities().addAll(EntityTranslator.instance().toEntities(entities, factory, registry));
        result.getMessages().addAll(nt.translate(response.getMessages(), code, buttons));
        // Runs after translation, so if creating entities throws, the matching rule is left as it
        // was.
        updateMatchingRule(entities);
        return result;
    }
    
    private void updateMatchingRule(Collection<EntityDescriptor> entities) {
        // Locking the shared descriptor keeps concurrent runs of the same transform from replacing
        // or rewriting its rule at the same time.
        synchronized (_transform) {
            MatchingRuleDescriptor matchingRule = _transform.getMatchingRule();
            V2MatchingRuleDescriptor rule;
            if (matchingRule instanceof V2MatchingRuleDescriptor) {
                rule = (V2MatchingRuleDescriptor) matchingRule;
            } else {
                // A rule of any other kind is replaced by a fresh v2 rule, which is stored on the
                // transform before it is filled.
                rule = new V2MatchingRuleDescriptor();
                _transform.setMatchingRule(rule);
            }
            if(entities!=null) {
                Set<String> types = entities.stream().map(EntityDescriptor::getTypeName).collect(Collectors.toSet());
                // The types in this reply are reset before update writes their strict properties;
                // the names are still v2 here, and reset maps them to v3.
                rule.reset(types);
            }
            rule.update(entities, getRegistry());
        }
    }
}
