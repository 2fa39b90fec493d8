/*
 * Finds configuration directories left by earlier app versions next to the running user directory.
 * The candidates are entries in the parent of the user directory. getPreviousConfigDirs drops the
 * running one and keeps names that have a config/Elnero subfolder, a parsable version of 1.0.0 or
 * newer, and the same letters as the current name once digits and dots are removed. detectLatest
 * picks the newest of these and falls back to a hidden sibling directory named after the app.
 * MigrationWizardAction and PreviousVersion reuse the listing and the version parsing.
 */
package com.dalnono.elnero.importexport.previous;

import com.dalnono.elnero.util.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.modules.Places;

public class PreviousConfigDirs {
    private static final boolean TEST1 = false;
    private static final boolean TEST2 = false;
    
    /**
     * Returns the newest previous config directory as an absolute File, or null when none is
     * found. The IOException comes from getElneroConfigParent.
     */
    public static File detectLatest() throws IOException {
        File elneroConfDir = getElneroConfigParent();
        
        if (elneroConfDir.isDirectory()) {
            return getPreviousConfigDir(elneroConfDir);
        }
        
        return null;
    }
    
    public static File getElneroConfigParent() throws IOException {
        File userDir = Places.getUserDirectory();
        // The user directory is made absolute before getParentFile is called, so a relative user
        // directory still yields its real parent.
        File curConfDir = userDir.getAbsoluteFile();
        
        if(!curConfDir.isDirectory()) {
            throw new IOException("Current user directory not a directory: " + curConfDir);
        }
        
        File elneroConfDir = curConfDir.getParentFile();
        if(!elneroConfDir.isDirectory()) {
            throw new IOException("Elnero user directory not a directory: " + elneroConfDir);
        }
        
        return elneroConfDir;
    }
    
    public static List<String> getPreviousConfigDirs(File elneroConfDir) {
        // The filters run in order: drop the running version's directory, keep entries containing
        // config/Elnero, keep names parsing as version 1.0.0 or newer, then keep the same distro
        // as the current directory.
        List<String> confDirs = removeCurrentConfigDir(elneroConfDir, elneroConfDir.list());
        confDirs = filterHasConfigs(elneroConfDir, confDirs);
        confDirs = filterNewerThan(confDirs, 1, 0, 0);
        confDirs = filterSameDistro(confDirs);
        return confDirs;
    }
    
    /**
     * Falls back to the hidden directory only when the normal listing gives no newest name. For
     * example, with appnameConf "app" and elneroConfDir "/home/u/app", it searches "/home/u/.app"
     * if that is a writable directory.
     */
    private static File getPreviousConfigDir(File elneroConfDir) {
        List<String> confDirs = getPreviousConfigDirs(elneroConfDir);
        
        String newest = newest(confDirs);
        File newestFile = newest == null ? null : new File(elneroConfDir, newest).getAbsoluteFile();
        
        // also look if the files are stored in hidden dir.
        if(newestFile == null){
            final String appnameConf = Version.getCurrent().getAppnameConf();
            String newElneroId = appnameConf;
            String elneroConfDirPath = elneroConfDir.toString();
            // Adding the separator to the app name keeps the suffix test working when the path
            // text ends in one.
            if (elneroConfDirPath.endsWith(File.separator)) {
                newElneroId += File.separator;
            }

            if (elneroConfDirPath.endsWith(newElneroId)) {
                File elneroConfDirParent = elneroConfDir.getParentFile();
                if (elneroConfDirParent != null && elneroConfDirParent.isDirectory()) {
                    File oldElneroConfDir = new File(elneroConfDirParent, "." + appnameConf);
                    if (oldElneroConfDir.isDirectory() && oldElneroConfDir.canWrite()) {
                        List<String> oldConfDirs = getPreviousConfigDirs(oldElneroConfDir);

                        newest = newest(oldConfDirs);
                        newestFile = newest == null ? null : new File(oldElneroConfDir, newest).getAbsoluteFile();
                    }
                }
            }
        }
        
        return newestFile;
    }
    
