/*
 * Supplies an identifier for the machine, taken from the first of a list of ID candidates.
 * getDefault looks up an implementation through the Lookup once, wraps it in Persisted and caches
 * it; without one it throws IllegalStateException. Persisted reads the candidates from module
 * preferences and asks the delegate only when none are stored, writing its answer back so later
 * calls reuse the same IDs. When appendRnd is set, each ID gets a random hex suffix that is also
 * generated once and stored.
 */
package com.dalnono.elnero.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public abstract class MachineIDProvider {
    
    private static final Logger LOG = Logger.getLogger(MachineIDProvider.class.getName());

    private static MachineIDProvider _provider;

    /**
     * Synchronized so that concurrent first calls create a single wrapper.
     */
    public static synchronized MachineIDProvider getDefault() {
        if (_provider == null) {
            boolean testRandom = false;
            MachineIDProvider provider;
            if (testRandom) {
                provider = new RandomMachineIDs();
            } else {
                provider = Lookup.getDefault().lookup(MachineIDProvider.class);

            }
            if (provider != null) {
                _provider = new Persisted(provider);
            }else{
                throw new IllegalStateException("Machine ID Provider not found.");
            }
        }
        return _provider;
    }
    
    /**
     * Returns null when there are no candidates. On the default provider this goes through
     * Persisted, so it can also trigger the first-time persist.
     */
    public String getUniqueID(){
        String candidate = null;
        String[] candidates = getIDCandidates(false);
        if(candidates != null && candidates.length > 0){
            candidate = candidates[0];
        }
        return candidate;
    }
    
    public abstract String[] getIDCandidates(boolean appendRnd);

    private static class RandomMachineIDs extends MachineIDProvider {

        @Override
        public String[] getIDCandidates(boolean appendRnd) {
            // Six numbers in 10..99 are joined by hyphens, so every part has two digits.
            Random rnd = new Random();
            String id = IntStream.range(0, 6)
                    .map(i -> 10 + rnd.nextInt(90))
                    .mapToObj(Integer::toString)
                    .collect(Collectors.joining("-"));
            LOG.log(Level.INFO, "Random Machine ID: {0}", id);
            return new String[]{id};
        }
    }

    /**
     * Stores the candidates under "elnero.mac.id.<index>" plus a count key. Once stored, the
     * delegate is not asked again.
     */
    static class Persisted extends MachineIDProvider {

        private static final String PREF_MAC_ID = "elnero.mac.id";
        private static final String PREF_MAC_ID_COUNT = "elnero.mac.id.count";
        private static final String PREF_MAC_ID_RND = "elnero.mac.id.rnd";
        
        private final MachineIDProvider _delegate;

        public Persisted(MachineIDProvider delegate) {
            _delegate = delegate;
        }

        @Override
        public synchronized String[] getIDCandidates(boolean appendRnd) {
            // loadIDs returns an empty array rather than null when nothing is stored, so the
            // length check is what sends the call to the delegate.
            String[] ids = loadIDs();
            if (ids == null || ids.length == 0) {
                // The delegate is asked without a suffix, so the stored IDs stay plain; the suffix
                // is added below on each call that requests it.
                ids = _delegate.getIDCandidates(false);
                if (ids != null && ids.length > 0) {
                    persistIDs(ids);
                } else {
                    Logger.getLogger(Persisted.class.getName()).log(Level.WARNING, "No machine ID found.");
                }
            }
            
            // Example: a stored "AB" with suffix "A1B2C3D4" becomes "AB-A1B2C3D4"; null ids pass
            // through untouched.
            if(appendRnd && ids != null){
                String rndValue = getRndValue(); 
                ids = Arrays.stream(ids).map(id-> id + "-" + rndValue).toArray(String[]::new);
            }
            
            return ids;
        }

        private String[] loadIDs() {
            Preferences prefs = getPrefs();
            // The count key bounds the loop, and an index whose key is missing is skipped, so
            // fewer IDs than the count can come back.
            int count = prefs.getInt(PREF_MAC_ID_COUNT, 0);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String id = prefs.get(getIdPrefStr(i), null);
                if (id != null) {
                    ids.add(id);
                }
            }
            LOG.log(Level.FINE, "Machine IDs loaded: {0}", ids);
            return ids.toArray(new String[ids.size()]);
        }

        private void persistIDs(String[] ids) {
            Preferences prefs = getPrefs();
            // Entries past a new, smaller count stay in the preferences but are never read,
            // because loading stops at the count.
            prefs.putInt(PREF_MAC_ID_COUNT, ids.length);
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                prefs.put(getIdPrefStr(i), id);
            }
            LOG.log(Level.FINE, "Machine IDs saved: {0}", ids);
        }

        private String getIdPrefStr(int index) {
            return PREF_MAC_ID + "." + index;
        }
                    
        private synchronized String getRndValue(){
            Preferences prefs = getPrefs();
            String rnd = prefs.get(PREF_MAC_ID_RND, null);
            if(rnd == null){
                // first use: generate and persist the value
                Random random = new Random();
                // nextInt(0xEF) yields 0..238, so each value is 16..254 and always prints as two
                // hex digits; four of them give an eight-character uppercase string.
                String hex = IntStream.range(0, 4)
                        .map(i -> 0x10 + random.nextInt(0xFF - 0x10))// always two hex digits
                        .mapToObj(Integer::toHexString)
                        .map(String::toUpperCase)
                        .collect(Collectors.joining());
                prefs.put(PREF_MAC_ID_RND, hex);
                rnd = hex;
            }
            return rnd;
        }

        private Preferences getPrefs() {
            // The node is keyed by the runtime class, which is Persisted unless it is subclassed.
            return NbPreferences.forModule(Persisted.this.getClass());
        }
    }
}
