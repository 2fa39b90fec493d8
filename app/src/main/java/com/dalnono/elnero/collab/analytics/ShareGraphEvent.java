/*
 * Builds a "share_graph" analytics event from a trigger and the settings of a collaboration
 * session, and hands it to the default analytics client. The event reports the trigger label, a
 * server type, whether a security key is set and the encryption strength. The class holds no state
 * and cannot be instantiated, so send is its only entry point.
 */
package com.dalnono.elnero.collab.analytics;

import com.elnero.analytics.api.AnalyticsClient;
import com.elnero.analytics.api.AnalyticsEvent;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;

/**
 * Analytics event sent when a graph is shared.
 */
public class ShareGraphEvent {

    private static final String TRIGGER_KEY = "trigger";
    private static final String SERVER_TYPE_KEY = "server_type";
    private static final String SECURITY_KEY_KEY = "security_key";
    private static final String ENCRYPTION_KEY = "encryption";
    
    private ShareGraphEvent() {
    }
    
    /**
     * Both arguments are dereferenced without checks, so a null trigger or session info throws a
     * NullPointerException and no event is sent.
     */
    public static void send(Trigger trigger, CollaborationSessionInfo sessionInfo) {
        AnalyticsEvent event = new AnalyticsEvent("share_graph", 
                AnalyticsEvent.Property.of(TRIGGER_KEY, trigger.label),
                AnalyticsEvent.Property.of(SERVER_TYPE_KEY, serverType(sessionInfo).label),
                AnalyticsEvent.Property.of(SECURITY_KEY_KEY, hasSecurityKey(sessionInfo)),
                AnalyticsEvent.Property.of(ENCRYPTION_KEY, (sessionInfo.isUse256Encryption() ? "256-bit" : "128-bit")));
        
        AnalyticsClient.getDefault().send(event);
    }
    
    private static boolean hasSecurityKey(CollaborationSessionInfo sessionInfo) {
        String key = sessionInfo.getSecurityKey();
        // An empty key is reported the same as a null key, as false.
        return (key != null && !key.isEmpty());
    }
        
    private static ServerType serverType(CollaborationSessionInfo sessionInfo) {
        ServerType sType;
        // The checks run in order, so the default server wins: a session with both the default and
        // private flags set is reported as "public".
        if(sessionInfo.isUseDefaultServer()) {
            sType = ServerType.PUBLIC;
        } else if(sessionInfo.isUsePrivateDalnonoServer()) {
            sType = ServerType.PRIVATE;
        } else {
            sType = ServerType.CUSTOM;
        }
        return sType;
    }
    
    private enum ServerType {
        PUBLIC("public"), PRIVATE("private"), CUSTOM("custom");

        final String label;

        private ServerType(String label) {
            this.label = label;
        }
    }

    /**
     * Each label is the value sent under the "trigger" property, not the constant's name.
     */
    public enum Trigger {
        SHARE_NEW_GRAPH("share_new_graph"),
        SHARE_CURRENT("share_current_graph"),
        RECONNECT("reconnect");

        String label;

        private Trigger(String label) {
            this.label = label;
        }
    }
}
