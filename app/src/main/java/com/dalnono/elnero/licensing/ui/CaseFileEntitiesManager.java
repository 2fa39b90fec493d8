/*
 * Removes the level-2 entity types from the default EntityRegistry when the license leaves free
 * offline mode. init queues the setup on UIRunQueue, which registers a license change listener and
 * records the current mode in caseFile. Each change is then handled on the Swing thread and
 * compared with that stored flag.
 */
package com.dalnono.elnero.licensing.ui;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.registry.Level2EntityRegistry;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import javax.swing.SwingUtilities;

public class CaseFileEntitiesManager {

    /**
     * Holds whether the previously seen mode was free offline, because the removal depends on the
     * transition and not on the current mode alone.
     */
    private static boolean caseFile;

    public static void init() {
        UIRunQueue.instance().queue(30000, "CaseFile Entities Manager", () -> {
            LicenseManager licMan = LicenseManager.getInstance();
            licMan.addChangeListener(e -> SwingUtilities.invokeLater(() -> licenseChanged()));

            caseFile = licMan.getLicenseMode(false).isFreeOfflineMode();
        });
    }

    private static void licenseChanged() {
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);

        // Only the change from free offline to another mode removes types. true followed by false
        // removes them, while false followed by false does nothing.
        if (caseFile && !licenseMode.isFreeOfflineMode()) {
            Level2EntityRegistry level2EntityRegistry = new Level2EntityRegistry();
            EntityRegistry entityRegistry = EntityRegistry.getDefault();

            level2EntityRegistry.getAll().forEach(spec -> entityRegistry.remove(spec.getTypeName()));
        }

        // Updated after the removal, so the next change is compared against this mode.
        caseFile = licenseMode.isFreeOfflineMode();
    }
}
