/*
 * Imports image files as icons into one category of the registry. showDialog asks for files, drops
 * those ImageIO cannot read once the user agrees to skip them, asks for a category, and then hands
 * off to addImageFiles. That pipeline groups files by path prefix and size suffix, fills in
 * missing sizes by probing sibling files on disk, and turns each path prefix into a name not yet
 * used in the category. It then rescales every size to a square of the required edge and registers
 * the files through IconLayerRegistry.
 */
package com.dalnono.elnero.customicons.add;

import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.IconUtils;
import com.dalnono.elnero.importexport.ImportAction;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.dialog.EditDialogDisplayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class AddIconsHelper {
    private static final String[] IMG_EXT = new String[]{
        ".png", ".bmp", ".gif", ".jpg", ".jpeg", ".svg", ".tif", ".tiff", ".webp"
    };
    /**
     * Joins the pixel edge of every size with |, and the result is spliced into the parseName
     * regex as the optional size suffix.
     */
    private static final String ICON_SIZES = 
            IconSize.TINY.getSize() + "|" + IconSize.SMALL.getSize() + 
            "|" + IconSize.MEDIUM.getSize() + "|" + IconSize.LARGE.getSize() + 
            "|" + IconSize.MASSIVE.getSize();
    
    public static void showDialog() {
        File[] files = showFileDialog();
        // The flow stops at any cancel: a null or empty file array, a null list from the
        // invalid-file prompt, or a null category.
        if(files != null && files.length > 0) {
            List<File> imageFiles = getImageFiles(files);
            if(imageFiles != null && !imageFiles.isEmpty()) {
                String category = showCategoryDialog();
                if(category != null) {
                    addImageFiles(category, imageFiles);
                }
            }
        }
    }

    /**
     * The steps must run in this order. sortBySize and lookForOtherSizes need full paths to find
     * sibling files, and only after them are the keys cut down to unique icon names. The category
     * is first replaced by the value from getCorrectCaseCategory.
     */
    static void addImageFiles(String category, List<File> imageFiles) {

        String actualCategory = IconRegistry.getDefault().getCorrectCaseCategory(category).get();

        Map<String, EnumMap<IconSize, File>> sortedFiles = sortBySize(imageFiles);
        lookForOtherSizes(sortedFiles);
        sortedFiles = replacePathWithIconName(sortedFiles, actualCategory);
        addIcons(actualCategory, sortedFiles);
    }
    
    private static File[] showFileDialog() {
        FileChooserBuilder builder = new FileChooserBuilder(ImportAction.class);
        builder.setApproveText("Add Icons");
        builder.setFilesOnly(true);
        builder.setTitle("Select icons to add");
        return builder.showMultiOpenDialog();
    }
    
    private static String showCategoryDialog() {
        String category = null;
        IconCategoryController controller = new IconCategoryController();
        EditDialogDescriptor descriptor = new EditDialogDescriptor(controller.getName(), controller);
        // The dialog opens with "Custom" preselected. The returned name is trimmed, and null means
        // the user cancelled.
        descriptor.putProperty(IconCategoryController.ICON_CATEGORY, "Custom");
        if(EditDialogDescriptor.OK_OPTION.equals(EditDialogDisplayer.getDefault().notify(descriptor))) {
            category = (String)descriptor.getProperty(IconCategoryController.ICON_CATEGORY);
            if(category != null) {
                category = category.trim();
            }
        }
        return category;
    }
    
    private static List<File> getImageFiles(File[] files){
        List<File> valid = new ArrayList<>();
        List<File> invalid = new ArrayList<>();
        for (File file : files) {
            if (isValidImage(file)) {
                valid.add(file);
            }
            else {
                invalid.add(file);
            }
        }
        
        // Returns null when the user refuses to skip invalid files. Otherwise it returns the valid
        // files, a list that is empty if none could be read.
        if (!invalid.isEmpty()) {
            if (!showInvalidPrompt(invalid))
                return null;
        }
        
        return valid;
    }
    
    private static boolean showInvalidPrompt(List<File> invalid) {
        StringBuilder msg = new StringBuilder("The following files are not valid images. Skip them and continue?\n");
        for(File file : invalid) {
            msg.append("    ").append(file.getName()).append("\n");
        }
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg.toString());
        nd.setTitle("Invalid files");
        nd.setMessageType(NotifyDescriptor.WARNING_MESSAGE);
        nd.setOptionType(NotifyDescriptor.OK_CANCEL_OPTION);
        // Only OK continues; Cancel or closing the dialog aborts the whole import.
        return NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd));
    }

    /**
     * The key is the absolute path with its size suffix and extension removed, so files with the
     * same name in different folders stay apart. A later file with the same key and size replaces
     * the earlier one.
     */
    private static Map<String, EnumMap<IconSize, File>> sortBySize(List<File> files){
        Map<String, EnumMap<IconSize,File>> sortedFiles = new HashMap<>();
        for (File file : files) {
            String[] parsedName = parseName(file.getAbsolutePath());
            if(parsedName != null) {
                String iconName = parsedName[0];
                IconSize size = IconSize.getSize(parsedName[1]);
                EnumMap<IconSize, File> filesBySize = sortedFiles.get(iconName);
                if(filesBySize == null) {
                    filesBySize = new EnumMap<>(IconSize.class);
                    sortedFiles.put(iconName, filesBySize);
                }
                filesBySize.put(size, file);
            }
        }
        return sortedFiles;
    }

    static String[] parseName(String filename) {
        // The lazy group 1 takes the shortest prefix that lets an optional size number come before
        // the last extension. If 32 is one of the sizes, /a/star32.png gives {"/a/star", "32"} and
        // /a/star.png gives {"/a/star", null}. A path with no dot returns null.
        Pattern p = Pattern.compile("^(.*?)(" + ICON_SIZES + ")?\\.[^\\.]+$");
        Matcher m = p.matcher(filename);
        if(m.find()) {
            String iconName = m.group(1);
            String size = m.group(2);
            return new String[]{iconName, size};
        }
        return null;
    }
    
    private static void lookForOtherSizes(Map<String, EnumMap<IconSize, File>> sortedFiles) {
        for (Map.Entry<String, EnumMap<IconSize, File>> entry : sortedFiles.entrySet()) {
            String pathPrefix = entry.getKey();
            EnumMap<IconSize, File> sizes = entry.getValue();
            for (IconSize size : IconSize.values()) {
                if(!sizes.containsKey(size)) {
                    File file = null;
                    
                    // a tiny icon may also be a file without a size suffix
                    if(size == IconSize.TINY) {
                        file = searchForFile(pathPrefix);
                    }
                    
                    if(file == null) {
                        // For prefix /a/star and a size of 32, this probes /a/star32 with each
                        // extension.
                        file = searchForFile(pathPrefix + size.getSize());
                    }
                    
                    if(file != null) {
                        sizes.put(size, file);
                    }
                }
            }
        }
    }
    
    private static Map<String, EnumMap<IconSize, File>> replacePathWithIconName(Map<String, EnumMap<IconSize, File>> sortedFiles, String iconCategory) {
        IconRegistry iconRegistry = IconRegistry.getDefault();
        Map<String, EnumMap<IconSize, File>> validNames = new HashMap<>();
        for (Map.Entry<String, EnumMap<IconSize, File>> entry : sortedFiles.entrySet()) {
            // Keeps only the text after the last slash or backslash, so C:\icons\star becomes
            // star. A key with no separator is left as it is.
            String name = entry.getKey().replaceFirst("^.*[\\\\/]([^\\\\/]+)$", "$1");
            
            name = IconUtils.createUniqueIconName(iconRegistry, iconCategory, name);
            
            // Appends underscores until the name is unused in this batch and, ignoring case, in
            // the category. HashMap iteration order is unspecified, so which of two clashing names
            // gets the underscore can vary.
            while (validNames.containsKey(name) ||
                   iconRegistry.existsCaseInsensitive(iconCategory, name)) //already exists in registry with any case combination
                name += "_";

            validNames.put(name, entry.getValue());
        }
        return validNames;
    }

    private static File searchForFile(String pathPrefix) {
        // Extensions are tried in IMG_EXT order, each in lower then upper case, and the first
        // existing readable image wins. For example, star32.png is tried before star32.PNG, which
        // comes before star32.bmp.
        for (String ext : IMG_EXT) {
            //file with exactly the path+name, ending with the current file extension
            File file = new File(pathPrefix + ext);
            if(file.exists() && isValidImage(file)) {
                return file;
            }
            
            //file with exactly the path+name, ending with the UPPER CASED file extension
            file = new File(pathPrefix + ext.toUpperCase());
            if (file.exists() && isValidImage(file)) {
                return file;
            }
        }
        return null;
    }

    private static boolean isValidImage(File file){
        String name = file.getName();
        // ignore Windows thumbs file
        if(name.equals("thumbs.db") || name.contains(".") == false 
                                    || name.endsWith(".") 
                                    || name.startsWith("."))
            return false;
        // A null result means no ImageIO reader accepts the file, and any exception also marks it
        // invalid.
        try {
            BufferedImage img = ImageIO.read(file);
            return img != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static void addIcons(String category, Map<String, EnumMap<IconSize, File>> sortedFiles) {
        IconLayerRegistry iconRegistry = IconLayerRegistry.getDefault();
        for (Map.Entry<String, EnumMap<IconSize, File>> entry : sortedFiles.entrySet()) {
            String iconName = entry.getKey();
            EnumMap<IconSize, File> sizes = entry.getValue();
            Map<IconSize, FileObject> iconFiles = new HashMap<>();
            for (IconSize iconSize : IconSize.values()) {
                // Each size gets its own file or, if that is absent, the one chosen by
                // getBiggestForIconType, rescaled by fixSize. A null from either step leaves that
                // size out.
                File file = fixSize(getFile(sizes, iconSize), iconSize);
                if(file != null) {
                    iconFiles.put(iconSize, FileUtil.toFileObject(file));
                }
            }

            // Icons with no usable size are skipped, and a failure while adding one icon is logged
            // without stopping the rest.
            if(!iconFiles.isEmpty()) {
                try {
                    iconRegistry.addFromFiles(category, iconName, iconFiles);
                } catch(Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    private static File getFile(EnumMap<IconSize, File> sizes, IconSize size) {
        File file = sizes.get(size);
        if(file == null) {
            file = IconSize.getBiggestForIconType(sizes, size);
        }
        return file;
    }

    static File fixSize(File file, IconSize size) {
        return fixSize(file, size.getSize());
    }
    
    /**
     * Returns the file unchanged when it is exactly size by size. Otherwise, as with a 48x48 image
     * for size 32, smartSize makes a new image that is written to a temporary PNG removed at JVM
     * exit. On any read or write failure the trace is printed and null is returned.
     */
    static File fixSize(File file, int size) {
        try {
            BufferedImage img = ImageIO.read(file);
            
            if (img.getWidth() != size || img.getHeight() != size) {
                BufferedImage resized = ImageUtils.smartSize(img, size);
                
                File tempFile = FileUtil.normalizeFile(File.createTempFile("elneroTmp", ".png"));
                ImageIO.write(resized, "png", tempFile);
                tempFile.deleteOnExit();
                return tempFile;
            }
            else
                return file;
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }
}
