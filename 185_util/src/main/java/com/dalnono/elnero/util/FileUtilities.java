/*
 * Gathers file helpers for copying a stream into a file, creating nested folders in the NetBeans
 * configuration filesystem, and extracting file extensions. It also chooses a per-user or shared
 * settings directory from system properties and environment variables. On Windows the settings
 * lookup goes through getEnvVar, which on XP extends the all-users profile path with the APPDATA
 * folder name.
 */
package com.dalnono.elnero.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class FileUtilities {
    
    private static String ENV_ALLUSERSPROFILE = "ALLUSERSPROFILE";
            
    private FileUtilities() {
    }
    
    /**
     * Copies in 1024-byte chunks until read returns zero or less. Only the output stream is closed
     * here, so src stays open for the caller, and an existing destFile is overwritten.
     */
    public static void writeTo(InputStream src, File destFile) throws IOException {
        FileOutputStream fos = null;
        try {
            byte[] buf = new byte[1024];
            fos = new FileOutputStream(destFile);
            int len = src.read(buf, 0, buf.length);
            while(len > 0) {
                fos.write(buf, 0, len);
                len = src.read(buf, 0, buf.length);
            }
        } finally {
            if(fos != null) {
                fos.close();
            }
        }
    }
    
    public static FileObject getOrCreate(String path) throws IOException {
        FileObject parent = FileUtil.getConfigRoot();
        return getOrCreate(parent, path);
    }

    /**
     * Walks the slash-separated segments from parent and creates each missing folder, so "a/b/c"
     * yields a, then a/b, then a/b/c, and the deepest folder is returned.
     */
    public static FileObject getOrCreate(FileObject parent, String path) throws IOException {
        String[] folders = path.split("/");
        FileObject fo = parent;
        for (String folder : folders) {
            fo = getOrCreateSingle(fo, folder);
        }
        return fo;
    }

    private static FileObject getOrCreateSingle(FileObject parent, String folder) throws IOException {
        // Existing folders are reused, so calling getOrCreate twice with the same path does not
        // fail.
        if (parent.getFileObject(folder) == null) {
            parent.createFolder(folder);
        }
        return parent.getFileObject(folder);
    }

    /**
     * Get the extension of a file.
     */
    public static String getFileExtension(File file) {
        if (file == null) {
            return null;
        }
        return getFileExtension(file.getName());
    }

    /**
     * Get the extension of a file.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }

        // Takes the text after the last dot: "a.tar.gz" gives "gz", while "name." and "README"
        // both give an empty string.
        int index = fileName.lastIndexOf('.');
        if (index >= 0 && index < fileName.length() - 1) {
            return fileName.substring(index + 1);
        } else {
            return "";
        }
    }
    
    public static File getUserHome() {
        String dir = System.getProperty("user.home");
        return new File(dir);
    }
    
    public static File getAllUsersSettings() {
        if (isWindows()) {
            // On Windows the folder is ALLUSERSPROFILE/Dalnono/Elnero, created if absent and made
            // writable for every user because ownerOnly is false; elsewhere the netbeans.user
            // property is used.
            File profilePath = new File(getEnvVar(ENV_ALLUSERSPROFILE), "Dalnono");
            File configPath = new File(profilePath, "Elnero");
            configPath.mkdirs();
            configPath.setWritable(true, false);                        
            return configPath;
        }
        String dir = System.getProperty("netbeans.user");
        return new File(dir);
    }
    
    public static void windowsFullControl(File dir) {
    }
    
    
    private static String getEnvVar(String envVar) {
        String ret = System.getenv(envVar);
        // On Windows XP the last path segment of APPDATA is appended to the all-users profile
        // path.
        if (envVar.equalsIgnoreCase(ENV_ALLUSERSPROFILE) && isWindowsXP()) {
            ret = ret.concat(System.getProperty("file.separator")).concat(getAppdataFolderName());
        }
        return ret;
    }
    
    private static boolean isWindows() {
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            return true;
        }
        return false;
    }
    
    private static boolean isWindowsXP() {
        // Unlike isWindows, this match is case-sensitive.
        if (System.getProperty("os.name").contains("Windows XP")) {
            return true;
        }
        return false;
    }

    private static String getAppdataFolderName() {
        String appdata = System.getenv("APPDATA");
        // split takes a regular expression, so the separator is prefixed with a backslash to be
        // matched literally.
        String[] parts = appdata.split("\\" + System.getProperty("file.separator"));
        return parts[parts.length - 1];
    }
}
