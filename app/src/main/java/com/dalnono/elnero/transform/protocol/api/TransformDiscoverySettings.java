/*
 * Reads and writes two integer timeouts in this module's NetBeans preferences under the keys
 * declared below, falling back to 60000 when a key has never been stored. DiscoveryStrategy passes
 * the discovery timeout to each server request.
 */
package com.dalnono.elnero.transform.protocol.api;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class TransformDiscoverySettings {

    public static final String DISCOVERY_TIMEOUT = "elnero.global.discovery.timeout";
    public static final String LIST_TRANSFORMS_TIMEOUT = "elnero.global.discovery.transforms.timeout";
    
    public static void setDiscoveryTimeout(int hubUpdateRefreshTimeout){
        getPreferences().putInt(DISCOVERY_TIMEOUT, hubUpdateRefreshTimeout);
    }

    public static int getDiscoveryTimeout(){
        return getPreferences().getInt(DISCOVERY_TIMEOUT, 60000);
    }

    public static void setListTransformTimeout(int listTransformTimeout){
        getPreferences().putInt(LIST_TRANSFORMS_TIMEOUT, listTransformTimeout);
    }
    
    public static int getListTransformTimeout(){
        return getPreferences().getInt(LIST_TRANSFORMS_TIMEOUT, 60000);
    }
    
    /**
     * Looked up on every call rather than cached, so each read sees the values written by the
     * setters.
     */
    private static Preferences getPreferences(){
        return NbPreferences.forModule(TransformDiscoverySettings.class);
    }
    
}
