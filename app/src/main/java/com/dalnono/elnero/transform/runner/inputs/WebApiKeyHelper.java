/*
 * Gathers, for a set of transforms, the API key each one needs from its authenticating public web
 * service, and returns one DataSource per transform holding that key. Transforms are grouped by
 * authenticator name, the names are resolved to registered services, tokens are refreshed, and the
 * signed-in keys are read. While any resolved service lacks a key, the user is asked what to do.
 * Yes runs the account manager action and re-reads the keys. No removes the affected transforms
 * from the caller's collection and continues. Any other answer makes the method return null.
 */
package com.dalnono.elnero.transform.runner.inputs;

import com.dalnono.elnero.pws.api.PublicWebService;
import com.dalnono.elnero.pws.api.PublicWebServices;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.lookup.implspi.NamedServicesProvider;

public class WebApiKeyHelper {
    private static final Logger LOGGER = Logger.getLogger(WebApiKeyHelper.class.getName());

    /**
     * Returns null if the user dismisses the prompt. On No it mutates the passed collection, so
     * that collection must support remove. Transforms with no authenticator, or with an
     * unregistered one, get no entry in the result.
     */
    public static Map<TransformDefinition, DataSource> getWebApiKeys(Collection<? extends TransformDefinition> transforms) {
        Map<String, Set<TransformDefinition>> serviceNames = getServiceNamesForTransforms(transforms);

        Map<PublicWebService, Set<TransformDefinition>> services = getServices(serviceNames);
        // Tokens are refreshed only here, before the first key read, and not again after the
        // account manager path.
        checkIfServicesNeedRefresh(services.keySet());
        Map<PublicWebService, String> keys = getApiKeys(services.keySet());

        // The keys map only ever holds services taken from the services map, so a size difference
        // means at least one service still has no signed-in key.
        while (services.size() != keys.size()) {
            Object response = showKeysMissingDialog(services, keys);

            if (NotifyDescriptor.YES_OPTION.equals(response)) {
                Action act = NamedServicesProvider.getConfigObject("Actions/Tools/com-dalnono-elnero-pws-AccountManagerAction.instance", Action.class);
                // The event source is the set of services that still need a sign-in.
                ActionEvent e = new ActionEvent(getSignInRequired(services, keys).keySet(), 0, null);
                act.actionPerformed(e);

                // Both maps are rebuilt from the original name grouping, so a sign-in made through
                // the action is seen by the next loop check.
                services = getServices(serviceNames);
                keys = getApiKeys(services.keySet());
            } else if (NotifyDescriptor.NO_OPTION.equals(response)) {
                //The services just missing an API key in this instance
                removeTransformsDependentOnServicesWithMissingApiKeys(transforms, keys, services);
                // Services without a key stay in the map after the break. translateToInputs skips
                // their transforms because those were just removed from the collection.
                break;
            } else {
                return null;
            }
        }

        return translateToInputs(services, keys, transforms);
    }

    private static void checkIfServicesNeedRefresh(Set<PublicWebService> serviceSet){
        for(PublicWebService ser : serviceSet)
            ser.refreshAccessTokenIfNeeded();
        
    }
    
    /**
     * Removes every transform grouped under a service that has no key. Example: if svc1 groups {A,
     * B} and has no key, both A and B are dropped from inputTransforms.
     */
    private static void removeTransformsDependentOnServicesWithMissingApiKeys(Collection<? extends TransformDefinition> inputTransforms, //transforms selected to run
        Map<PublicWebService, String> servicesAlreadySignedIn, Map<PublicWebService, Set<TransformDefinition>> allServices) {
        //remove transforms with unsatified dependancies
        for(PublicWebService service : allServices.keySet())
            if(!servicesAlreadySignedIn.containsKey(service)){
                for (TransformDefinition missingTransform : allServices.get(service)){
                    if(inputTransforms.contains(missingTransform))
                        inputTransforms.remove(missingTransform);
                }
            }
    }
    
    /**
     * Worked example: A and B with authenticator "svc1" and C with none give {svc1: {A, B}}. Null
     * or empty authenticators are skipped, and the HashSet ignores duplicate transforms.
     */
    private static Map<String, Set<TransformDefinition>> getServiceNamesForTransforms(Collection<? extends TransformDefinition> transforms) {
        Map<String, Set<TransformDefinition>> services = new HashMap<String, Set<TransformDefinition>>();
        for (TransformDefinition transform : transforms) {
            String service = transform.getAuthenticator();
            if (!StringUtilities.isNullOrEmpty(service)) {
                Set<TransformDefinition> txsForService = services.get(service);
                if (txsForService == null) {
                    txsForService = new HashSet<TransformDefinition>();
                    services.put(service, txsForService);
                }
                txsForService.add(transform);
            }
        }
        return services;
    }
    
