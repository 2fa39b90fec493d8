/*
 * Windows helpers for building a file chooser's list of base folders. They find which drive
 * letters a registry value hides and the network shares mapped to those letters. They then drop
 * any base folder on a hidden drive, reached through a hidden drive's share, or under the Recent
 * folder. A separate helper tells whether two files resolve to the same drive or folder.
 */
package com.dalnono.elnero.java.config.ui;

import com.dalnono.elnero.java.config.jre.windows.WinNetworkDriveResolver;
import com.dalnono.elnero.java.config.jre.windows.WinRegistry;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

public class WinDriveUtils {
    public static boolean isDriveHidden(char driveLetter, int noDrivesRegValue){
        return WinRegistry.isDriveHidden(driveLetter, noDrivesRegValue);
    }

    public static int noDrivesRegValue(){
        return WinRegistry.noDrivesRegValue();
    }

    public static String getNetworkPath(char driveLetter){
        return WinNetworkDriveResolver.getNetworkPath(driveLetter + "");
    }

    /**
     * Scans every letter from A to Z. Each hidden letter is added to the list, and it is also put
     * in the map if it has a network path. For example, with C and Z hidden and Z mapped, the
     * result is list [C, Z] and map {Z: path}.
     */
    public static WinDriveInfo getDriveInfo(int noDrivesRegValue){
        Map<String, String> mappedHiddenDrives = new HashMap<>();
        List<String> hiddenDrives = new ArrayList<>();

        for(char c = 'A'; c<='Z'; c++){
            if(isDriveHidden(c, noDrivesRegValue)){
                String networkPath = getNetworkPath(c);
                if(networkPath != null){
                    mappedHiddenDrives.put(c + "", networkPath);
                }
                hiddenDrives.add(c + "");
            }
        }
        return new WinDriveInfo(mappedHiddenDrives, hiddenDrives);
    }

    public static void addNonHiddenBaseFolders(FileSystemView fsv, Vector<File> directories, File[] baseFolders, List<String> hiddenDrives, Map<String, String> mappedHiddenDrives) {
        addNonHiddenBaseFolders(fsv, directories, baseFolders, true, hiddenDrives, mappedHiddenDrives, false);
    }

    public static void addNonHiddenBaseFolders(FileSystemView fsv, Vector<File> directories, File[] baseFolders, List<String> hiddenDrives, Map<String, String> mappedHiddenDrives, boolean test) {
        addNonHiddenBaseFolders(fsv, directories, baseFolders, true, hiddenDrives, mappedHiddenDrives, test);
    }

    /**
     * Prints go to stdout only on dev builds or when test is true. The "---" line separates one
     * batch from the next.
     */
    public static void addNonHiddenBaseFolders(FileSystemView fsv, Vector<File> directories, File[] baseFolders, boolean hideNonDirectories, List<String> hiddenDrives, Map<String, String> mappedHiddenDrives, boolean test) {
        boolean log = Version.getCurrent().isDevBuild() || test;

        if(log){
            System.out.println("---");
        }

        for (File baseFolder : baseFolders) {
            addNonHiddenBaseFolder(fsv, directories, baseFolder, hideNonDirectories, hiddenDrives, mappedHiddenDrives, log);
        }
    }


    /**
     * Works from the canonical path so relative and redirected forms compare alike. Any exception,
     * including one from getCanonicalPath, means the folder is not added.
     */
    public static void addNonHiddenBaseFolder(FileSystemView fsv, Vector<File> directories, File baseFolder, boolean hideNonDirectories, List<String> hiddenDrives, Map<String, String> mappedHiddenDrives, boolean log) {
        try {
            boolean hidePath = false;

            if(baseFolder != null) {
                String baseName = baseFolder.getCanonicalPath();

                // The Recent-folder test sits inside this loop, so it is applied only when
                // hiddenDrives has at least one entry.
                for (String drive : hiddenDrives) {
                    if (baseName.contains(drive + ":") ||
                            baseName.toUpperCase().endsWith("Microsoft\\Windows\\Recent".toUpperCase())) {
                        hidePath = true;
                        break;
                    }
                }
                if(!hidePath){
                    Iterator iter = mappedHiddenDrives.entrySet().iterator();
                    while(iter.hasNext()){
                        Map.Entry entry = (Map.Entry) iter.next();
                        String mappedHiddenDrive = (String) entry.getKey();
                        String networkPath = (String) entry.getValue();
                        if(!StringUtilities.isNullOrEmpty(networkPath)){
                            // If replacing the share with the drive letter changes the path, the
                            // folder lies on that share. For example, share "\\srv\share" turns
                            // "\\srv\share\docs" into "Z:\docs", which differs, so the folder is
                            // hidden. String.replace is case-sensitive, while the comparison is
                            // not.
                            String baseNameAfter = baseName.replace(networkPath, mappedHiddenDrive + ":");
                            if(!baseName.equalsIgnoreCase(baseNameAfter)){
                                hidePath = true;
                                break;
                            }
                        }
                    }
                }
            }

            // With hideNonDirectories false, any non-null folder that is not hidden is added. With
            // it true, only floppies, drives, computer nodes and directories are added.
            if (!hidePath && (
                    !hideNonDirectories && baseFolder != null ||
                        (
                            hideNonDirectories && (
                                fsv.isFloppyDrive(baseFolder) ||
                                fsv.isDrive(baseFolder) ||
                                fsv.isComputerNode(baseFolder) ||
                                baseFolder.isDirectory()))
                    )
               ) {

                if(log){
                    System.out.println("Add - " + baseFolder);
                }

                directories.add(baseFolder);
            } else {
                if(log){
                    System.out.println("Hiding - " + baseFolder);
                }
            }
        } catch (Exception ex) {
            if(log){
                System.out.println("Did NOT work - " + baseFolder);
            }
        }
    }

    /**
     * Checks if two file paths are representations of the same physical drive or folder.
     * The value root must be set to true to check whether they are the same drive.
     *
     * @param f1 first file
     * @param f2 second file
     * @param root indicates whether to check if its on the same drive, or the same folder
     * @return true if they are the same, and false otherwise
     */
    public static boolean isSame(File f1, File f2, boolean root){
        // toRealPath resolves links and throws for files that do not exist, which is caught and
        // returns false. With root true, equal roots return true at once, and unequal roots are
        // still checked with isSameFile. For example, C:\a and C:\b share the root C:\, so the
        // result is true. With root false, the two full real paths are compared.
        try {
            Path realPath1 = f1.toPath().toRealPath();
            Path realPath2 = f2.toPath().toRealPath();

            if (realPath1 == null || realPath2 == null) {
                return false;
            } else {
                Path root1 = realPath1;
                Path root2 = realPath2;
                if(root){
                    root1 = realPath1.getRoot();
                    root2 = realPath2.getRoot();
                    if(root1 == null || root2 == null){
                        return false;
                    }
                    if(root1.equals(root2)){
                        return true;
                    }
                }

                try {
                    if (!Files.isSameFile(root1, root2)) {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                }

                return true;
            }
        }
        catch (Exception ex){
            return false;
        }
    }
}
