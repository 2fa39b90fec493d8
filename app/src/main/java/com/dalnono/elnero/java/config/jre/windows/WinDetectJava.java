/*
 * Adds Windows-specific Java home directories to the set that the base detector already collects,
 * first from the registry and then from the PATH variable. For each of the two registry views it
 * walks 21 vendor keys, enumerates their subkeys, and reads the install directory from the value
 * that vendor's layout uses. Trailing separators are stripped so that equal directories compare
 * equal in the returned set. A failure on one key is printed and does not stop the scan.
 */
package com.dalnono.elnero.java.config.jre.windows;

import com.dalnono.elnero.java.config.jre.DetectJavas;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Set;

/**
 * Windows specific java detection.
 *
 */
public class WinDetectJava extends DetectJavas {
    
    @Override
    protected Set<String> getPathsToTry() {
        Set<String> javaPaths = super.getPathsToTry();

        // Support 32-bit and 64-bit windows (registry views 0x200 and 0x100)
        int[] archs = new int[]{512, 256};
        
        String[] basePathsToTry = new String[]{
            // registry keys of known Java vendors
            "SOFTWARE\\Eclipse Adoptium\\JDK",
            "SOFTWARE\\Eclipse Adoptium\\JRE",
            "SOFTWARE\\AdoptOpenJDK\\JDK",
            "SOFTWARE\\AdoptOpenJDK\\JRE",
            "SOFTWARE\\JavaSoft\\JDK",
            "SOFTWARE\\JavaSoft\\JRE",
            "SOFTWARE\\Microsoft\\JDK",
            "SOFTWARE\\Microsoft\\JRE",
            "SOFTWARE\\Azul Systems\\Zulu",
            "SOFTWARE\\BellSoft\\Liberica",
            "SOFTWARE\\JavaSoft\\Java Development Kit",
            "SOFTWARE\\JavaSoft\\Java Runtime Environment",
            "SOFTWARE\\JRockit\\Java Runtime Environment",
            "SOFTWARE\\JRockit\\Java Development Kit",
            "SOFTWARE\\JRockit\\JDK",
            "SOFTWARE\\JRockit\\JRE",
            "SOFTWARE\\IBM\\Java Runtime Environment",
            "SOFTWARE\\IBM\\Java2 Runtime Environment",
            "SOFTWARE\\IBM\\Java Development Kit",
            "SOFTWARE\\IBM\\JDK",
            "SOFTWARE\\IBM\\JRE"
        };
        // Each vendor key is read once per registry view, so a runtime visible in both views
        // yields the same string twice and is stored once by the set.
        for (int arch : archs) {
            for (String pathToTry : basePathsToTry) {
                System.out.println("regKey = " + pathToTry);
                // Any exception from one lookup is printed and the loop goes on to the next key.
                try {
                    // -2147483646 is HKEY_LOCAL_MACHINE
                    List<String> roots = WinRegistry.readStringSubKeys(-2147483646, pathToTry, arch);
                    if (roots != null) {
                        for (String singleRoot : roots) {
                            // For example "SOFTWARE\\JavaSoft\\JDK" with subkey "17" gives
                            // "SOFTWARE\\JavaSoft\\JDK\\17".
                            String keyPath = pathToTry + "\\" + singleRoot;
                            String foundPath;
                            // For these two vendors the directory sits in a "Path" value under
                            // hotspot\MSI, with openj9\MSI tried when that is absent.
                            if (pathToTry != null && (pathToTry.contains("AdoptOpenJDK") || pathToTry.contains("Microsoft"))) {
                                foundPath = WinRegistry.readString(-2147483646, keyPath + "\\hotspot\\MSI", "Path", arch);
                                if (foundPath == null) {
                                    foundPath = WinRegistry.readString(-2147483646, keyPath + "\\openj9\\MSI", "Path", arch);
                                }
                            } else if (pathToTry != null && (pathToTry.contains("Azul") || pathToTry.contains("BellSoft"))) {
                                // These vendors store the directory as "InstallationPath" directly
                                // on the subkey.
                                foundPath = WinRegistry.readString(-2147483646, keyPath, "InstallationPath", arch);
                            } else {
                                // All other vendors are tried for "JavaHome" first, then for
                                // "INSTALLDIR" under the MSI subkey.
                                foundPath = WinRegistry.readString(-2147483646, keyPath, "JavaHome", arch);
                                if (foundPath == null) {
                                    foundPath = WinRegistry.readString(-2147483646, keyPath + "\\MSI", "INSTALLDIR", arch);
                                }
                            }
                            // Values of length 0 or 1 are dropped; one trailing separator is
                            // removed, e.g. "C:\\Java\\jdk17\\" becomes "C:\\Java\\jdk17",
                            // matching the form produced by the PATH scan.
                            if (foundPath != null && foundPath.length() > 1) {
                                if (foundPath.endsWith("\\") || foundPath.endsWith(File.separator)) {
                                    foundPath = foundPath.substring(0, foundPath.length() - 1);
                                }
                                System.out.println(keyPath + ": " + foundPath);
                                javaPaths.add(foundPath);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // PATH entries are added after the registry results.
        addJavasFromPath(javaPaths);
        
        return javaPaths;
    }

    /**
     * Splits PATH on the Windows separator ';' and keeps only existing directories whose absolute
     * path contains "jdk" in any case. A directory ending in "bin" is replaced by its parent, e.g.
     * "C:\\Java\\jdk-17\\bin" becomes "C:\\Java\\jdk-17"; other matching entries are kept as they
     * are.
     */
    private void addJavasFromPath(Set<String> javaPaths) {
        String envPath = System.getenv("PATH");
        if(envPath != null && envPath.length() > 0){
            String[] paths = envPath.split(";");
            for(String envP : paths){
                try{
                    File f = new File(envP);
                    if(f.isDirectory()){
                        String abs = f.getAbsolutePath();
                        if(abs.toLowerCase().contains("jdk")){
                            if(abs.toLowerCase().endsWith("bin") || abs.toLowerCase().endsWith("bin" + File.separator)){
                                //remove bin
                                f = f.getParentFile();
                                if (f != null && f.isDirectory()) {
                                    abs = f.getAbsolutePath();
                                    if (abs.endsWith("\\") || abs.endsWith(File.separator)) {
                                        abs = abs.substring(0, abs.length() - 1);
                                    }
                                } else {
                                    // The empty catch below swallows this, so an entry whose
                                    // parent is missing is just skipped.
                                    throw new FileNotFoundException();
                                }
                            }
                            
                            //don't accept duplicates
                            if (!javaPaths.contains(abs)) {
                                javaPaths.add(abs);
                            }
                        
                        }
                        

                    }
                }catch(Exception ex){
                }
            }
        }
    }

}
