/*
 * Runs when the module starts and when it shuts down. On restore it registers the log formatter
 * and raises some log thresholds on non-dev builds. It then checks that the user, cache and temp
 * directories accept a new file, exiting the process if one does not; the installation directory
 * is checked too, but a failure there only warns. After these checks it clears the file store,
 * records and logs the startup history, loads the URLs and starts slowness detection. close clears
 * the file store again and shuts down the startup history.
 */
package com.dalnono.elnero.util;

import com.dalnono.elnero.util.logs.LogFormatter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.openide.modules.ModuleInstall;
import org.openide.modules.Places;
import org.openide.util.Exceptions;

public class Installer extends ModuleInstall {

    private static final Logger LOG = Logger.getLogger(Installer.class.getName());

    @Override
    public void restored() {
        LogFormatter.register();
        disableOrderingClassWarningLogs();

        File userDir = Places.getUserDirectory();
        File cacheDir = Places.getCacheDirectory();
        File tmpDir = new File(System.getProperty("java.io.tmpdir"));

        checkWritable("User Directory", userDir);
        checkWritable("Cache Directory", cacheDir);
        checkWritable("Temp Directory", tmpDir);

        String installDirString = System.getProperty("netbeans.home");
        if (!StringUtilities.isNullOrEmpty(installDirString)) {
            File installDir = new File(installDirString);
            checkWritable("Installation Directory", installDir, false);
        }

        // The stores are touched only after the required checks, since a failed required check has
        // already exited the process.
        FileStore.getDefault().clear();
        StartupHistoryStore.getDefault().recordStartup();
        StartupHistoryStore.getDefault().logHistory();

        loadElneroUrls();
        SlownessDetector.start();
    }

    @Override
    public void close() {
        FileStore.getDefault().clear();
        StartupHistoryStore.getDefault().shutdown();
    }

    private void loadElneroUrls() {
        // The result is discarded; only the call matters here.
        ElneroUrl.getCurrent();
    }

    /**
     * For non-dev builds, raises the log levels of the Ordering class and of
     * the undertow, xnio and jboss threads loggers, then reloads the logging
     * configuration.
     */
    private void disableOrderingClassWarningLogs() {
        // Each value is one above the named level (WARNING 900 gives 901, INFO 800 gives 801),
        // putting messages at that level and below under the threshold. The two groups sit in
        // separate try blocks, so a failure in the first still lets the second run.
        if (!Version.getCurrent().isDevBuild()) {
            try {
                System.setProperty("org.openide.filesystems.Ordering.level", "" + (Level.WARNING.intValue() + 1));
                LogManager.getLogManager().readConfiguration();
            } catch (IOException | SecurityException ex) {
                LOG.log(Level.WARNING, "Failed to disable Ordering class logging for levels <= Level.WARNING: {0}", ex.toString());
            }

            try {
                System.setProperty("io.undertow.level", "" + (Level.INFO.intValue() + 1));
                System.setProperty("org.xnio.level", "" + (Level.INFO.intValue() + 1));
                System.setProperty("org.xnio.nio.level", "" + (Level.INFO.intValue() + 1));
                System.setProperty("org.jboss.threads.level", "" + (Level.INFO.intValue() + 1));
                LogManager.getLogManager().readConfiguration();
            } catch (IOException | SecurityException ex) {
                LOG.log(Level.WARNING, "Failed to disable logging for levels <= Level.INFO: {0}", ex.toString());
            }

        }
    }

    private void checkWritable(String dirName, File dir) {
        checkWritable(dirName, dir, true);
    }

    private void checkWritable(String dirName, File dir, boolean throwError) {
        boolean writable = false;
        Throwable throwable = null;
        try {
            // Writability is tested by really creating and deleting a temp file. Because Throwable
            // is caught, a missing directory, a permission error or a failed delete all count as
            // not writable.
            Path tempFile = Files.createTempFile(dir.toPath(), null, null);
            writable = tempFile.toFile().canWrite();
            Files.delete(tempFile);
        } catch (Throwable t) {
            throwable = t;
        }

        if (throwable != null || !writable) {
            LOG.log(throwError ? Level.SEVERE : Level.WARNING, "The {0} is not writable: {1}", new Object[]{dirName, dir});
            if (throwable != null) {
                if (throwError) {
                    Exceptions.printStackTrace(throwable);
                } else {
                    // In warn-only mode the cause, or else the message, is logged instead of a
                    // full stack trace.
                    Throwable cause = throwable.getCause();
                    LOG.log(Level.WARNING, cause != null ? cause.toString() : throwable.getMessage());
                }
            }
            if (throwError) {
                // A failed required directory ends the application with status 1.
                System.exit(1);
            }
        } else {
            LOG.log(Level.INFO, "The {0} is writable: {1}", new Object[]{dirName, dir});
        }
    }
}
