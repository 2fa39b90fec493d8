/*
 * Gathers static helpers for files, folders and file names, on both java.io/java.nio files and
 * NetBeans FileObjects. Stream helpers copy or read data, and the byte-limited reader stops a
 * stream that grows past a limit. Folder helpers create paths one part at a time, find free names,
 * copy trees and delete them recursively. Other helpers clean file names and sort them by
 * extension, and build the user, shared and temp directories from system properties, environment
 * variables and the current Version. The class keeps no state beyond its logger and constants.
 */
package com.dalnono.elnero.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.modules.Places;
import org.openide.util.Exceptions;

public class FileUtilities {
    private static final Logger LOG = Logger.getLogger(FileUtilities.class.getName());

    public static final String TYPE_IMAGE = "Image";
    public static final String TYPE_TEXT = "Text";
    public static final String TYPE_BINARY = "Binary";
    private static final String ENV_ALLUSERSPROFILE = "ALLUSERSPROFILE";

    private FileUtilities() {
    }

    /**
     * Replaces any existing file; the stream is read to its end but not closed here, so the caller
     * still owns it.
     */
    public static void writeTo(InputStream is, File file) throws IOException {
        Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copy(File file, OutputStream os) throws IOException {
        try (FileInputStream is = new FileInputStream(file)) {
            FileUtil.copy(is, os);
        }
    }

    /**
     * Reads in 8 KiB chunks and counts bytes before storing them, so at most maxBytes is ever
     * kept. For example, with maxBytes 10000, reads of 8192 and 1808 reach exactly 10000 and
     * succeed, and one more byte throws. The stream is left open for the caller.
     */
    public static byte[] readAllBytesBounded(InputStream is, long maxBytes, String sourceDescription) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long total = 0;

        int read;
        while ((read = is.read(buffer)) != -1) {
            total += read;
            if (total > maxBytes) {
                throw new StreamSizeLimitExceededException(sourceDescription, maxBytes);
            }
            outputStream.write(buffer, 0, read);
        }
        return outputStream.toByteArray();
    }
    
    /**
     * Resolves the path against the NetBeans config root.
     */
    public static FileObject getOrCreate(String path) throws IOException {
        return getOrCreate(FileUtil.getConfigRoot(), path);
    }
    
    /**
     * Walks the slash-separated path, so "a/b" creates or finds "a" under folder and then "b"
     * under "a".
     */
    public static FileObject getOrCreate(FileObject folder, String path) throws IOException {
        String[] components = path.split("/");
        for (String component : components) {
            folder = getOrCreateSingle(folder, component);
        }
        return folder;
    }
    
    /**
     * Looks up the child again after creating it. If the folder is missing and base cannot be
     * written, the result is null.
     */
    private static FileObject getOrCreateSingle(FileObject base, String folder) throws IOException {
        FileObject fo = base.getFileObject(folder);
        if(fo == null){
            if(base.canWrite()){
                fo = base.createFolder(folder);
            }
        }
        return base.getFileObject(folder);
    }
    
    public static String getFileExtension(File file) {
        if(file == null){
            return null;
        }
        String name = file.getName();
        return getFileExtension(name);
    }

