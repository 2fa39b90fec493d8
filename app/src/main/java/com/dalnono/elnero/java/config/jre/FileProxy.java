package com.dalnono.elnero.java.config.jre;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives a file on disk for a class path resource: "resource:a/b/C.class" is copied once into a
 * temporary folder (as a/b/C.class below it).
 */
public class FileProxy {
    private static final String RESOURCE_PREFIX = "resource:";
    /**
     * Resource name to extracted file; guarded by the synchronized getFile.
     */
    private static final Map<String, File> EXTRACTED = new HashMap<>();

    private FileProxy() {
    }

    /**
     * @return the file, or null when the resource does not exist or cannot be copied
     */
    public static synchronized File getFile(String location) {
        String resource = location.startsWith(RESOURCE_PREFIX) ? location.substring(RESOURCE_PREFIX.length()) : location;
        File extracted = EXTRACTED.get(resource);
        // A cached file deleted since is extracted again.
        if (extracted != null && extracted.isFile()) {
            return extracted;
        }
        try (InputStream in = FileProxy.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            // Each extraction uses a new temporary folder; only the file, not the folder, is set
            // for removal on exit.
            Path dir = Files.createTempDirectory("java-config");
            Path file = dir.resolve(resource);
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            file.toFile().deleteOnExit();
            EXTRACTED.put(resource, file.toFile());
            return file.toFile();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
