/*
 * Sends one entity to a remote transform server through a Proxy and returns the wrapped response.
 * createRequest translates the entity, under the forced type name when one is set, and fills its
 * genealogy from the real type's inheritance list. It also copies in the soft and hard limits and
 * adds every transform parameter as a string input. After the proxy call, free and ID license
 * modes trim results above the plan maximum. The interrupt flag is checked before and after the
 * network call, and all instances share one static processor with a throughput of ten.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.api.TransformInput;
import com.dalnono.elnero.transform.protocol.v2api.messaging.EntityDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.GenealogyType;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.Proxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformRequest;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformResponse;
import com.dalnono.elnero.transform.protocol.v2api.remote.ValueConverter;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.transform.runner.api.TransformTimeout;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.openide.util.RequestProcessor;

class RemoteTransformRunner extends V2TransformRunner {
    
    /**
     * This throughput of ten is shared by all remote runners and is separate from the local
     * runner's processor.
     */
    private static final RequestProcessor PROCESSOR = new RequestProcessor("V2 Transform Server", 10, true);
    
    private final Proxy _proxy;
    private final String _transformName;
    private final TransformInput _input;
    private final String _forcedTypeName;
    
    public RemoteTransformRunner(GraphID graphID, TransformDescriptor transform, EntityFactory factory, EntityRegistry registry,
            Proxy proxy, String transformName, TransformInput transformInput, String forcedTypeName) {
        super(graphID, transform, factory, registry);
        
        _input = transformInput;
        _transformName = transformName;
        _proxy = proxy;
        _forcedTypeName = forcedTypeName;
    }
    
    @Override
    protected ElneroMessageWrapper runTransform(ElneroEntity input) throws TransformRunException, IOException {
        try {
            ElneroMessageWrapper request = createRequest(input, _input);
            // Thread.interrupted clears the flag as it reads it; an interrupted run returns null
            // instead of a response.
            if (Thread.interrupted())
            {
                return null;
            }
            // The timeout comes from getTimeout, and the key is the authentication token that the
            // adapter placed in the input.
            ElneroMessageWrapper wrapper = _proxy.doTransform(_transformName, request, _input.getKey(), getTimeout());
            limitEntities(wrapper);

            if (Thread.interrupted())
            {
                return null;
            }
            return wrapper;
        } catch (Exception ex) {
            if(ex instanceof TransformRunException)
                throw (TransformRunException)ex;
            throw new TransformRunException(ex);
        }
    }
    
    /**
     * Uses the elnero.transform.timeout parameter only when it is an Integer of zero or more. A
     * value of 30 gives 30, while -1, a missing key or the String "30" fall back to
     * TransformTimeout.getTimeout().
     */
    private int getTimeout() {
        Object timeoutValue = _input.getTransformParameters().get("elnero.transform.timeout");
        int timeout = -1;
        if(timeoutValue instanceof Integer)
            timeout = (int) timeoutValue;
        if(timeout< 0)
            timeout = TransformTimeout.getTimeout();
        return timeout;
    }

    private ElneroMessageWrapper createRequest(ElneroEntity input, TransformInput transformInput) throws Exception {
        TransformRequest request = new TransformRequest();
        // Read before the type is forced, so the genealogy still describes the entity's real type.
        String actualType = input.getTypeName();
        if(!StringUtilities.isNullOrEmpty(_forcedTypeName)) {
            // Cloned so that forcing the type name leaves the caller's entity untouched. An entity
            // of type B with forced type A is sent as A, with B's ancestry.
            input = input.createClone();
            input.setTypeName(_forcedTypeName);
        }
        EntityDescriptor entity = EntityTranslator.instance().translate(input, getRegistry());
        addTypes(entity, actualType);
        request.getEntities().add(entity);
        request.setLimits(new TransformRequest.Limit(transformInput.getSoftLimit(), transformInput.getHardLimit()));
        
        copyInputs(request, transformInput.getTransformParameters());
        
        return new ElneroMessageWrapper(request);
    }
    
    private static void copyInputs(TransformRequest request, Map<String, Object> inputs) throws Exception
    {
        for(Map.Entry<String, Object> entry : inputs.entrySet()) {
            TransformRequest.Input input = new TransformRequest.Input();
            input.setName(entry.getKey());
            
            Object value = entry.getValue();
            // Null parameters are sent as empty strings; all other values are written by
            // ValueConverter using their runtime class.
            input.setValue(value == null ? "" : ValueConverter.write(value, value.getClass()));
            request.getInputs().add(input);
        }
    }

    @Override
    protected RequestProcessor processor() {
        return PROCESSOR;
    }

    /**
     * Only free and ID license modes are limited. With a plan maximum of 12 and 20 returned
     * entities, the first 12 in collection order are kept. The entities are copied before clearing
     * because the same collection is refilled in place, so the response object itself carries the
     * shortened list.
     */
    private void limitEntities(ElneroMessageWrapper wrapper)
    {
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        if(licenseMode.isFree() || licenseMode.isElneroIdMode()) {
            TransformResponse response = wrapper.getTransformResponse();
            if(response != null) {
                Collection<EntityDescriptor> entities = response.getEntities();
                int planMaxResultsPerTransform = com.dalnono.elnero.licensing.LicenseFeatures.getMaxResultsPerTransform(licenseMode);
                if(entities != null && entities.size() > planMaxResultsPerTransform) {
                    List<EntityDescriptor> entitiesList = new ArrayList(entities);
                    entities.clear();
                    entities.addAll(entitiesList.subList(0, planMaxResultsPerTransform));
                }
            }
        }
    }

    /**
     * Adds one GenealogyType per inherited type, in the order getInheritanceList returns them;
     * display names are left null.
     */
    private void addTypes(EntityDescriptor entity, String actualType) {
        List<GenealogyType> genealogyTypes = entity.getGenealogy().getTypes();
        List<String> types = InheritanceHelper.getInheritanceList(getRegistry(), actualType);
        for (String type : types) {
            // elnero.Unknown is left out of the genealogy.
            if (!"elnero.Unknown".equals(type)) {
                //Hack for when the V2 spec uses the "old" type name
                String oldName = V2EntitySpecTranslator.getDefault().getV2TypeName(type);
                // The old V2 name is recorded only when it differs from the current type name.
                if (type.equals(oldName)) {
                    oldName = null;
                }
                String displayName = null;
                GenealogyType genealogyType = new GenealogyType(type, displayName, oldName);
                genealogyTypes.add(genealogyType);
            }
        }
    }
}
