package com.dalnono.elnero.java.config.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.java.config.ConfigFileLocation;
import com.dalnono.elnero.java.config.ConfigFileReader;
import com.dalnono.elnero.java.config.ConfigOptions;
import com.dalnono.elnero.java.config.jre.JavaUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.NbPreferences;

/** First start of the Java settings module: the local runtimes are probed and the launcher config is written. */
public class InstallerTest {

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void firstStartWritesLauncherConfigAndLaterStartDropsOldIPv4Flag() throws Exception {
        // Clears any path another test left, so initConfigPath sets the one the module uses.
        ConfigFileLocation.set(null);
        JavaOptions.initConfigPath();
        File config = new File(ConfigFileLocation.get());
        // Deleted, so restored() behaves as on a first start.
        config.delete();
        Preferences prefs = NbPreferences.forModule(Installer.class);

        Installer installer = new Installer();
        installer.restored();
        assertTrue(config.isFile());
        ConfigOptions options = new ConfigFileReader().read();
        assertNotNull(options.getJavaRuntime());
        // The probed runtime must contain a java executable that can actually be run.
        assertTrue(JavaUtils.getExecutable(new File(options.getJavaRuntime())).canExecute());
        assertTrue(options.getMaxHeapSize() > 0);
        assertEquals(options.getMaxHeapSize(), JavaOptions.getMaxMemory());
        assertTrue(options.getIpVersionSettings().isManaged());
        // After the first start the flag is False, so later starts do not touch the IP settings.
        assertEquals("False", prefs.get(Installer.REMOVE_IPV4, null));

        // an install from before the IPv4 change: the preferIPv4Stack=true flag goes, once
        String text = new String(Files.readAllBytes(config.toPath()));
        // The flags go in after the G1GC option the first start wrote; if that option is not
        // written, this replace does nothing and the next check fails.
        Files.write(config.toPath(), text.replace("-J-XX:+UseG1GC", "-J-XX:+UseG1GC -J-Djava.net.preferIPv4Stack=true -J-Djava.net.preferIPv6Addresses=false").getBytes());
        assertFalse(new ConfigFileReader().read().getIpVersionSettings().isManaged());
        // True arms the one-time removal for the next start.
        prefs.put(Installer.REMOVE_IPV4, "True");

        installer.restored();
        String after = new String(Files.readAllBytes(config.toPath()));
        assertFalse(after.contains("preferIPv4Stack"));
        assertTrue(new ConfigFileReader().read().getIpVersionSettings().isManaged());
        assertEquals(options.getJavaRuntime(), new ConfigFileReader().read().getJavaRuntime());
        // The flag goes back to False, so the removal happens only once.
        assertEquals("False", prefs.get(Installer.REMOVE_IPV4, null));
    }
}
