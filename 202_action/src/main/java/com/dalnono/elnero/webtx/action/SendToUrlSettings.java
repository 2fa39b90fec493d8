/*
 * Stores the URLs a user has sent to in the module's Preferences node as an ordered list that
 * grows by appending and skips exact repeats. getDefault hands out one shared instance, and
 * getUrls and addUrl go through the protected accessors, so a subclass can change how entries are
 * stored.
 */
package com.dalnono.elnero.webtx.action;

import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * Keeps the list of used URLs in module preferences as a count plus keys "elnero.sendtourl.0",
 * ".1", and so on.
 */
public class SendToUrlSettings {
    private static SendToUrlSettings _instance;
    
    protected static final String PREF_SEND_TO_URL = "elnero.sendtourl";
    protected static final String PREF_URL_COUNT = "elnero.sendtourl.count";
    
    protected SendToUrlSettings() {
    }
    
    /**
     * Prefers a SendToUrlSettings registered in the default Lookup and builds a plain one only
     * when none is found. Being synchronized, concurrent first calls share one instance.
     */
    public static synchronized SendToUrlSettings getDefault(){
        if(_instance == null) {
            _instance = (SendToUrlSettings) Lookup.getDefault().lookup(SendToUrlSettings.class);
            if(_instance == null)
                _instance = new SendToUrlSettings();
        }
        return _instance;
    }
    
    /**
     * Reads at most the stored count of entries, and a gap cuts the list short: with count 3 and
     * only keys .0 and .2 present, it returns one URL.
     */
    public String[] getUrls() {
        Preferences prefs = getPreferences();
        int count = getCount(prefs);
        List<String> urls = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String url = getUrl(prefs, i);
            if(StringUtilities.isNullOrEmpty(url)) {
                break; // stop at the first missing entry
            } else {
                urls.add(url);
            }
        }
        return urls.toArray(new String[urls.size()]);
    }

    public void addUrl(String url) {
        if (!StringUtilities.isNullOrEmpty(url)) {
            String[] urls = getUrls();
            for (String otherUrl : urls) {
                if (url.equals(otherUrl)) {
                    return;
                }
            }
            Preferences prefs = getPreferences();
            // Appends at the index after the readable entries, so with that gap the new URL
            // overwrites key .1 and the count becomes 2.
            setUrl(prefs, urls.length, url);
            setCount(prefs, urls.length + 1);
        }
    }
    
    /**
     * Only resets the count and leaves the old keys in place. getUrls then returns nothing, and
     * later adds overwrite the old keys from index 0.
     */
    public void clearUrls() {
        setCount(getPreferences(), 0);
    }
    
    protected int getCount(Preferences prefs) {
        return prefs.getInt(PREF_URL_COUNT, 0);
    }
    
    protected void setCount(Preferences prefs, int count) {
        prefs.putInt(PREF_URL_COUNT, count);
    }
    
    protected String getUrl(Preferences prefs, int index) {
        return prefs.get(getUrlKey(index), null);
    }
    
    protected void setUrl(Preferences prefs, int index, String url) {
        prefs.put(getUrlKey(index), url);
    }
    
    private static String getUrlKey(int index) {
        return PREF_SEND_TO_URL + "." + index;
    }
    
    protected Preferences getPreferences() {
        return NbPreferences.forModule(SendToUrlSettings.class);
    }
}
