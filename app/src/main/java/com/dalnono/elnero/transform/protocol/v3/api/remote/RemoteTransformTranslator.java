/*
 * Converts transform descriptions from the remote discovery API into the application's
 * TransformInfo, TransformInputDescriptor and OAuthAuthenticatorInfo objects, and turns a
 * transform's current property values back into run settings. Discovery runs translate(list), then
 * translate(definition), which validates the name before copying fields, then copyInputs,
 * translateInputs and translate(setting), which resolves each setting's class and default value.
 * Both directions consult one static set of date types that lack a native JSON form: discovered
 * defaults of those types are parsed from strings, and run values are written through
 * V3ValueConverter. The class keeps no per-instance state.
 */
package com.dalnono.elnero.transform.protocol.v3.api.remote;

import com.elnero.tx3.java.api.discovery.TransformDefinition;
import com.elnero.tx3.java.api.discovery.TransformSetting;
import com.elnero.tx3.java.api.discovery.V3OAuthAuthenticatorInfo;
import com.elnero.tx3.java.api.execution.TransformRunSetting;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.protocol.api.OAuthAuthenticatorInfo;
import com.dalnono.elnero.transform.protocol.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.api.TransformInputDescriptor;
import com.dalnono.elnero.transform.protocol.v3.api.V3TransformInfo;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.openide.util.Exceptions;

public class RemoteTransformTranslator {
    /**
     * Applied only to the segment after the last dot, and it must match in full. For example,
     * "a.b.my-transform_2" passes, while "a.b.my transform" fails on the space.
     */
    private static final String TRANSFORM_NAME_REGEX = "[a-zA-Z0-9\\-\\_]+";
    
    /**
     * Both the scalar and array classes are listed, so a single contains() check covers either
     * form of a setting or property type.
     */
    private static final Set<Class> NO_JSON_NATIVE_TYPES = new HashSet<Class>(Arrays.asList(Date.class, DateTime.class, DateRange.class, Date[].class, DateTime[].class, DateRange[].class));

    /**
     * The definition's input and output must be non-null. Output type ids are copied into a String
     * array, while input type ids are handed over as returned.
     */
    public TransformInfo translate(TransformDefinition desc) throws TransformFindException {
        validate(desc);
        V3TransformInfo info = new V3TransformInfo();
        info.setAuthor(desc.getAuthor());
        info.setDescription(desc.getDescription());
        info.setDisclaimer(desc.getDisclaimer());
        info.setDisplayName(desc.getDisplayName());
        
        info.setInputEntityTypes(desc.getInput().getTypeIds());
        
        
        info.setMaxInputs(desc.getMaxEntityInputCount());
        info.setMaxOutputs(desc.getMaxEntityOutputCount());
        info.setName(desc.getName());
        info.setOutputEntityTypes(desc.getOutput().getTypeIds().stream().toArray(String[]::new));
        info.setOwner(desc.getOwner());
        info.setVersion(desc.getVersion());
        info.setInputType(desc.getInput().getType());
        copyInputs(info, desc.getTransformSettings());
        return info;
    }

    /**
     * Translates in list order. The first definition that fails validation or type lookup aborts
     * the whole call, so no partial list is returned.
     */
    public Collection<? extends TransformInfo> translate(List<TransformDefinition> descriptors) throws Exception {
        List<TransformInfo> info = new ArrayList<>();
        for (TransformDefinition d : descriptors) {
            info.add(translate(d));
        }
        return info;
    }

    /**
     * Adds each translated setting into the collection returned by info.getInputs(). A null
     * settings list leaves that collection as it was.
     */
    private void copyInputs(TransformInfo info, List<TransformSetting> setting) throws TransformFindException {
        if (setting != null) {
            Set<TransformInputDescriptor> inputs = info.getInputs();
            for (TransformInputDescriptor input : translateInputs(setting)) {
                inputs.add(input);
            }
        }
    }
    
    
    /**
     * The LinkedHashSet keeps the settings' order and drops entries that TransformInputDescriptor
     * equality treats as duplicates. A null list yields an empty set.
     */
    public Set<TransformInputDescriptor> translateInputs(List<TransformSetting> settings) throws TransformFindException {
        Set<TransformInputDescriptor> inputs = new LinkedHashSet<>();
        if(settings != null) {
            for (TransformSetting setting : settings) {
                inputs.add(translate(setting));
            }
        }
        return inputs;
    }

    /**
     * The required flag is the inverse of the remote optional flag. An input type that
     * V3ValueConverter cannot map to a class stops the whole discovery with
     * TransformFindException.
     */
    private TransformInputDescriptor translate(final TransformSetting setting) throws TransformFindException {
        TransformInputDescriptor tid = new TransformInputDescriptor();
        tid.setGlobal(setting.isGlobal());
        tid.setAuth(setting.isAuth());
        tid.setName(setting.getName());
        tid.setDisplayName(setting.getDisplayName());
        tid.setRequired(!setting.isOptional());
        tid.setPopup(setting.isPopup());

        Object settingValue = setting.getDefaultValue();
        final Class toClazz = V3ValueConverter.getType(setting.getType());
        if(toClazz == null) {
            throw new TransformFindException("Could not get class for input type "+setting.getType());            
        }
        tid.setType(toClazz);
        // A null default skips both conversions and is stored as null. For array types, elements
        // are first changed to String when the type is in the date set, otherwise to the component
        // type. Date types are then parsed from String or String[] into the target class. For
        // example, a DateTime[] default becomes String[], then DateTime[].
        if(setting.getDefaultValue() != null) {
            if(toClazz.isArray()) {
                Class toArrayClazz;
                
                if(NO_JSON_NATIVE_TYPES.contains(toClazz)) {
                    // stored as a String
                    toArrayClazz = String.class; 
                } else {
                    toArrayClazz = toClazz.getComponentType();
                }
                settingValue = Converter.changeArrayType(settingValue, toArrayClazz);
            }
            
            if(NO_JSON_NATIVE_TYPES.contains(toClazz)) {
                Class fromClazz;
                if(toClazz.isArray()) {
                    fromClazz = String[].class;
                } else {
                    fromClazz = String.class;
                }
                settingValue = Converter.convert(settingValue, fromClazz, toClazz);
            }
        }
        tid.setDefaultValue(settingValue);
        return tid;
    }

