package com.dalnono.elnero.java.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the launcher config file written by {@link ConfigFileWriter}: the -J-Xmx, IP stack and
 * Java 2D options of the default_options line and the jdkhome line. Settings missing from the file
 * keep their defaults.
 */
public class ConfigFileReader extends ConfigFileIO {
    /**
     * Digits with an optional unit, e.g. -J-Xmx4g, which reads as 4096 MB.
     */
    private static final Pattern MAX_HEAP = Pattern.compile("-J-Xmx(\\d+)([kKmMgG]?)");
    /**
     * Only a quoted jdkhome value at the start of a line is read.
     */
    private static final Pattern JDK_HOME = Pattern.compile("^\\s*jdkhome=\"([^\"]*)\"", Pattern.MULTILINE);

    public ConfigOptions read() {
        ConfigOptions options = new ConfigOptions();
        String path = getUserConfigFilePath();
        // A missing path or file yields the defaults, not an error.
        if (path == null || !new File(path).isFile()) {
            return options;
        }
        String text;
        try {
            // comment lines are not settings
            text = new String(Files.readAllBytes(new File(path).toPath())).replaceAll("(?m)^\\s*#.*$", "");
        } catch (IOException ex) {
            ex.printStackTrace();
            return options;
        }
        Matcher m = MAX_HEAP.matcher(text);
        // Only the first -Xmx in the file counts.
        if (m.find()) {
            long size = Long.parseLong(m.group(1));
            // Converted to MB: 2g gives 2048, 524288k gives 512, a bare 1073741824 bytes gives
            // 1024; m stays as is.
            switch (m.group(2).toLowerCase()) {
                case "g":
                    size *= 1024;
                    break;
                case "k":
                    size /= 1024;
                    break;
                case "":
                    size /= 1024 * 1024;
                    break;
                default:
                    break;
            }
            options.setMaxHeapSize((int) size);
        }
        m = JDK_HOME.matcher(text);
        if (m.find()) {
            options.setJavaRuntime(m.group(1));
        }
        Boolean ipv4 = readFlag(text, IPVersion.getIPv4Stack().getKey());
        Boolean ipv6 = readFlag(text, IPVersion.getIPv6Addresses().getKey());
        // Either IP flag in the file makes the IP settings unmanaged; a flag that is absent counts
        // as false.
        if (ipv4 != null || ipv6 != null) {
            options.setIpVersionSettings(new IPVersionSettings(false,
                    new IPVersion(IPVersion.getIPv4Stack().getKey(), Boolean.TRUE.equals(ipv4)),
                    new IPVersion(IPVersion.getIPv6Addresses().getKey(), Boolean.TRUE.equals(ipv6))));
        }
        Java2DProperty openGL = Java2DProperty.getOpenGL();
        Java2DProperty d3d = Java2DProperty.getD3D();
        Boolean openGLValue = readFlag(text, openGL.getKey());
        Boolean d3dValue = readFlag(text, d3d.getKey());
        // Java 2D flags missing from the file keep their Java defaults (OpenGL off, Direct3D on).
        options.setJava2DSettings(new Java2DSettings(
                new Java2DProperty(openGL.getKey(), openGLValue != null ? openGLValue : openGL.isPrefer()),
                new Java2DProperty(d3d.getKey(), d3dValue != null ? d3dValue : d3d.isPrefer())));
        return options;
    }

    private static Boolean readFlag(String text, String key) {
        // The key is matched literally and the value case-insensitively; null when absent, so
        // callers can tell it from false.
        Matcher m = Pattern.compile(Pattern.quote(key) + "=(true|false)", Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? Boolean.valueOf(m.group(1).toLowerCase()) : null;
    }
}
