package com.dalnono.elnero.java.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The launcher config file: written by ConfigFileWriter, read back by ConfigFileReader. */
public class ConfigFileTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String _previous;
    private File _file;

    @Before
    public void useTempFile() throws Exception {
        // The location is global, so it is saved here and restored after each test.
        _previous = ConfigFileLocation.get();
        // The etc folder does not exist yet; the first test shows the writer creating it.
        _file = new File(temp.getRoot(), "etc/elnero.conf");
        ConfigFileLocation.set(_file.getPath());
    }

    @After
    public void restore() {
        ConfigFileLocation.set(_previous);
    }

    @Test
    public void newFileRoundTrip() {
        ConfigOptions options = new ConfigOptions();
        // The heap size is in MB.
        options.setMaxHeapSize(3000);
        options.setJavaRuntime("/opt/jdk-17");
        options.setIpVersionSettings(new IPVersionSettings(false,
                new IPVersion(IPVersion.getIPv4Stack().getKey(), false), new IPVersion(IPVersion.getIPv6Addresses().getKey(), true)));
        options.setJava2DSettings(new Java2DSettings(new Java2DProperty(Java2DProperty.getOpenGL().getKey(), true),
                new Java2DProperty(Java2DProperty.getD3D().getKey(), false)));
        new ConfigFileWriter().write(options);

        ConfigOptions read = new ConfigFileReader().read();
        assertEquals(Integer.valueOf(3000), read.getMaxHeapSize());
        assertEquals("/opt/jdk-17", read.getJavaRuntime());
        assertFalse(read.getIpVersionSettings().isManaged());
        assertFalse(read.getIpVersionSettings().getIPv4().isPrefer());
        assertTrue(read.getIpVersionSettings().getIPv6().isPrefer());
        assertTrue(read.getJava2DSettings().getOpenGL().isPrefer());
        assertFalse(read.getJava2DSettings().getD3D().isPrefer());

        // without a heap size nothing is written
        ConfigOptions noHeap = new ConfigOptions();
        noHeap.setJavaRuntime("/elsewhere");
        new ConfigFileWriter().write(noHeap);
        // The runtime still reads as /opt/jdk-17, which shows the file was left alone.
        assertEquals("/opt/jdk-17", new ConfigFileReader().read().getJavaRuntime());
    }

    @Test
    public void existingFileIsEditedInPlace() throws Exception {
        _file.getParentFile().mkdirs();
        // comment lines are not settings; sizes in k and g read as MB
        Files.write(_file.toPath(), "# default_options=\"-J-Xmx9g\"\ndefault_options=\"-J-Xmx1048576k\"\n".getBytes());
        // 1048576k / 1024 = 1024 MB. The commented 9g line would have read as 9216.
        assertEquals(Integer.valueOf(1024), new ConfigFileReader().read().getMaxHeapSize());

        Files.write(_file.toPath(), ("default_userdir=\"${HOME}/.elnero\"\n"
                + "default_options=\"--branding elnero -J-Xmx4g -J-Dsun.java2d.opengl=True -J-Djava.net.preferIPv4Stack=true\"\n"
                + "jdkhome=\"/old/jdk\"\n").getBytes());
        ConfigOptions read = new ConfigFileReader().read();
        // 4g reads as 4 * 1024 = 4096 MB.
        assertEquals(Integer.valueOf(4096), read.getMaxHeapSize());
        assertEquals("/old/jdk", read.getJavaRuntime());
        assertTrue(read.getJava2DSettings().getOpenGL().isPrefer());
        // a flag that is not in the file keeps its default
        assertTrue(read.getJava2DSettings().getD3D().isPrefer());

        // Only the heap and the runtime are set. Every other setting is at its default, and
        // writing defaults removes the IPv4 flag and turns the OpenGL flag off.
        ConfigOptions options = new ConfigOptions();
        options.setMaxHeapSize(2048);
        options.setJavaRuntime("/new/jdk");
        new ConfigFileWriter().write(options);

        String text = new String(Files.readAllBytes(_file.toPath()));
        // Lines the writer has no setting for stay as they were.
        assertTrue(text.contains("default_userdir=\"${HOME}/.elnero\""));
        // A split with -1 gives one piece more than there are matches, so this checks -Xmx2048m
        // appears exactly once: the old -Xmx4g was replaced, not joined by a second value.
        assertEquals(1, text.split("-J-Xmx2048m", -1).length - 1);
        assertEquals(1, text.split("sun.java2d.opengl", -1).length - 1);
        assertFalse(text.contains("preferIPv4Stack"));
        assertFalse(text.contains("/old/jdk"));
        read = new ConfigFileReader().read();
        assertEquals(Integer.valueOf(2048), read.getMaxHeapSize());
        assertEquals("/new/jdk", read.getJavaRuntime());
        assertTrue(read.getIpVersionSettings().isManaged());
        assertFalse(read.getJava2DSettings().getOpenGL().isPrefer());

        // no runtime chosen: the jdkhome line goes
        options.setJavaRuntime(null);
        new ConfigFileWriter().write(options);
        assertNull(new ConfigFileReader().read().getJavaRuntime());
    }
}
