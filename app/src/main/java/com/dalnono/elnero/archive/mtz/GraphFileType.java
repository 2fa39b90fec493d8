/*
 * Lists the graph file formats with their extension, description and the MtzVersion written into
 * such files. The lookups by file name or extension are case-insensitive and fall back to PANDORA
 * when nothing matches. Each constant's version properties are built once, when the enum is
 * initialised.
 */
package com.dalnono.elnero.archive.mtz;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum GraphFileType {
    GRAPHML("mtgx", "Elnero Graph (old format)", MtzVersion.getMTGX()),
    PANDORA("mtgl", "Elnero Graph", MtzVersion.getCurrent()),
    /**
     * The two newer formats share MtzVersion.getCurrent(); GRAPHML differs only in its older graph
     * version.
     */
    MTGJ("mtgj", "Elnero Graph JSON", MtzVersion.getCurrent());

    private final String _ext;
    private final String _description;
    private final MtzVersion _mtzVersion;

    private GraphFileType(String ext, String description, MtzVersion mtzVersion) {
        _ext = ext;
        _description = description;
        _mtzVersion = mtzVersion;
    }

    public String getExtension() {
        return _ext;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Returns the bare extension, for example "mtgl", not the description.
     */
    @Override
    public String toString() {
        return _ext;
    }

    public MtzVersion getMtzVersion() {
        return _mtzVersion;
    }
    
    public static GraphFileType getDefaultType() {
        return PANDORA;
    }
    
    public static GraphFileType forFile(File file) {
        return forFile(file.getName());
    }
    
    /**
     * Matches ".ext" at the end of the name in declaration order. For example, "case.MTGJ" gives
     * MTGJ, while "case.zip" or a name without an extension gives PANDORA.
     */
    public static GraphFileType forFile(String filenameOrPath) {
        for (GraphFileType type : GraphFileType.values()) {
            if (filenameOrPath.toLowerCase().endsWith("." + type.getExtension().toLowerCase())) {
                return type;
            }
        }
        return getDefaultType();
    }
    
    /**
     * Takes the extension without its dot; an unknown or null extension gives PANDORA.
     */
    public static GraphFileType forExtension(String extension) {
        for (GraphFileType type : GraphFileType.values()) {
            if (type.getExtension().equalsIgnoreCase(extension)) {
                return type;
            }
        }
        return getDefaultType();
    }
    
    /**
     * Extensions in declaration order: {"mtgx", "mtgl", "mtgj"}.
     */
    public static String[] getAllExtensions() {
        List<String> extensions = new ArrayList<String>();
        for (GraphFileType fileType : GraphFileType.values()) {
            extensions.add(fileType.getExtension());
        }
        return extensions.toArray(new String[extensions.size()]);
    }
}