    private static List<String> removeCurrentConfigDir(File elneroConfDir, String[] confDirs) {
        List<String> dirs = new ArrayList<>();
        File userDir = Places.getUserDirectory();
        File curConfDir = userDir.getAbsoluteFile();
        
        // Entries are compared as absolute Files, so only the exact running directory is removed.
        // Every other entry, plain files included, goes on to the next filter.
        for (String dir : confDirs) {
            File confDir = new File(elneroConfDir, dir).getAbsoluteFile();
            if (!confDir.equals(curConfDir)) {
                dirs.add(dir);
            }
        }
        
        return dirs;
    }

    private static List<String> filterHasConfigs(File elneroConfDir, List<String> confDirs) {
        List<String> dirs = new ArrayList<>();
        
        for (String confDir : confDirs) {
            // Requires the path config/Elnero under each entry, for example v3.4.5/config/Elnero,
            // to be a directory. Plain files and directories without it are dropped.
            File file = new File(new File(new File(elneroConfDir, confDir), "config"), "Elnero");
            if (file.isDirectory()) {
                dirs.add(confDir);
            }
        }
        
        return dirs;
    }
    
    /**
     * Keeps names whose parsed version is at least release.major.minor, with the boundary
     * included. Names that getVersion cannot parse, such as "dev", are dropped.
     */
    private static List<String> filterNewerThan(List<String> confDirs, int release, int major, int minor) {
        Version minVersion = new Version(release, major, minor);
        List<String> dirs = new ArrayList<>();
        for (String dir : confDirs) {
            Version version = getVersion(dir);
            if(version != null && version.compareTo(minVersion) >= 0) {
                dirs.add(dir);
            }
        }
        
        return dirs;
    }
    
    private static List<String> filterSameDistro(List<String> confDirs) {
        List<String> dirs = new ArrayList<>();

        // The distro of each candidate is compared with the name of the running user directory.
        // For example, "v3.4.5" reduces to "v" and "v3.4.5RC3" to "vRC", so an RC directory is
        // kept only when the current name also reduces to "vRC".
        String currentDistro = getUserDirDistro(Places.getUserDirectory().getName());
        for (String dir : confDirs) {
            if (currentDistro.equals(getUserDirDistro(dir))) {
                dirs.add(dir);
            }
        }

        return dirs;
    }
    
    private static String getUserDirDistro(String dir) {
        return dir.replaceAll("\\d|[.]", "");
    }
    
    /**
     * Scans the list once and keeps the highest parsed version. On a tie the shorter name wins:
     * "v3.4.5" and "v3.4.5RC3" both parse from "3.4.5", so "v3.4.5" is kept. Returns null for an
     * empty list or when no name parses.
     */
    private static String newest(List<String> dirs) {
        String newest = null;
        Version newestVersion = null;
        
        for (String dir : dirs) {
            Version version = getVersion(dir);
            if(version != null) {
                boolean isNewer = false;
                if(newest == null) {
                    isNewer = true;
                } else {
                    int compareTo = version.compareTo(newestVersion);
                    if(compareTo > 0) {
                        isNewer = true;
                    } else if(compareTo == 0) {
                        // same version: choose the shorter name
                        if(dir.length() < newest.length()) {
                            isNewer = true;
                        }
                    }
                }
                
                if(isNewer) {
                    newest = dir;
                    newestVersion = version;
                }
            }
        }
        
        return newest;
    }
    
    public static Version getVersion(String dir) {
        Version version = null;
        // The name must start with "v" followed by a digit or a dot. The first run of digits and
        // dots is parsed, so "v4.4.5.2342" passes "4.4.5.2342" to Version.parse, and "dev" gives
        // null.
        if(dir.matches("^v[.\\d]+.*$")) {
            Pattern p = Pattern.compile("[.\\d]+");
            Matcher m = p.matcher(dir);
            if(m.find()) {
                String group = m.group();
                version = Version.parse(group);
            }
        }
        return version;
    }


    private static List<String> testDirs() {
        String[] dirs = new String[] {
            "dev",
            "v2.43.5",
            "v3.4.5BETA",
            "v3.4.5RC3",
            "v3.4.5",
            "v4.4.5.2342",
            "v10.2.4"
        };
        return Arrays.asList(dirs);
    }
}
