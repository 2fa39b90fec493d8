/*
 * Keeps a history of sent URLs in the module's NetBeans preferences as one count key plus one key
 * per index. getUrls reads indices from zero up to the count. addUrl appends a new distinct URL at
 * the next index and raises the count, and clearUrls only resets the count. The protected
 * constructor and accessors let a subclass found through Lookup change how values are stored.
 */
package com.dalnono.elnero.webtx.action;

import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public class SendToUrlSettings {
    private static SendToUrlSettings _instance;
    protected static final String PREF_SEND_TO_URL = "elnero.sendtourl";
    protected static final String PREF_URL_COUNT = PREF_SEND_TO_URL + ".count";
    
    protected SendToUrlSettings() {
    }

    /**
     * Lookup may supply a registered subclass; otherwise a plain instance is made once and cached,
     * under the class lock so concurrent callers share one.
     */
    public static synchronized SendToUrlSettings getDefault() {
        if(_instance == null) {
            _instance = Lookup.getDefault().lookup(SendToUrlSettings.class);
            if(_instance == null) {
                _instance = new SendToUrlSettings();
            }
        }
        return _instance;
    }
    
    public String[] getUrls() {
        Preferences preferences = getPreferences();
        int count = getCount(preferences);
        List<String> urls = new ArrayList<String>(count);
        for(int i = 0; i < count; i++) {
            String url = getUrl(preferences, i);
            // Reading stops at the first missing or empty entry, so the result holds only the
            // unbroken run from index 0.
            if(StringUtilities.isNullOrEmpty(url))
                break;
            urls.add(url);
        }
        return urls.toArray(new String[urls.size()]);
    }
    
    public void addUrl(String url) {
        if(!StringUtilities.isNullOrEmpty(url)) {
            String[] urls = getUrls();
            for (String string : urls) {
                // Matching is exact and case-sensitive; an already stored URL is neither moved nor
                // added again.
                if(url.equals(string)){
                    //already exists
                    return;
                }
            }

            Preferences preferences = getPreferences();
            // Appends at the index after the last readable entry: with a and b stored, adding c
            // writes index 2 and sets the count to 3. After clearUrls the count is 0, so the next
            // URL overwrites index 0.
            setUrl(preferences, urls.length, url);
            setCount(preferences, urls.length + 1);
        }
    }

    public void clearUrls() {
        Preferences preferences = getPreferences();
        // The per-index keys stay stored but are no longer read, because getUrls stops at the
        // count.
        setCount(preferences, 0);
    }

    protected int getCount(Preferences preferences) {
        return preferences.getInt(PREF_URL_COUNT, 0);
    }

    protected void setCount(Preferences preferences, int count) {
        preferences.putInt(PREF_URL_COUNT, count);
    }
    
    protected String getUrl(Preferences preferences, int i) {
        return preferences.get(getUrlKey(i), null);
    }
    
    protected void setUrl(Preferences preferences, int i, String url) {
        preferences.put(getUrlKey(i), url);
    }

    private static String getUrlKey(int i) {
        // Keys come out as "elnero.sendtourl.0", "elnero.sendtourl.1" and so on.
        return PREF_SEND_TO_URL + "." + i;
    }

    protected Preferences getPreferences() {
        return NbPreferences.forModule(SendToUrlSettings.class);
    }
}