    /**
     * Takes the first entry of getSignedIn as the key. With several signed-in entries, the choice
     * follows that set's iteration order. A service with none is left out, which is what keeps the
     * loop in getWebApiKeys running.
     */
    private static Map<PublicWebService, String> getApiKeys(Set<PublicWebService> services) {
        Map<PublicWebService, String> ret = new HashMap<PublicWebService, String>();
        for (PublicWebService service : services) {
            Set<String> keys = service.getSignedIn();
            if (!keys.isEmpty()) {
                String apiKey = keys.iterator().next();
                ret.put(service, apiKey);
            }
        }
        return ret;
    }

    /**
     * Names with no registered service are logged and dropped, so their transforms are neither
     * prompted for, removed, nor given inputs.
     */
    private static Map<PublicWebService, Set<TransformDefinition>> getServices(Map<String, Set<TransformDefinition>> serviceNames) {
        Map<PublicWebService, Set<TransformDefinition>> ret = new HashMap<PublicWebService, Set<TransformDefinition>>();
        PublicWebServices services = PublicWebServices.getDefault();
        for (Map.Entry<String, Set<TransformDefinition>> servicesForTxs : serviceNames.entrySet()) {
            String serviceName = servicesForTxs.getKey();
            PublicWebService service = services.get(serviceName);
            if (service == null) {
                LOGGER.log(Level.WARNING, "Public Web Service not registered: {0}", serviceName);
            } else {
                ret.put(service, servicesForTxs.getValue());
            }
        }
        return ret;
    }

    private static Object showKeysMissingDialog(Map<PublicWebService, Set<TransformDefinition>> services, Map<PublicWebService, String> keys) {
        StringBuilder sb = new StringBuilder();
        
        
        // The parameter is narrowed to the services that lack a key, so the message lists only
        // what still needs a sign-in.
        services = getSignInRequired(services, keys);
        
        for (Map.Entry<PublicWebService, Set<TransformDefinition>> servicesForTxs : services.entrySet()) {
            PublicWebService service = servicesForTxs.getKey();
            sb.append("The following transform(s) require you to sign in to ");
            sb.append(service.getDisplayName()).append(":\n");
            for (TransformDefinition transform : servicesForTxs.getValue()) {
                sb.append("      ").append(transform.getDisplayName()).append("\n");
            }
            sb.append("\n");
        }
        sb.append("Do you want to open the Service Manager to sign in?");
        
        NotifyDescriptor.Confirmation nd = new NotifyDescriptor.Confirmation(sb.toString());
        nd.setTitle("Sign in required");
        // Returns whichever option object the user chose; getWebApiKeys compares it with
        // YES_OPTION and NO_OPTION.
        return DialogDisplayer.getDefault().notify(nd);
    }

    /**
     * Keeps each service whose key lookup is null, together with its transforms.
     */
    private static Map<PublicWebService, Set<TransformDefinition>> getSignInRequired(Map<PublicWebService, Set<TransformDefinition>> services, Map<PublicWebService, String> keys) {
        Map<PublicWebService, Set<TransformDefinition>> signInRequiredServices =                new HashMap<PublicWebService, Set<TransformDefinition>>();
        
        for (Map.Entry<PublicWebService, Set<TransformDefinition>> servicesForTxs : services.entrySet()) {
            PublicWebService service = servicesForTxs.getKey();
            if (keys.get(service) == null) {
                signInRequiredServices.put(service, servicesForTxs.getValue());
            }
        }
        return signInRequiredServices;
    }

    /**
     * Each transform still in the collection gets its own DataSources.Map, holding the key as a
     * String under the service's input property name. A missing or empty key is written as a
     * single space.
     */
    private static Map<TransformDefinition, DataSource> translateToInputs(Map<PublicWebService, Set<TransformDefinition>> services, Map<PublicWebService, String> keys, Collection<? extends TransformDefinition> transforms) {
        Map<TransformDefinition, DataSource> inputs = new HashMap<TransformDefinition, DataSource>();
        for (Map.Entry<PublicWebService, Set<TransformDefinition>> servicesForTxs : services.entrySet()) {
            PublicWebService service = servicesForTxs.getKey();
            String input = keys.get(service);
            if (StringUtilities.isNullOrEmpty(input)) {
                input = " ";
            }
            Set<TransformDefinition> txs = servicesForTxs.getValue();
            for (TransformDefinition transform : txs) {
                DataSource inputs_tx = inputs.get(transform);
                // The contains check stops transforms removed after a No answer from getting an
                // entry.
                if (inputs_tx == null && transforms.contains(transform)) {
                    inputs_tx = new DataSources.Map();
                    inputs.put(transform, inputs_tx);
                }
                if (inputs_tx != null) {
                    String propertyName = service.getTransformInputPropertyName();
                    PropertyDescriptor pd = new PropertyDescriptor(String.class, propertyName);
                    inputs_tx.setValue(pd, input);
                }
            }
        }
        return inputs;
    }
}
