/*
 * On module start, queues a task on the UI run queue that shows the previous-configuration
 * importer once. It runs on the first run only, tracked by a module preference flag.
 */
package com.dalnono.elnero.importexport;

import com.dalnono.elnero.importexport.previous.PreviousConfigImporter;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.io.IOException;
import java.util.prefs.Preferences;

import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class Installer extends ModuleInstall {
    private static final String FIRST_RUN = "firstRun";

    private static final boolean PREVIOUS_CONFIG_IMPORT_SHOW_DISABLED_FOR_NOW = true;

    @Override
    public void restored() {
        UIRunQueue uiRunQ = UIRunQueue.instance();
        uiRunQ.queue(50, "Previous Config Importer", ()->{
            if(isFirstRun()) {
                // The flag is cleared before show, so even a failure in show keeps the importer
                // from appearing on the next start.
                setFirstRun(false);
                try {
                    new PreviousConfigImporter().show();
                } catch(IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        });
    }

    private boolean isFirstRun() {
        Preferences prefs = NbPreferences.forModule(Installer.class);
        // Defaults to true when the key has never been stored.
        return prefs.getBoolean(FIRST_RUN, true);
    }

    private void setFirstRun(boolean value) {
        Preferences prefs = NbPreferences.forModule(Installer.class);
        prefs.putBoolean(FIRST_RUN, value);
    }

}
