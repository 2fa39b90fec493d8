/*
 * Defines how discovered entities and icons are reconciled with existing ones, and supplies a
 * process-wide rules instance. getDefault prefers an implementation registered in the global
 * Lookup and otherwise falls back to Default, which persists the choices in module preferences.
 * Replace is a fixed policy whose setters reject any change.
 */
package com.dalnono.elnero.discovery;

import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public abstract class DiscoveryMergingRules {
    public enum EntityRule {
        REPLACE, MERGE, IGNORE
    }
    public enum IconRule{
        REPLACE, IGNORE
    }
    
    private static DiscoveryMergingRules _default;
    
    /**
     * Synchronized so concurrent first calls resolve and cache a single instance; once set, the
     * cached value is returned without another lookup.
     */
    public synchronized static DiscoveryMergingRules getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(DiscoveryMergingRules.class);
            if(_default == null){
                _default = new Default();
            }
            
        }
        return _default;
    }
    
    public abstract EntityRule getEntityRule();
    public abstract void setEntityRule(EntityRule rule);
    
    public abstract IconRule getIconRule();
    public abstract void setIconRule(IconRule rule);

    public static class Replace extends DiscoveryMergingRules {

        @Override
        public EntityRule getEntityRule() {
            return EntityRule.REPLACE;
        }

        @Override
        public void setEntityRule(EntityRule rule) {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public IconRule getIconRule() {
            return IconRule.REPLACE;
        }

        @Override
        public void setIconRule(IconRule rule) {
            throw new UnsupportedOperationException("Not supported.");
        }
        
    }

    private static class Default extends DiscoveryMergingRules {

        private final String PREF_ENTITY_RULE = "elnero.discover.match.entity";
        private final String PREF_ICON_RULE = "elnero.discover.match.icon";

        @Override
        public EntityRule getEntityRule() {
            // Falls back to MERGE when nothing is stored; valueOf throws IllegalArgumentException
            // if the stored string is not an EntityRule name.
            return EntityRule.valueOf(getPrefs().get(PREF_ENTITY_RULE, EntityRule.MERGE.name()));
        }

        @Override
        public void setEntityRule(EntityRule rule) {
            getPrefs().put(PREF_ENTITY_RULE, rule.name());
        }

        @Override
        public IconRule getIconRule() {
            // Defaults to IGNORE when unset; a stored name that is not an IconRule makes valueOf
            // throw.
            return IconRule.valueOf(getPrefs().get(PREF_ICON_RULE, IconRule.IGNORE.name()));
        }

        @Override
        public void setIconRule(IconRule rule) {
            getPrefs().put(PREF_ICON_RULE, rule.name());
        }
        
        /**
         * Both keys live in the same preferences node, the one for the module of
         * DiscoveryMergingRules.
         */
        private Preferences getPrefs() {
            return NbPreferences.forModule(DiscoveryMergingRules.class);
        }
    }
}
