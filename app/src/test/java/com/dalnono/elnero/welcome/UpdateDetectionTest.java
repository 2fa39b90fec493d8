package com.dalnono.elnero.welcome;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.welcome.update.UpdateUtils;

import java.nio.file.Files;
import java.util.Collection;

import org.junit.Test;
import org.netbeans.api.autoupdate.UpdateElement;
import org.netbeans.api.autoupdate.UpdateUnitProvider;
import org.netbeans.api.autoupdate.UpdateUnitProviderFactory;

/**
 * The update wizard's detection (UpdateUtils) offers what a local update catalogue lists for the
 * installed modules: the newer Elnero main module, not the module that is not installed.
 */
public class UpdateDetectionTest {

    @Test
    public void offersTheNewerVersionOfInstalledModulesOnly() throws Exception {
        // A temporary user directory is used only when the run supplies none, so a configured one
        // is kept.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        UpdateUnitProvider catalogue = UpdateUnitProviderFactory.getDefault().create("elnero-test-catalogue",
                "Local catalogue", getClass().getResource("update/updates.xml"));
        try {
            // The refresh is forced so the catalogue is loaded before detection reads it. A null
            // handle means no progress is shown.
            catalogue.refresh(null, true);
            Collection<UpdateElement> updates = UpdateUtils.getAvailableUpdates();
            // Exactly one update is expected: the catalogue's module that is not installed must
            // not be counted.
            assertEquals(1, updates.size());
            UpdateElement update = updates.iterator().next();
            assertEquals("com.dalnono.elnero", update.getCodeName());
            assertEquals("1.1", update.getSpecificationVersion());
            // This is the byte size of that one update, as the catalogue lists it.
            assertEquals(2048000L, UpdateUtils.getDownloadSize(updates));
        } finally {
            // The provider is removed even on failure, so it does not stay registered for later
            // tests in the same JVM.
            UpdateUnitProviderFactory.getDefault().remove(catalogue);
        }
    }
}
