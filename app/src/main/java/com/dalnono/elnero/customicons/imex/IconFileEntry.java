/*
 * Moves icon image files between archive entries and icon descriptors. Writing copies the
 * descriptor's file bytes into the entry stream. Reading copies the entry bytes into a new random
 * subdirectory of the shared import temp directory and wraps that file as a descriptor, with the
 * category taken from the entry's folder under "Icons". The "Custom" category sits directly in
 * "Icons" with no subfolder. When the entry was built with a metadata list, reading matches the
 * file name against each metadata icon name plus a size postfix, to recover the icon name and
 * size.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.IconSize;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class IconFileEntry extends Entry<IconDescriptor> {

    public static final String DEFAULT_FOLDER = "Icons";
    private static final String CUSTOM = "Custom";
    /**
     * Null for entries built from a descriptor for export, so only entries built from a path can
     * attach name and size during read.
     */
    private final List<IconMetadata> metadatas;

    public IconFileEntry(IconDescriptor icon) {
        // Category "Custom" gives folder "Icons" and category "Cars" gives "Icons/Cars". The entry
        // name is the descriptor file's name with its extension.
        super(icon, DEFAULT_FOLDER + getSubfolder(icon.getCategory()), icon.getFileObject().getNameExt());
        this.metadatas = null;
    }

    public IconFileEntry(String path, List<IconMetadata> metadatas) {
        super(path);
        this.metadatas = metadatas;
    }

    @Override
    protected IconDescriptor read(InputStream is) throws IOException {        
        String fileName = getFileName();
        String lowerFileName = fileName.toLowerCase();
        //do not import thumbs.db, hidden or xml files.
        if(lowerFileName.equals("thumbs.db") || fileName.startsWith(".") || lowerFileName.endsWith(".xml"))
            return null;
        
        String folders = getFolder();
        String category = Util.getCategory(DEFAULT_FOLDER, folders);

        // A fresh directory per entry keeps two entries with the same file name, from different
        // categories, from writing to the same temp file.
        File tempIconDir = IconTempDir.getRandomSubDir();
        File tempIconFile = new File(tempIconDir, fileName);
        FileUtilities.writeTo(is, tempIconFile);
        
        FileObject fileObject = FileUtil.toFileObject(FileUtil.normalizeFile(tempIconFile));
        
        if(metadatas != null) {
            IconMetadata metadata = findMetadata(fileName);
            if(metadata != null) {
                String iconName = metadata.getIconName();
                // Strips the icon name and extension to leave the size digits, e.g. name "car",
                // file "car48.png" gives "48"; "car.png" gives an empty string. The icon name goes
                // into the regex quoted.
                String sizeStr = fileName.replaceAll("^" + Pattern.quote(iconName) + "(\\d*)\\.[^\\.]+$", "$1");
                IconSize size = IconSize.getSize(sizeStr);
                return new IconDescriptor(fileObject, category, iconName, size);
            }
        }
        // Reached when there is no metadata list or no metadata matches the file name, so the
        // descriptor carries only its file and category.
        return new IconDescriptor(fileObject, category);
    }

    @Override
    protected void write(IconDescriptor iconID, OutputStream os)
            throws IOException {
        FileObject fileObject = iconID.getFileObject();
        InputStream is = fileObject.getInputStream();
        // The input stream is closed in the finally block even if the copy throws. The output
        // stream is left open for the caller.
        try {
            FileUtil.copy(is, os);
        }
        finally {
            if(is != null)
                is.close();
        }
    }

    public static String getSubfolder(String category) {
        if(CUSTOM.equals(category))
            return "";
        return "/" + category;
    }

    /**
     * Returns the first metadata whose icon name, followed by some IconSize postfix and then one
     * extension, matches the whole file name, or null if none does. The startsWith test only
     * narrows the candidates before the regex checks each size in turn.
     */
    private IconMetadata findMetadata(String fileName) {
        for(IconMetadata metadata : metadatas) {
            if(fileName.startsWith(metadata.getIconName())) {
                    //Metadata found and starts with the correct name.
                    //Now check if the icon filename matches the metadata name
                    for(IconSize size : IconSize.values()) {
                        if(fileName.matches("^" + Pattern.quote(metadata.getIconName()) + size.getPostfix() + "\\.[^\\.]+$"))
                            return metadata;
                    }
            }
        }
        return null;
    }
}
