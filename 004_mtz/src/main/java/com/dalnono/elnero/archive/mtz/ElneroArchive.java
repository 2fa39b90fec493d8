/*
 * Indexes the non-directory entries of a zip4j ZipFile by their stored file name and answers path
 * queries against that index, so callers can list the paths of one kind of entry and open any of
 * them as a stream. An entry class is mapped to a folder prefix by one lookup chain and to a file
 * extension by another. A third chain turns the matching paths into typed Entry objects. The index
 * is built on the first query and reused afterwards, so entries added to the zip after that point
 * are not seen.
 */
package com.dalnono.elnero.archive.mtz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * Wraps a ZipFile to look up and open its entries by path.
 */
public class ElneroArchive
{
    private ZipFile _file;
    /**
     * Lazy cache from entry name to header; null until the first call to getPaths(), then kept for
     * the object's lifetime.
     */
    private Map<String, FileHeader> _paths;
    
    public ElneroArchive(ZipFile zipFile)
    {
        _file = zipFile;
    }
    
    public <T> ZipInputStream getInputStream(String path) throws ZipException
    {
        // The header comes from the cached name index, so path must equal the stored entry name
        // exactly, including case and separators.
        FileHeader fh = getPaths().get(path);
        ZipInputStream zis = _file.getInputStream(fh);
        return zis;
    }

    /**
     * Gives the extension that getPaths(String, String) compares with the text after the last dot.
     * Any class not listed yields null, which turns the extension filter off so every path under
     * the folder matches.
     */
    private static <TEntry extends Entry> String getTypeName(Class<TEntry> elemClass)
    {
        if (elemClass == ElneroEntityEntry.class)
        {
            return ElneroEntityEntry.Type;
        }
        else if (elemClass == ElneroGraphEntry.class)
        {
            return ElneroGraphEntry.Type;
        }
        else if (elemClass == TransformSeedEntry.class)
        {
            return TransformSeedEntry.Type;
        }
        else if (elemClass == TransformSetEntry.class)
        {
            return "set";
        }
        else if (elemClass == TransformServerEntry.class)
        {
            return TransformServerEntry.Type;
        }
        else if (elemClass == TransformDescriptorEntry.class)
        {
            return TransformDescriptorEntry.Type;
        }
        else if (elemClass == TransformSettingsEntry.class)
        {
            // Settings entries share the "TransformRepositories" folder with definitions and
            // descriptors, so only this extension, set against "definition" and "transform", tells
            // them apart.
            return "transformsettings";
        }
        else if (elemClass == TransformDefinitionEntry.class)
        {
            return TransformDefinitionEntry.Type;
        }
        else if (elemClass == EntityCategoryEntry.class)
        {
            return EntityCategoryEntry.Type;
        }
        else if (elemClass == ImageCacheIndexEntry.class)
        {
            return ImageCacheIndexEntry.Type;
        }
        else if (elemClass == ImageCacheFileEntry.class)
        {
            return ImageCacheFileEntry.Type;
        }
        else if (elemClass == FileStoreFileEntry.class)
        {
            return FileStoreFileEntry.Type;
        }
        return null;
    }
    
    /**
     * Runs in parallel with getTypeName, and the two must list the same classes for a folder and
     * extension pair to select one kind of entry. FileStoreFileEntry is absent here and would fall
     * through to "", a prefix every folder matches, so getPaths(Class, String) routes it
     * separately.
     */
    private static <TEntry extends Entry> String getFolderName(Class<TEntry> elemClass)
    {
        if (elemClass == ElneroEntityEntry.class)
        {
            return ElneroEntityEntry.DefaultFolder;
        }
        else if (elemClass == ElneroGraphEntry.class)
        {
            return ElneroGraphEntry.DefaultFolder;
        }
        else if (elemClass == TransformSeedEntry.class)
        {
            return TransformSeedEntry.DefaultFolder;
        }
        else if (elemClass == TransformSetEntry.class)
        {
            return "TransformSets";
        }
        else if (elemClass == TransformServerEntry.class)
        {
            return TransformServerEntry.DefaultFolder;
        }
        else if (elemClass == TransformDescriptorEntry.class)
        {
            return TransformDescriptorEntry.DefaultFolder;
        }
        else if (elemClass == TransformSettingsEntry.class)
        {
            return "TransformRepositories";
        }
        else if (elemClass == TransformDefinitionEntry.class)
        {
            return TransformDefinitionEntry.DefaultFolder;
        }
        else if (elemClass == EntityCategoryEntry.class)
        {
            return EntityCategoryEntry.DefaultFolder;
        }
        else if (elemClass == ImageCacheIndexEntry.class)
        {
            return ImageCacheIndexEntry.DefaultFolder;
        }
        else if (elemClass == ImageCacheFileEntry.class)
        {
            return ImageCacheFileEntry.DefaultFolder;
        }
        return "";
    }
    
