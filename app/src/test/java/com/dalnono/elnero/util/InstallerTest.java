package com.dalnono.elnero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbPreferences;

/** Start-up of the util module: directory checks, file store cleared, start recorded in the history. */
public class InstallerTest {

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void startupClearsFileStoreAndRecordsTheStart() throws Exception {
        // Put in the store before restored(), which must delete it.
        File stale = new File(FileStore.getDefault().getDir(), "left-from-last-run.txt");
        // The store directory may not exist yet on a fresh user directory.
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{1});

        Installer installer = new Installer();
        installer.restored();
        assertFalse(stale.exists());
        assertTrue(ElneroUrl.getCurrent().getGatewayBase().startsWith("http://localhost"));

        // close waits for the history writer; the start is then stored as the newest session
        installer.close();
        Preferences session = NbPreferences.forModule(StartupHistoryStore.class).node("startup-history").node("session0");
        String time = session.get("time", null);
        assertNotNull(time);
        // The time is stored as epoch milliseconds in a string, so it must be within the last
        // minute.
        assertTrue(System.currentTimeMillis() - Long.parseLong(time) < 60_000);
        // No events were recorded during this start.
        assertEquals(0, session.getInt("eventCount", -1));
    }

    @Test
    public void startupTasksQueuedAfterOneThatThrowsStillRun() throws Exception {
        UIRunQueue queue = new UIRunQueue();
        CountDownLatch ran = new CountDownLatch(1);
        queue.queue(0, () -> {
            throw new IllegalStateException("a start-up task fails");
        });
        // Queued after the failing task; it must still run.
        queue.queue(1, ran::countDown);
        // The ten-second bound turns a stalled queue into a failure instead of a hang.
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
