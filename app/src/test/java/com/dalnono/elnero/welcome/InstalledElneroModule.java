package com.dalnono.elnero.welcome;

import java.util.Collections;
import java.util.Set;

import org.openide.modules.Dependency;
import org.openide.modules.ModuleInfo;
import org.openide.modules.SpecificationVersion;

/** The installed Elnero main module as the platform's autoupdate sees it in the test JVM (registered for tests only). */
public class InstalledElneroModule extends ModuleInfo {
    /**
     * This code name base is the one UpdateDetectionTest expects on the single update it is
     * offered.
     */
    @Override public String getCodeNameBase() { return "com.dalnono.elnero"; }
    @Override public int getCodeNameRelease() { return -1; }
    @Override public String getCodeName() { return getCodeNameBase(); }
    /**
     * This is kept below the 1.1 the test catalogue offers, so that entry counts as a newer
     * version of an installed module.
     */
    @Override public SpecificationVersion getSpecificationVersion() { return new SpecificationVersion("1.0"); }
    @Override public boolean isEnabled() { return true; }
    @Override public Object getAttribute(String attr) { return null; }
    @Override public Object getLocalizedAttribute(String attr) { return null; }
    @Override public Set<Dependency> getDependencies() { return Collections.emptySet(); }
    @Override public boolean owns(Class<?> clazz) { return false; }
}
