/*
 * Runs when the module is restored. A one-time step, guarded by a preferences flag, restores the
 * IP-related entities from the level-1 registry when the IPv4 entity exists but the general IP
 * entity is missing. On every start it then passes each property name of every registered entity
 * to TypeNameValidatorLogger. The flag is set whether or not the restore ran, so the check happens
 * once per preference store.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.TypeNameValidatorLogger;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import org.openide.modules.ModuleInstall;
import org.openide.util.NbPreferences;

public class Installer extends ModuleInstall {

    private static final String PREF_IP_ENTITIES_ADDED = "elnero.entities.ip.added";
    private static final String ENTITY_IP = "elnero.IPAddress";
    final private static String ENTITY_IPv4 = "elnero.IPv4Address";
    final private static String ENTITY_IPv6 = "elnero.IPv6Address";
    final private static String ENTITY_NETWORK = "elnero.Network";
    final private static String ENTITY_NETBLOCK = "elnero.Netblock";
    final private static String ENTITY_NETBLOCK_IPv6 = "elnero.NetblockIPv6";
    
    @Override
    public void restored() {
        Preferences prefs = NbPreferences.forModule(getClass());
        EntityRegistry registry = EntityRegistry.getDefault();

        if (!prefs.getBoolean(PREF_IP_ENTITIES_ADDED, false)) {
            // For example, when the registry has elnero.IPv4Address but no elnero.IPAddress, all
            // six names are re-added. When both are present, or IPv4 is absent, nothing changes.
            if (registry.get(ENTITY_IPv4) != null && registry.get(ENTITY_IP) == null) {
                // re-add the IP related entities from the level 1 registry
                Level1EntityRegistry level1Registry = new Level1EntityRegistry();
                reAddEntity(registry, level1Registry, ENTITY_IP);
                reAddEntity(registry, level1Registry, ENTITY_IPv4);
                reAddEntity(registry, level1Registry, ENTITY_IPv6);
                reAddEntity(registry, level1Registry, ENTITY_NETWORK);
                reAddEntity(registry, level1Registry, ENTITY_NETBLOCK);
                reAddEntity(registry, level1Registry, ENTITY_NETBLOCK_IPv6);
            }

            // Set even when no restore was needed, so later starts skip the check.
            prefs.putBoolean(PREF_IP_ENTITIES_ADDED, true);
        }

        checkPropertyNames(registry);
    }

    /**
     * For each property, in order, the logger receives the entity's display name, its type name,
     * the property name and null.
     */
    private void checkPropertyNames(EntityRegistry registry) {
        final TypeNameValidatorLogger typeNameLogger = TypeNameValidatorLogger.getDefault();
        Collection<ElneroEntitySpec> specs = registry.getAll();
        specs.forEach((ElneroEntitySpec spec) -> {
            String entityDisplayName = spec.getDisplayName();
            String typeName = spec.getTypeName();
            DisplayDescriptorCollection properties = spec.getProperties();
            properties.stream()
                    .map(DisplayDescriptor::getName)
                    .forEachOrdered(propName
                            -> typeNameLogger.handleIfInvalid(entityDisplayName, typeName, propName, null)
                    );
        });
    }

    /**
     * Names missing from the level-1 registry are skipped. Removing first makes put take the add
     * path, so the file is written in the spec's default category and a type-added event fires
     * instead of an update.
     */
    private void reAddEntity(EntityRegistry registry, Level1EntityRegistry level1Registry, String name) {
        ElneroEntitySpec spec = level1Registry.get(name);
        if (spec != null) {
            if (!registry.contains(name)){
                registry.put(spec);
            }else {
                registry.remove(name);
                registry.put(spec);
            }
        }
    }
}