    /**
     * Copies every field of each remote authenticator, one to one, into a new
     * OAuthAuthenticatorInfo, keeping the list order.
     */
    public Collection<? extends OAuthAuthenticatorInfo> translateOAuth(List<V3OAuthAuthenticatorInfo> oathList) throws Exception {
       List<OAuthAuthenticatorInfo> info = new ArrayList<>();
        for (V3OAuthAuthenticatorInfo v3AuthInfo : oathList) {
            OAuthAuthenticatorInfo v2Auth = new OAuthAuthenticatorInfo();
            
            v2Auth.setAccessTokenEndpoint(v3AuthInfo.getAccessTokenEndpoint());
            v2Auth.setAccessTokenInput(v3AuthInfo.getAccessTokenInput());
            v2Auth.setAppKey(v3AuthInfo.getAppKey());
            v2Auth.setAppSecret(v3AuthInfo.getAppSecret());
            v2Auth.setAuthorizationUrl(v3AuthInfo.getAuthorizationUrl());
            v2Auth.setCallbackPort(v3AuthInfo.getCallbackPort());
            v2Auth.setDescription(v3AuthInfo.getDescription());
            v2Auth.setDisplayName(v3AuthInfo.getDisplayName());
            v2Auth.setIcon(v3AuthInfo.getIcon());
            v2Auth.setName(v3AuthInfo.getName());
            v2Auth.setOAuthVersion(v3AuthInfo.getOauthVersion());
            v2Auth.setRefreshTokenEndpoint(v3AuthInfo.getRefreshTokenEndpoint());
            v2Auth.setRequestTokenEndpoint(v3AuthInfo.getRequestTokenEndpoint());

            v2Auth.setRequestTypeForAccessToken(v3AuthInfo.getRequestTypeForAccessToken());
            v2Auth.setRequestTypeForAuthorizationUrl(v3AuthInfo.getRequestTypeForAuthorizationUrl());
            v2Auth.setRequestTypeForRequestToken(v3AuthInfo.getRequestTypeForRequestToken());

            v2Auth.setUseSSLHost(v3AuthInfo.isUseSSLHost());
            v2Auth.setUseClientAuthorizationHeader(v3AuthInfo.isUseClientAuthorizationHeader());
            
            info.add(v2Auth);
        }
        return info;
    }
    /**
     * A null name passes without a check. Only the text after the last dot is tested, so "com.x.My
     * Transform" fails on "My Transform". A name made only of dots splits into an empty array and
     * is not checked.
     */
    private void validate(TransformDefinition desc) throws TransformFindException {
        if (desc.getName() != null) {
            String[] parts = desc.getName().split("\\.");
            if (parts.length > 0) {
                String name = parts[parts.length - 1];
                if (!name.matches(TRANSFORM_NAME_REGEX)) {
                    throw new TransformFindException(String.format("The discovered transform name %s is invalid. The name may only contain alphanumeric characters, hyphens, and underscores.", name));
                }
            }
        }
    }

    
   /**
    * Both arguments must be non-null. Each property of the transform is read from the data source,
    * and values of date types are converted to their written form first. Null values produce no
    * setting. If one property throws, its stack trace is printed and that property is skipped,
    * while the remaining properties are still translated.
    */
   public static List<TransformRunSetting> translate(TransformDescriptor transform, DataSource transformInputs) throws TransformRunException {  
        Args.notNull(transform, "transform");
        Args.notNull(transformInputs, "transformInputs");
       List<TransformRunSetting> settings = new ArrayList<>();
       for (DisplayDescriptor dd : transform.getProperties()) {
            try {
                Object value = transformInputs.getValue(dd);
                if (NO_JSON_NATIVE_TYPES.contains(dd.getType())) {
                    // types without a native JSON form are written by V3ValueConverter
                    if(value != null && value instanceof Object[]) {
                        List values = new ArrayList();
                        for (Object obj : (Object[]) value) {
                            // Each element is written with the array's component type, for example
                            // DateRange for a DateRange[] property.
                            values.add(V3ValueConverter.write(obj, dd.getType().getComponentType()));
                        }
                        value = values;
                    } else {
                        // Scalar values are written with the property's own type. This branch is
                        // also reached when a value is not an Object[], and then the declared type
                        // is passed unchanged.
                        value = V3ValueConverter.write(value, dd.getType());
                    }
                }
                if (value != null) {
                    settings.add(new TransformRunSetting(dd.getName(), value));
                }
           } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
           }
       }

       return settings;
   }
    
}
