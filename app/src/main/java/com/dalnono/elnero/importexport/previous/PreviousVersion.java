/*
 * Wraps a previous version's config directory and orders instances by the version parsed from the
 * directory name.
 */
package com.dalnono.elnero.importexport.previous;

import com.dalnono.elnero.util.Version;

import java.io.File;

public class PreviousVersion implements Comparable<PreviousVersion> {
    private final File _path;
    
    public PreviousVersion(File path) {
        _path = path;
    }
    
    public File getPath() {
        return _path;
    }
    
    public Version getVersion() {
        return PreviousConfigDirs.getVersion(_path.getName());
    }
    
    @Override
    public String toString() {
        // toString and compareTo parse the name on every call and rely on getVersion returning
        // non-null, as it does for names that passed filterNewerThan.
        return getVersion().toString(false, false, false);
    }

    @Override
    public int compareTo(PreviousVersion o) {
        return getVersion().compareTo(o.getVersion());
    }
}
