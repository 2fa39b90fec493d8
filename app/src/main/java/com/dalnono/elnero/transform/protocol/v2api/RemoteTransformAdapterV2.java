/*
 * Builds a RemoteTransformRunner for one transform run against a remote server. runner checks the
 * license feature and the context, then resolves the V2 transform name and obtains a proxy for the
 * server URL. It assembles a TransformInput that carries the registered server's key, the result
 * limits and the transform's parameter values. It then attaches an OAuth token when the proxy uses
 * HTTP and picks a type name to force from the transform's input constraint. Problems found before
 * the runner exists surface from runner as TransformRunRestrictedException,
 * IllegalArgumentException or TransformRunException.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.pws.api.PublicWebService;
import com.dalnono.elnero.pws.api.PublicWebServices;
import com.dalnono.elnero.transform.descriptor.CompoundConstraint;
import com.dalnono.elnero.transform.descriptor.ConditionalInputConstraint;
import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.protocol.v2api.api.TransformInput;
import com.dalnono.elnero.transform.protocol.v2api.messaging.Proxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ProxyFactory;
import com.dalnono.elnero.transform.protocol.v2api.proxy.V2HttpProxy;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.transform.runner.api.TransformRunRestrictedException;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.StringUtilities;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("checkstyle:hidenfield")
public class RemoteTransformAdapterV2 extends AbstractTransformAdapterV2 {


    @Override
    protected TransformRunnerV2 runner(TransformRunContext ctx) throws TransformRunException, TransformRunRestrictedException {

        // The license gate runs before the null check on ctx, so a restricted install gets the
        // restricted exception even for a null context.
        if (!com.dalnono.elnero.licensing.LicenseFeatures.isTransformRunAllowed())
            throw TransformRunRestrictedException.forRemote();

        Args.notNull(ctx, "ctx");

        // An empty server-URL Optional becomes null and is rejected just below.
        String target = ctx.getServerUrl().orElse(null);

        if(target == null)
            throw new IllegalArgumentException("target cannot be null");
        
        TransformDefinition transform = ctx.getTransform();
        DataSource transformInputs = ctx.getTransformInputs();
        GraphID graphID = ctx.getTargetGraphID();
        EntityFactory factory = ctx.getEntityFactory();
        EntityRegistry registry = ctx.getEntityRegistry();

        String name = V2TransformTranslator.getV2Name(transform.getName());
        Proxy proxy = getProxy(target);

        // Throws TransformRunException when the URL is malformed or no server is registered for
        // it, before any runner is built.
        TransformInput ti = createInput(target, transform, transformInputs);
        if(proxy instanceof V2HttpProxy) {
            V2HttpProxy httpProxy = (V2HttpProxy)proxy;
            // Only HTTP proxies take a token. The value is null when the transform has no
            // authenticator or no token was supplied.
            httpProxy.setEncodedOAuthToken(getEncodedOAuthToken(ctx));
        }

        // HACK: for transforms with complex input constraints (e.g. [A] or [B]), we have to force an entity type since
        // the base worker code only calculate the LCA, for example, [A, B, D] or [A, C, D] gives LCA = [D]
        String forcedTypeName = getV2HackForcedTypeName(transform);
        
        return new RemoteTransformRunner(graphID, transform, factory, registry, 
                proxy, name, ti, forcedTypeName);
    }

    /**
     * Returns null for any other constraint kind, and RemoteTransformRunner then sends the entity
     * under its own type. For a compound constraint only the first item counts, and only if it is
     * an EntityConstraint: a compound of [A] or [B] forces A, while one starting with a nested
     * compound forces nothing. A conditional constraint gives its first type name, or null if it
     * lists none.
     */
    private String getV2HackForcedTypeName(TransformDescriptor transform) {
        // Find the type to force for V2 transforms with compound or conditional constraints
        
        Args.notNull(transform, "transform");
        
        String forcedTypeName = null;
        if(transform.getInputConstraint() instanceof CompoundConstraint) {
            // temporary just take the type of the first item.  
            CompoundConstraint cc = (CompoundConstraint) transform.getInputConstraint();
            Iterator itr = cc.iterator();
            if(itr.hasNext()) {
                Object obj = itr.next();
                if(obj instanceof EntityConstraint) {
                    EntityConstraint ec = (EntityConstraint) obj;
                    forcedTypeName = ec.getTypeName();
                }
            }
        } else if(transform.getInputConstraint() instanceof EntityConstraint) {
            EntityConstraint ec = (EntityConstraint) transform.getInputConstraint();
            forcedTypeName = ec.getTypeName();
        }  else if(transform.getInputConstraint() instanceof ConditionalInputConstraint) {
            ConditionalInputConstraint ci = (ConditionalInputConstraint) transform.getInputConstraint();
            if(!ci.getTypeNames().isEmpty())
                forcedTypeName = ci.getTypeNames().get(0);
        } 
        return forcedTypeName;
    }
    
    /**
     * The soft and hard limits are both set to the single value returned by getLimit.
     */
    private TransformInput createInput(String target, TransformDescriptor transform, DataSource transformInputs) throws TransformRunException {
        Args.notNull(target, "target");
        Args.notNull(transform, "transform");
        Args.notNull(transformInputs, "transformInputs");
        
        try {
            TransformInput input = new TransformInput();
            FastURL targetUrl = new FastURL(target);
            // The result is discarded. A MalformedURLException raised while building or resolving
            // the URL is reported below as an invalid URL.
            targetUrl.getURL();
            TransformServerInfo server = TransformServerRegistry.getDefault().get(targetUrl);
            if (server == null) {
                throw new TransformRunException("No server found for target " + target);
            }
            // The key is the token that the registered server's authentication returns for this
            // exact target string.
            input.setKey(server.getAuthentication().getToken(target));
            int limit = getLimit(transformInputs);
            input.setSoftLimit(limit);
            input.setHardLimit(limit);

            Map<String, Object> params = input.getTransformParameters();
            // Every transform property is copied by name with its current value, nulls included;
            // RemoteTransformRunner later sends null values as empty strings.
            for (DisplayDescriptor dd : transform.getProperties()) {
                params.put(dd.getName(), transformInputs.getValue(dd));
            }

            return input;
        } catch (MalformedURLException ex) {
            throw new TransformRunException("Invalid URL: " + target);
        }
    }
    
    /**
     * Follows a chain: the authenticator name, then the registered public web service, then its
     * input property name, then that property's value. Any missing link, or a value that is not a
     * non-empty String, gives null.
     */
    private String getEncodedOAuthToken(TransformRunContext ctx) {
        String authenticatorName = ctx.getTransform().getAuthenticator();
        if(StringUtilities.isNullOrEmpty(authenticatorName)) //avoid lookup if not needed
            return null;
        
        PublicWebService service = PublicWebServices.getDefault().get(authenticatorName);
        if(service == null)
            return null;
        
        String propertyName = service.getTransformInputPropertyName();
        if(StringUtilities.isNullOrEmpty(propertyName))
            return null;
        
        Object encodedToken = ctx.getTransformInputs().getValue(new PropertyDescriptor(String.class, propertyName));
        if(encodedToken instanceof String && !StringUtilities.isNullOrEmpty((String) encodedToken))
            return (String) encodedToken;
        else
            return null;
    }

    private Proxy getProxy(String target) {
        return ProxyFactory.getDefault().createProxy(target);
    }
    
    @Override
    protected boolean applyAdvancedProperties() {
        return true;
    }   
}
