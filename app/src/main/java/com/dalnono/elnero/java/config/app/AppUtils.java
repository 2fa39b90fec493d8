package com.dalnono.elnero.java.config.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility for the main app.
 */
public class AppUtils {
    
    public static final String APPNAME_CONF = "elnero";
    
    /**
     * Returns the per-user config file path for the installed version, or null when the install
     * dir, the install conf or its version line cannot be found, or when any step throws; failures
     * are only logged.
     */
    public static String getConfigFilePath() {
        String configFile = null;
        URL location = AppUtils.class.getProtectionDomain().getCodeSource().getLocation();
        System.out.println("pwd: " + location);
        try {
            //read install conf
            String stringLocation = location.toString();
            String jarPrefix = "^jar:(.*?)\\!.*$"; // strips the jar: URL down to the jar file itself
            // For a "jar:file:/a/b.jar!/x" location this yields "file:/a/b.jar"; a plain file URL
            // does not match and comes back unchanged.
            String modified = stringLocation.replaceAll(jarPrefix, "$1");
            File f;
            // An unchanged string means the location was not a jar: URL, so the original URL is
            // converted directly.
            if (modified.equals(stringLocation)) {
                f = new File(location.toURI());
            } else {
                f = new File(new URI(modified));
            }
            System.out.println("file: " + f);
            
            
            // The jar is expected six directory levels below the install dir, so moving this jar
            // in the tree changes which etc/elnero.conf is read.
            File installDir = getInstallDir(f);
            System.out.println("installDir: " + installDir);
            if (installDir != null) {
                File installConfFile = getElneroConfFile(installDir);
                //fall back to a elnero.conf in the working directory
                if (!installConfFile.isFile()) {
                    //find local config too
                    installConfFile = new File(APPNAME_CONF + ".conf");
                }
                
                // This is reached with either the install conf or the working-directory fallback,
                // so the messages report whichever was tried last.
                if (installConfFile.isFile()) {
                    System.out.println("install conf: " + installConfFile.getAbsolutePath());
                    String iVersion = getInstallVersion(installConfFile);
                    if (iVersion != null) {
                        System.out.println("install version: " + iVersion);
                        //found the install version, now construct the userconf file path - cross platform compatible
                        final String userConf = buildConfigFilePath(iVersion);
                        
                        System.out.println("user conf: " + userConf);

                        configFile = userConf;
                    } else {
                        System.out.println("Could not find installed version in:" + installConfFile.getPath());
                    }
                } else {
                    System.out.println("Could not find " + installConfFile.getPath());
                }
            } else {
                System.out.println("Could not find install dir for: " + f.getPath());
            }
        } catch (Exception ex) {
            Logger.getLogger(AppUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return configFile;
    }
    
    // the install dir is six levels above the jar; null if the tree is shallower
    private static File getInstallDir(File thisJar) {
        File etcDir = thisJar.getParentFile();
        if (etcDir != null) {
            File javaDir = etcDir.getParentFile();
            if (javaDir != null) {
                File binDir = javaDir.getParentFile();
                if (binDir != null) {
                    File configDir = binDir.getParentFile();
                    if (configDir != null) {
                        File elneroDir = configDir.getParentFile();
                        if (elneroDir != null) {
                            return elneroDir.getParentFile();
                        } else {
                            return elneroDir;
                        }
                    } else {
                        return configDir;
                    }
                } else {
                    return binDir;
                }
            } else {
                return javaDir;
            }
        } else {
            return etcDir;
        }
    }
    
    private static File getElneroConfFile(File installDir) {
        // the elnero bin conf file matching this jar
        File etc = new File(installDir, "etc");
        return new File(etc, "elnero.conf");
    }
    
    /**
     * Returns the text between the last '/' and the last double quote of the first line containing
     * default_userdir=, for example "x.y.z" from userdir="${HOME}/.myapp/x.y.z". Returns null when
     * no line matches; a line lacking either character can throw StringIndexOutOfBoundsException.
     */
    private static String getInstallVersion(File installConf) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(installConf));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                if (line.contains("default_userdir=")) {
                    //found version
                    // userdir="${HOME}/.myapp/x.y.z"
                    return line.substring(line.lastIndexOf('/') + 1, line.lastIndexOf('\"'));
                }
            }
        } finally {
            // Closed in finally so the reader is released even when the early return or substring
            // exception leaves the loop.
            reader.close();
        }
        return null;
    }

    /*
     * Construct user conf path using environment variables directly,
     * choosing the base directory based on the user's OS.
     */
    private static String buildConfigFilePath(String version) {
        // Each branch passes an environment variable to the StringBuilder constructor, which
        // throws NullPointerException if HOME or APPDATA is unset; the caller's catch then turns
        // that into a null result.
        StringBuilder sb;
        
        /* Check if we're in macOS, if so, different path to use:
        $HOME/Library/Application Support/elnero
        */
        if(System.getProperty("os.name").toLowerCase().startsWith("mac")){
            //grab $HOME var for macOS
            sb = new StringBuilder(System.getenv("HOME"));
            //verify and handle path slash
            if (!sb.toString().endsWith(File.separator)) {
                sb.append(File.separator);
            }

            //append macOS specific paths
            sb.append("Library");
            sb.append(File.separator);
            sb.append("Application Support");
            sb.append(File.separator);
            sb.append(APPNAME_CONF);
        /*
        If not macOS, check for Windows:
        %APPDATA%\maltego
        */        
        } else if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            //grab %APPDATA% var
            sb = new StringBuilder(System.getenv("APPDATA"));
            //verify and handle path slash
            if (!sb.toString().endsWith(File.separator)) {
                sb.append(File.separator);
            }
            sb.append(APPNAME_CONF);
        //else assume linux: $HOME/.elnero
        } else { 
            //grab $HOME var for linux
            sb = new StringBuilder(System.getenv("HOME"));
            //verify and handle path slash
            if (!sb.toString().endsWith(File.separator)) {
                sb.append(File.separator);
            }

            //append linux specific paths
            sb.append(".").append(APPNAME_CONF);

        }

        //append general paths to specific user version
        sb.append(File.separator);
        // For example, version "4.3.0" on Linux gives $HOME/.elnero/4.3.0/etc/elnero.conf.
        sb.append(version);
        sb.append(File.separator);
        sb.append("etc");
        sb.append(File.separator);
        sb.append(APPNAME_CONF).append(".conf");


        return sb.toString();
    }
    
    /**
     * Counts characters for which Character.isDigit is true, including non-ASCII digits;
     * "1.8.0_45" gives 5.
     */
    public static int countDigits(String str) {
        int digitCount = 0;
        int strSize = str.length();
        for (int i = 0; i < strSize; i++) {
            if (Character.isDigit(str.charAt(i))) {
                digitCount++;
            }
        }
        return digitCount;
    }
}
