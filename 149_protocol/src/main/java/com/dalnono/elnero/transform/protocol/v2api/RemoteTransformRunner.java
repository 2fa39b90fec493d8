/*
 * Runs a v2 transform for one entity through a Proxy. It translates the entity into a
 * TransformRequest carrying the run's soft and hard limits and parameters. It then calls the proxy
 * with the transform name, input key, an optional derived type name and a timeout, and returns the
 * response wrapper. processor supplies the shared RequestProcessor to the base TransformRunner.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.transform.protocol.v2api.api.TransformInput;
import com.dalnono.elnero.transform.protocol.v2api.api.TransformRunException;
import com.dalnono.elnero.transform.protocol.v2api.messaging.EntityDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.Proxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformRequest;
import com.dalnono.elnero.transform.protocol.v2api.remote.ValueConverter;
import com.dalnono.elnero.transform.runner.api.TransformTimeout;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.Map;

import org.openide.util.RequestProcessor;

class RemoteTransformRunner extends TransformRunner {
    /**
     * Shared by every instance: at most five tasks run at once, and the third argument makes their
     * threads interruptible on cancel.
     */
    private static RequestProcessor _processor = new RequestProcessor("V2 Transform Server", 5, true);
    private Proxy _proxy;
    private String _transformName;
    private TransformInput _input;
    /**
     * Type the entity is presented as; null or empty leaves the entity's type alone.
     */
    private String _forcedTypeName;

    public RemoteTransformRunner(EntityFactory entityFactory, EntityRegistry entityRegistry, Proxy proxy, String transformName, TransformInput input, String lieAboutInputType) {
        super(entityFactory, entityRegistry);
        this._input = input;
        this._transformName = transformName;
        this._proxy = proxy;
        this._forcedTypeName = lieAboutInputType;
    }

    @Override
    protected ElneroMessageWrapper runTransform(ElneroEntity entity) throws TransformRunException, IOException {
        try {
            String derivedTypeNameV2 = null;
            // The derived v2 name comes from the real type before createRequest overwrites it, so
            // this step must stay first; it stays null when no forced type is set or the types
            // already agree.
            if (!StringUtilities.isNullOrEmpty((String)this._forcedTypeName) && !this._forcedTypeName.equals(entity.getTypeName())) {
                derivedTypeNameV2 = EntitySpecTranslator.getV2TypeName(entity.getTypeName());
            }
            ElneroMessageWrapper request = this.createRequest(entity, this._input);
            // Thread.interrupted clears the flag; a pending interrupt before or after the remote
            // call yields null instead of a response.
            if (Thread.interrupted()) {
                return null;
            }
            ElneroMessageWrapper response = this._proxy.doTransform(this._transformName, request, this._input.getKey(), derivedTypeNameV2, this.getTimeout());
            if (Thread.interrupted()) {
                return null;
            }
            return response;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof TransformRunException) {
                throw (TransformRunException)ex;
            }
            // Any other failure is wrapped so callers deal only with TransformRunException.
            throw new TransformRunException(ex);
        }
    }

    private int getTimeout() {
        int timeout = -1;
        Object to = this._input.getTransformParameters().get("elnero.transform.timeout");
        if (to instanceof Integer) {
            timeout = (Integer)to;
        }
        // An Integer of 0 or more wins, e.g. 30 gives 30; a missing, negative or non-Integer value
        // falls back to TransformTimeout's default.
        return timeout >= 0 ? timeout : TransformTimeout.getTimeout();
    }

    private ElneroMessageWrapper createRequest(ElneroEntity entity, TransformInput input) throws Exception {
        TransformRequest request = new TransformRequest();
        if (!StringUtilities.isNullOrEmpty((String)this._forcedTypeName)) {
            // When the entity's real type differs, its v2 type name is derived by the caller and
            // passed to the proxy alongside the forced type. The entity itself is retyped in place.
            entity.setTypeName(this._forcedTypeName);
        }
        EntityTranslator translator = EntityTranslator.instance();
        EntityDescriptor entityDescr = translator.translate(entity, this.getRegistry());
        request.getEntities().add(entityDescr);
        // The input's soft and hard limits travel with the request.
        request.setLimits(new TransformRequest.Limit(input.getSoftLimit(), input.getHardLimit()));
        RemoteTransformRunner.copyInputs(request, input.getTransformParameters());
        return new ElneroMessageWrapper(request);
    }

    private static void copyInputs(TransformRequest request, Map<String, Object> parameters) throws Exception {
        for (Map.Entry<String, Object> in : parameters.entrySet()) {
            TransformRequest.Input input = new TransformRequest.Input();
            input.setName(in.getKey());
            Object value = in.getValue();
            // Null parameters are sent as empty strings; other values are written by
            // ValueConverter using their runtime class.
            input.setValue(value == null ? "" : ValueConverter.write(value, value.getClass()));
            request.getInputs().add(input);
        }
    }

    @Override
    protected RequestProcessor processor() {
        return _processor;
    }
}
