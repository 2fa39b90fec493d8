/*
 * Stores the user's chat filter choices as boolean flags in this module's NetBeans preferences and
 * answers whether a message should be shown, either by log level plus debug mode or by graph
 * message type. Every flag defaults to true until it has been stored, so a fresh install shows
 * everything except Debug output. Getters read the preference node on each call and setters write
 * at once, so a change made in the filter dialog applies to the next message checked.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class ChatFilterSettings {

    /**
     * Preference keys; changing one makes previously saved choices unreachable, and that flag
     * falls back to its default of true.
     */
    private static final String PREF_SHOW_INFO = "showInfo";
    private static final String PREF_SHOW_WARNING = "showWarning";
    private static final String PREF_SHOW_ERROR = "showError";
    private static final String PREF_SHOW_NOTIFICATIONS_OWN = "showNotificationsOwn";
    private static final String PREF_SHOW_GRAPH_CHANGES_OWN = "showGraphChangesOwn";
    private static final String PREF_SHOW_NOTIFICATIONS_OTHER = "showNotificationsOther";
    private static final String PREF_SHOW_GRAPH_CHANGES_OTHER = "showGraphChangesOther";

    /**
     * Info, Warning and Error follow their stored flags; any other level, such as the Debug
     * messages the connection callbacks log, is shown only when isDebugMode is true. Example: a
     * Debug message with isDebugMode false is hidden whatever the preferences say.
     */
    public static boolean isShow(LogMessageLevel level, boolean isDebugMode) {
        switch (level) {
            case Info:
                return isShowInfo();
            case Warning:
                return isShowWarning();
            case Error:
                return isShowError();
            default:
                return isDebugMode;
        }
    }

    /**
     * The four own/other notification and graph-change types map to their flags; any other type is
     * always shown.
     */
    public static boolean isShow(GraphMessageType type) {
        switch (type) {
            case OWN_NOTIFICATION:
                return isShowOwnNotifications();
            case OWN_GRAPH_CHANGE:
                return isShowOwnGraphMessages();
            case OTHER_NOTIFICATION:
                return isShowOtherNotifications();
            case OTHER_GRAPH_CHANGE:
                return isShowOtherGraphMessages();
            default:
                return true;
        }
    }

    /**
     * Writes to the preference node right away; nothing is cached in this class.
     */
    public static void setShowInfo(boolean showInfo) {
        getPreferences().putBoolean(PREF_SHOW_INFO, showInfo);
    }

    public static boolean isShowInfo() {
        // true is the default used when the key has never been written.
        return getPreferences().getBoolean(PREF_SHOW_INFO, true);
    }

    public static void setShowWarning(boolean showWarning) {
        getPreferences().putBoolean(PREF_SHOW_WARNING, showWarning);
    }

    public static boolean isShowWarning() {
        return getPreferences().getBoolean(PREF_SHOW_WARNING, true);
    }

    public static void setShowError(boolean showError) {
        getPreferences().putBoolean(PREF_SHOW_ERROR, showError);
    }

    public static boolean isShowError() {
        return getPreferences().getBoolean(PREF_SHOW_ERROR, true);
    }

    public static void setShowOwnNotifications(boolean showOwnNotifications) {
        getPreferences().putBoolean(PREF_SHOW_NOTIFICATIONS_OWN, showOwnNotifications);
    }

    public static boolean isShowOwnNotifications() {
        return getPreferences().getBoolean(PREF_SHOW_NOTIFICATIONS_OWN, true);
    }

    public static void setShowOwnGraphMessages(boolean showOwnGraphMessages) {
        getPreferences().putBoolean(PREF_SHOW_GRAPH_CHANGES_OWN, showOwnGraphMessages);
    }

    public static boolean isShowOwnGraphMessages() {
        return getPreferences().getBoolean(PREF_SHOW_GRAPH_CHANGES_OWN, true);
    }

    public static void setShowOtherNotifications(boolean showOtherNotifications) {
        getPreferences().putBoolean(PREF_SHOW_NOTIFICATIONS_OTHER, showOtherNotifications);
    }

    public static boolean isShowOtherNotifications() {
        return getPreferences().getBoolean(PREF_SHOW_NOTIFICATIONS_OTHER, true);
    }

    public static void setShowOtherGraphMessages(boolean showOtherGraphMessages) {
        getPreferences().putBoolean(PREF_SHOW_GRAPH_CHANGES_OTHER, showOtherGraphMessages);
    }

    public static boolean isShowOtherGraphMessages() {
        return getPreferences().getBoolean(PREF_SHOW_GRAPH_CHANGES_OTHER, true);
    }

    /**
     * NbPreferences.forModule returns the preference node of the module that contains this class,
     * so all these flags share one per-user node.
     */
    private static Preferences getPreferences() {
        return NbPreferences.forModule(ChatFilterSettings.class);
    }
}
