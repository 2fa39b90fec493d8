/*
 * Resolves the per-user elnero.conf path in four steps, each gating the next. It walks up from the
 * location of the code's own jar to an install directory and reads that install's etc/elnero.conf
 * for a default_userdir line. The version taken from that line is then joined onto an OS-specific
 * base directory. getConfigFilePath drives this chain, and a failure at any step is printed to
 * standard output or logged, leaving the result null. countDigits stands apart from this chain.
 */
package com.dalnono.elnero.java.config.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppUtils {

    /**
     * Returns the per-user elnero.conf path for the installed version, or null when the install
     * dir, conf file or version line cannot be found.
     */
    public static String getConfigFilePath() {
        String confFile = null;
        // The code source location is a URL, and toURI turns it into a File. A location that is
        // not a file URI throws there, which lands in the catch and returns null.
        URL codeSrc = AppUtils.class.getProtectionDomain().getCodeSource().getLocation();
        System.out.println("pwd: " + codeSrc);
        try {
            File thisJar = new File(codeSrc.toURI());
            File installDir = getInstallDir(thisJar);
            if (installDir != null) {
                File confFileInst = getElneroConfFile(installDir);
                if (!confFileInst.isFile()) {
                    // Falls back to elnero.conf in the working directory when the installed one
                    // is missing.
                    confFileInst = new File("elnero.conf");
                }
                // The second isFile check is needed because the working-directory fallback may be
                // missing too; the message below then shows that relative path.
                if (confFileInst.isFile()) {
                    System.out.println("install conf: " + confFileInst.getAbsolutePath());
                    String version = getInstallVersion(confFileInst);
                    if (version != null) {
                        System.out.println("install version: " + version);
                        confFile = buildConfigFilePath(version);
                        System.out.println("user conf: " + confFile);
                    } else {
                        System.out.println("Could not find installed version in:" + confFileInst.getPath());
                    }
                } else {
                    System.out.println("Could not find " + confFileInst.getPath());
                }
            } else {
                System.out.println("Could not find install dir for: " + thisJar.getPath());
            }

        } catch (Exception ex) {
            // Exceptions from the URI conversion, from reading the file or from substring in
            // getInstallVersion all end here, so the method returns null instead of throwing.
            Logger.getLogger(JavaOptionsApp.class.getName()).log(Level.SEVERE, null, ex);
        }
        return confFile;
    }

    // The install dir is four levels above the jar.
    private static File getInstallDir(File thisJar) {
        // getParentFile returns null above the filesystem root, so the nested checks stop early
        // and return null. For example, /a/b.jar goes to /a, then /, then null.
        File dir = thisJar.getParentFile();
        if (dir != null) {
            dir = dir.getParentFile();
            if (dir != null) {
                dir = dir.getParentFile();
                if (dir != null) {
                    dir = dir.getParentFile();
                }
            }
        }
        return dir;
    }

    private static File getElneroConfFile(File installDir) {
        File etc = new File(installDir, "etc");
        File conf = new File(etc, "elnero.conf");
        return conf;
    }

    private static String getInstallVersion(File confFile) throws IOException {
        String version = null;
        // The reader is opened before the try, so a FileReader failure has nothing to close. The
        // finally block also closes it on the early return inside the loop.
        BufferedReader reader = new BufferedReader(new FileReader(confFile));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // The first line containing the key anywhere wins, and later lines are never read.
                if (line.contains("default_userdir=")) {
                    // Takes the text between the last '/' and the last double quote, e.g.
                    // default_userdir="${HOME}/.elnero/v4.2" gives v4.2. A line with no quote
                    // after the last slash makes substring throw, which the caller's catch turns
                    // into a null result.
                    version = line.substring(line.lastIndexOf('/') + 1, line.lastIndexOf('\"'));
                    return version;
                }
            }
        } finally {
            reader.close();
        }
        return null;
    }

    /**
     * Counts every character Character.isDigit accepts, so "v4.2" gives 2. A null str throws a
     * NullPointerException.
     */
    public static int countDigits(String str) {
        int cnt = 0;
        for (int i = 0, len = str.length(); i < len; i++) {
            if (Character.isDigit(str.charAt(i))) {
                cnt++;
            }
        }
        return cnt;
    }

    private static String buildConfigFilePath(String version) {
        StringBuilder sb;
        // Matches on the lowercased os.name prefix: "Mac OS X" takes this branch, "Windows 10"
        // takes the next, and anything else falls to HOME/.elnero. An unset HOME or APPDATA makes
        // getenv return null, and the StringBuilder constructor then throws, which reaches the
        // caller's catch.
        if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
            sb = new StringBuilder(System.getenv("HOME"));
            // A separator is added only when missing, so a HOME of /home/u/ is not doubled.
            if (!sb.toString().endsWith(File.separator)) {
                sb.append(File.separator);
            }
            sb.append("Library");
            sb.append(File.separator);
            sb.append("Application Support");
            sb.append(File.separator);
            sb.append("elnero");
        } else if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            sb = new StringBuilder(System.getenv("APPDATA"));
            if (!sb.toString().endsWith(File.separator)) {
                sb.append(File.separator);
            }
            sb.append("elnero");
        } else {
            sb = new StringBuilder(System.getenv("HOME"));
            if (!sb.toString().endsWith(File.separator)) {
                sb.append(File.separator);
            }
            sb.append(".elnero");
        }
        // All platforms end in <base>/<version>/etc/elnero.conf.
        sb.append(File.separator);
        sb.append(version);
        sb.append(File.separator);
        sb.append("etc");
        sb.append(File.separator);
        sb.append("elnero.conf");
        // For example, HOME=/home/u with version v4.2 on Linux gives
        // /home/u/.elnero/v4.2/etc/elnero.conf.
        return sb.toString();
    }
}