    /**
     * Lists the matching paths and wraps each in a new entry of the requested class; the entries
     * carry only a name, no data. Their order follows the HashMap iteration order of the index,
     * not the order in the archive.
     */
    public <TEntry extends Entry> List<TEntry> createEntries(Class<TEntry> entryClass, String folder) throws ZipException
    {
        List<TEntry> entries = new ArrayList<TEntry>();
        for(String path: getPaths(entryClass, folder))
        {
            entries.add(createEntry(entryClass, path));
        }
        return entries;
    }

    /**
     * Dispatches on exact class equality, so subclasses of the listed types are rejected with
     * IllegalArgumentException; the cast only narrows the static type.
     */
    public <TEntry extends Entry> TEntry createEntry(Class<TEntry> entryClass, String path)
    {
        if(ElneroEntityEntry.class.equals(entryClass))
        {
            return entryClass.cast(new ElneroEntityEntry(path));
        }
        else if(ElneroGraphEntry.class.equals(entryClass))
        {
            return entryClass.cast(new ElneroGraphEntry(path));
        }
        else if(TransformSeedEntry.class.equals(entryClass))
        {
            return entryClass.cast(new TransformSeedEntry(path));
        }
        else if(TransformSetEntry.class.equals(entryClass))
        {
            return entryClass.cast(new TransformSetEntry(path));
        }
        else if(TransformServerEntry.class.equals(entryClass))
        {
            return entryClass.cast(new TransformServerEntry(path));
        }
        else if(TransformDescriptorEntry.class.equals(entryClass))
        {
            return entryClass.cast(new TransformDescriptorEntry(path));
        }
        else if(TransformSettingsEntry.class.equals(entryClass))
        {
            return entryClass.cast(new TransformSettingsEntry(path));
        }
        else if(TransformDefinitionEntry.class.equals(entryClass))
        {
            return entryClass.cast(new TransformDefinitionEntry(path));
        }
        else if(EntityCategoryEntry.class.equals(entryClass))
        {
            return entryClass.cast(new EntityCategoryEntry(path));
        }
        else if(ImageCacheIndexEntry.class.equals(entryClass))
        {
            return entryClass.cast(new ImageCacheIndexEntry(path));
        }
        else if(ImageCacheFileEntry.class.equals(entryClass))
        {
            return entryClass.cast(new ImageCacheFileEntry(path));
        }
        else if(FileStoreFileEntry.class.equals(entryClass))
        {
            return entryClass.cast(new FileStoreFileEntry(path));
        }
        else
        {
            throw new IllegalArgumentException("Unknown type: " + entryClass);
        }
    }

    /**
     * subFolder matters only for FileStoreFileEntry, where it extends the "Files/" prefix and no
     * extension filter applies. Every other class is selected by its fixed folder and extension,
     * and subFolder is ignored.
     */
    public <TEntry extends Entry> List<String> getPaths(Class<TEntry> entryClass, String subFolder) throws ZipException
    {
        if(FileStoreFileEntry.class.equals(entryClass))
        {
            return getPaths(FileStoreFileEntry.DefaultFolder + "/" + subFolder);
        }
        else
        {
            String folder = getFolderName(entryClass);
            String typeName = getTypeName(entryClass);
            return getPaths(folder, typeName);
        }
    }
    
    /**
     * Keeps a path when its parsed folder starts with folder and, for a non-null type, its
     * extension equals type. Because the test is a plain string prefix, "Cache" also covers
     * "Cache/Images/x_3.png"; that file stays out of an index query only because "png" differs
     * from "imgcache".
     */
    public List<String> getPaths(String folder, String type) throws ZipException
    {
        List<String> paths = new ArrayList<String>();
        for(String path : getPaths().keySet())
        {
            String[] parse = Entry.parse(path);
            String entryFolder = parse[0];
            String entryType = parse[2];
            if(entryFolder.startsWith(folder) && (type == null || type.equals(entryType)))
            {
                paths.add(path);
            }
        }
        return paths;
    }

    public List<String> getPaths(String folder) throws ZipException
    {
        return getPaths(folder, null);
    }
    
    /**
     * Builds the index once from zip4j's untyped header list, skipping any object that is not a
     * FileHeader and all directory records. Names are keys, so if two headers share a name the
     * later one replaces the earlier.
     */
    private Map<String, FileHeader> getPaths() throws ZipException
    {
        if(_paths == null)
        {
            _paths = new HashMap<>();
            List fileHeaders = _file.getFileHeaders();
            for (Object obj : fileHeaders)
            {
                if(obj instanceof FileHeader)
                {
                    FileHeader fh = (FileHeader) obj;
                    if(!fh.isDirectory())
                    {
                        String fileName = fh.getFileName();
                        _paths.put(fileName, fh);
                    }
                }
            }
        }
        
        return _paths;
    }
}