    /**
     * Get the extension of a file.
     *
     * @return The extension without the dot.
     */
    public static String getFileExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int pos = filename.lastIndexOf('.');
        if (pos >= 0 && pos < filename.length() - 1) {
            return filename.substring(pos + 1);
        }
        return "";
    }
    
    //uses the Apache Commons IO method to get the extension
    public static String getFileExtensionCommonsIO(String filename){
        return FilenameUtils.getExtension(filename);
    }
    
    public static String getFileNameWithoutExtension(String fileNameWithExt){
        return FilenameUtils.removeExtension(fileNameWithExt);
    }
    
    public static File getUserHome(){
        String home = System.getProperty("user.home");
        return new File(home);
    }
    
    /**
     * With allUsers the folder is ALLUSERSPROFILE/Dalnono/<app name>. It is created if needed and
     * made writable for all users, since the second argument false means not owner-only.
     */
    public static File getUserDir(boolean allUsers) {
        if(allUsers){
            //if allUsers == true, folder will be common for all users
            File settings = new File(getEnvVar(ENV_ALLUSERSPROFILE), "Dalnono");
            settings = new File(settings, Version.getCurrent().getAppnameCapital());
            settings.mkdirs();
            settings.setWritable(true, false);
            return settings;
        } else {
            // common for current user
            return Places.getUserDirectory();
        }
    }
    
    public static void windowsFullControl(File file) {
    }
    
    /**
     * On Windows XP, ALLUSERSPROFILE is extended with the last folder name of the user's APPDATA.
     */
    private static String getEnvVar(String folderName){
        String path = System.getenv(folderName);
        if(folderName.equalsIgnoreCase(ENV_ALLUSERSPROFILE) && isWindowsXP()){
            path = path.concat(System.getProperty("file.separator")); 
            path = path.concat(getAppdataFolderName());
        }
        return path;
    }

    public static boolean isWindows(){
        String os = System.getProperty("os.name");
        return os.toLowerCase().contains("windows");
    }
    
    private static boolean isWindowsXP(){
        String os = System.getProperty("os.name");
        return os.contains("Windows XP");
    }
    
    //returns the last path component of the APPDATA folder
    private static String getAppdataFolderName(){
        String userAppdata = System.getenv("APPDATA");
        // The separator is escaped so that a Windows backslash is taken as a literal character by
        // the regex split.
        String[] parts = userAppdata.split("\\" + System.getProperty("file.separator"));
        return parts[parts.length - 1];
    }
    
    /**
     * Tries the lower-cased name, then appends 1, 2 and so on until no child of that name exists.
     * For example, "Report" and "txt" give report.txt, then report1.txt, then report2.txt.
     */
    public static FileObject createUniqueFile(FileObject folder, String filename, String extension) throws IOException {
        filename = filename.toLowerCase();
        FileObject file;
        int index = 0;
        String newName;
        do{
            if(index > 0)
                newName = filename + (index);
            else
                newName = filename;
            newName = newName + "." + extension;
            file = folder.getFileObject(newName);
            index++;
        } while(file != null);
        
        return folder.createData(newName);
    }

    public static FileObject createFreeFileObjectData(FileObject parentFileObject, String typeName, String ext) throws IOException {
        FileObject freeFileObject = null;
        
        typeName = createFreeFileObjectName(parentFileObject, typeName, ext);
        freeFileObject = parentFileObject.createData(typeName, ext);
        
        return freeFileObject;
    }
    
    /**
     * Checks the disk file through java.io.File, so on a case-insensitive file system a name that
     * differs only in case also counts as taken; then NetBeans picks a free variant.
     */
    public static String createFreeFileObjectName(FileObject parentFileObject, String typeName, String ext){
        File fileCaseInsensitive = getFileFromFileObject(parentFileObject, typeName, ext);
        
        if (fileCaseInsensitive.exists()) {
            typeName = FileUtil.findFreeFileName(parentFileObject, typeName, ext);
        }
        
        return typeName;
    }
    
    public static File getFileFromFileObject(FileObject parentFileObject, String typeName, String ext){
        return new File(FileUtil.toFile(parentFileObject), typeName + '.' + ext);
    }
    
    /**
     * Keeps only ASCII letters, digits, underscore and space, so "a.b-c" becomes "a_b_c".
     */
    public static String replaceIllegalChars(String filename) {
        return filename.replaceAll("[^A-Za-z0-9_ ]", "_");
    }
    
    /**
     * Like replaceIllegalChars, but keeps dots.
     */
    public static String replaceIllegalCharsKeepDots(String filename) {
        return filename.replaceAll("[^A-Za-z0-9_ .]", "_");
    }
    
    public static String replaceIllegalCharsForPandora(String filename) {
        // Replaces dots, pipes, square brackets and asterisks with underscores.
        return filename.replaceAll("[.|\\[\\]*]", "_");
    }

    /**
     * Slashes are removed before runs of dots, so "a/../b" becomes "a..b" and then "ab". A single
     * dot is kept.
     */
    public static String removePathChangeCharacters(String fileOrFolderName) {
        if (StringUtilities.isNullOrEmpty(fileOrFolderName)) {
            return fileOrFolderName;
        }

        return fileOrFolderName
                .replace("~", "")
                .replace("/", "")
                .replace("\\", "")
                .replaceAll("[.][.]+", "");
    }

    /**
     * The name is lower-cased and cleaned before being made unique against otherNames.
     */
    public static String createUniqueLegalFilename(Collection<String> otherNames, String preferedName) {
        preferedName = preferedName.toLowerCase();
        return StringUtilities.createUniqueString(otherNames, replaceIllegalChars(preferedName));
    }

    /**
     * Copies in chunks of at most 10 MiB. Each transferFrom writes at the running offset and reads
     * from the source channel's current position, and the loop runs until the source size is
     * reached.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        final long size = 10 * 1024 * 1024;

        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        try (FileInputStream fIn = new FileInputStream(sourceFile)) {
            try (FileChannel source = fIn.getChannel()) {
                try (FileOutputStream fOut = new FileOutputStream(destFile)) {
                    try (FileChannel destination = fOut.getChannel()) {
                        long bytes = source.size();
                        long transfered = 0;

                        while (transfered < bytes) {
                            transfered += destination.transferFrom(source, transfered, size);
                        }
                    }
                }
            }
        }
    }

    /**
     * The source root relativizes to an empty path, so it maps onto targetDirectory itself. Every
     * subfolder is created before its files are copied, and existing target files are replaced.
     */
    public static void copyRecursively(final Path sourceDirectory, final Path targetDirectory) throws IOException {
        Files.walkFileTree(sourceDirectory, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // before visiting entries in a directory we copy the directory
                // (okay if directory already exists).
                Path targetDir = targetDirectory.resolve(sourceDirectory.relativize(dir));
                Files.createDirectories(targetDir);

                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Path targetFile = targetDirectory.resolve(sourceDirectory.relativize(file));
                Files.copy(file, targetFile, StandardCopyOption.REPLACE_EXISTING);

                return FileVisitResult.CONTINUE;
            }
        });
    }

    public static File getTempDir(String subDir) {
        return new File(getElneroTempDir(), subDir);
    }

    /**
     * Returns the directory even if mkdirs fails. Exceptions are only printed.
     */
    public static File createTempDir(String subDir) {
        File cacheDir = getTempDir(subDir);

        try {
            cacheDir.mkdirs();
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }

        return cacheDir;
    }

    /**
     * The folder is named from the app name plus a version string, inside java.io.tmpdir.
     */
    public static File getElneroTempDir() {
        String tempDir = System.getProperty("java.io.tmpdir");
        Version version = Version.getCurrent();
        String appnameCapital = version.getAppnameCapital();
        String suffix = version.toString(false, true, false);

        return new File(tempDir, appnameCapital + suffix);
    }

    /**
     * Text suffixes are checked first, then any suffix an ImageIO reader accepts. Anything else,
     * including no extension, is Binary. Both arrays are sorted so that binarySearch works.
     */
    public static String getFileType(String filename) {
        String[] textTypes = new String[]{"csv", "htm", "html", "ini", "text", "txt"};
        String[] imgTypes = ImageIO.getReaderFileSuffixes();
        Arrays.sort(textTypes);
        Arrays.sort(imgTypes);

        String ext = FileUtilities.getFileExtension(filename).toLowerCase();
        if (Arrays.binarySearch(textTypes, ext) >= 0) {
            return TYPE_TEXT;
        }
        if (Arrays.binarySearch(imgTypes, ext) >= 0) {
            return TYPE_IMAGE;
        }
        return TYPE_BINARY;
    }
    
    /**
     * Only trimmed data of at least 100 characters, and not exactly 128 or 256, is tested. After
     * the prefix is removed, the whole string must be groups of four base64 characters with
     * correct '=' padding. Any exception gives false.
     */
    public static boolean isPossibleBase64Data(String data){
        boolean possibleBase64 = false;
        if(data != null){
            int length = data.trim().length();
            
            //skip short data and data of length 128 or 256
            if(length >= 100 && (length != 128 && length != 256)){
                try{
                    data = ImageUtils.removeBase64Prefix(data).trim();
                    Pattern pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
                    Matcher matcher = pattern.matcher(data);
                    possibleBase64 = matcher.find();
                } catch(Exception  e){}
            }
        }
        return possibleBase64;
    }

    /**
     * Returns true for a missing file. Children are deleted first, and any that fail are only
     * logged, which then leaves the directory non-empty.
     */
    public static boolean delete(File f) {
        if(!f.exists()){
            return true;
        }
        deleteContents(f);
        return f.delete();
    }
    
    public static void deleteContents(File folder){
        if(folder.isDirectory()){
            for(File c : folder.listFiles()){
                if(!delete(c)){
                    LOG.log(Level.SEVERE, "Failed to delete {0}", c);
                }
            }
        }
    }
    
    public static List<File> removeDirectories(List<File> files){
        if(files == null){
            return null;
        }
        
        List<File> filesOnly = new ArrayList<>();
        for(File file : files){
            if(!file.isDirectory()){
                filesOnly.add(file);
            }
        }
        
        return filesOnly;
    }
    
    /**
     * Picks random names from 0 to 999999 under parent until one does not exist, then creates it.
     */
    public static File createRandomDir(File parent){
        Random r = new Random();
        File dir = null;
        while(dir == null || dir.exists()){
            dir = new File(parent, Integer.toString(r.nextInt(1000000)));
        }
        dir.mkdirs();
        return dir;
    }
    
    /**
     * Splits at the last dot, so "img.png" with "_x" gives "img_x.png", and a path with no dot
     * gets the text appended.
     */
    public static String insertBeforeSuffix(String path, String text){
        String withoutSuffix = path;
        String suffix = "";
        if(path.lastIndexOf('.') >= 0){
            withoutSuffix = path.substring(0, path.lastIndexOf('.'));
            suffix = path.substring(path.lastIndexOf('.'), path.length());
        }
        return withoutSuffix + text + suffix;
    }
    
    public static boolean isRemoteFileURL(URL url) {
        if (url == null) {
            return false;
        }
        
        String protocol = url.getProtocol();
        String host = url.getHost();
        return "file".equalsIgnoreCase(protocol) && !StringUtilities.isNullOrEmpty(host) && !"localhost".equals(host) && !"127.0.0.1".equals(host);
    }
}
