/*
 * Serves icon resource names grouped by category, using the provider registered in the global
 * Lookup or, failing that, Default. Default lazily reads every data file under the config folder
 * Elnero/IconBrowser: each child folder is a category, and each file is Icons XML whose Icon
 * entries give a short name and a path, resolved against an optional basedir. Loading fills three
 * maps (short to full name, full to short name, and category to short names), and the public
 * lookups read from them. getAllResourceNames and getAllResources merge the per-category results.
 */
package com.dalnono.elnero.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public abstract class IconResourceProvider {
    public abstract String[] getCategories();
    public abstract String[] getResources(String category);
    public abstract String[] getResourceNames(String category);
    public abstract String getFullName(String shortName);
    public abstract String getShortName(String fullName);
    
    /**
     * Each call without a registration creates a new Default, and each Default loads its own maps,
     * so holding on to the returned instance avoids reloading.
     */
    public static IconResourceProvider getDefault() {
        IconResourceProvider irp = Lookup.getDefault().lookup(IconResourceProvider.class);
        if(irp == null) {
            irp = new Default();
        }
        return irp;
    }
    
    /**
     * Duplicates across categories collapse in the set, and the result is sorted alphabetically.
     */
    public String [] getAllResourceNames() {
        Set<String> names = new HashSet<>();
        for (String category : getCategories()) {
            String [] categoryNames = getResourceNames(category);
            for (String resource : categoryNames) {
                names.add(resource);
            }
        }
        String [] ret = names.toArray(new String[names.size()]);
        Arrays.sort(ret);
        return ret;
    }
    
    /**
     * Full names are deduplicated but come back in HashSet order, unlike getAllResourceNames.
     */
    public String [] getAllResources() {
        Set<String> res = new HashSet<>();
        for(String cat : getCategories()) {
            String[] catres = getResources(cat);
            for(String r : catres) {
                res.add(r);
            }
        }
        return res.toArray(new String[res.size()]);
    }
    
    
    public static class Default extends IconResourceProvider {
        /**
         * Maps short name to full name; loadFile receives it as its shortToLong argument.
         */
        private Map<String, String> _short;
        /**
         * Maps full name back to short name; loadFile receives it as its longToShort argument.
         */
        private Map<String, String> _long;
        /**
         * Maps each category folder name to the short names read from its files, in file
         * enumeration order.
         */
        private Map<String, String[]> _categories;
        
        /**
         * Every accessor calls init first, so whichever public method runs first triggers the
         * one-time load.
         */
        private Map<String, String> shortNames() {
            init();
            return _short;
        }
        
        private Map<String, String> longNames() {
            init();
            return _long;
        }
        
        private Map<String, String[]> categories() {
            init();
            return _categories;
        }
        
        /**
         * Loads once; _short doubles as the loaded flag, so if the Elnero or IconBrowser folder
         * is missing the maps stay empty and are never reloaded.
         */
        private synchronized void init() {
            if(_short == null) {
                // TreeMaps keep categories sorted by name, so getCategories returns them
                // alphabetically.
                _short = new TreeMap<String, String>();
                _long = new TreeMap<String, String>();
                _categories = new TreeMap<String, String[]>();
                
                FileObject root = FileUtil.getConfigRoot();
                FileObject mfo = root.getFileObject("Elnero");
                if(mfo == null) {
                    return;
                }
                FileObject rfo = mfo.getFileObject("IconBrowser");
                if(rfo == null) {
                    return;                    
                }
                for(FileObject cat : rfo.getChildren()) {
                    // getData(false) lists only the data files directly inside the category
                    // folder, not those in subfolders.
                    Enumeration<? extends FileObject> enumeration = cat.getData(false);
                    List<String> names = new ArrayList<>();
                    while(enumeration.hasMoreElements()) {
                        FileObject fo = enumeration.nextElement();
                        // A short name defined in several files is listed under each category, but
                        // the two name maps keep only the last entry loaded.
                        names.addAll(loadFile(fo, _long, _short));
                    }
                    _categories.put(cat.getName(), names.toArray(new String[names.size()]));
                }
            }
        }
        
        /**
         * On an IOException the stack trace is printed and the list gathered so far is returned,
         * so a file that fails to read adds no names and the remaining files still load.
         */
        private Collection<String> loadFile(FileObject fileObject, Map<String, String> longToShort, Map<String, String> shortToLong) {
            InputStream is = null;
            List<String> names = new ArrayList<>();
            try {
                XmlSerializer serializer = new XmlSerializer();
                is = fileObject.getInputStream();
                IconsStub icons = serializer.read(IconsStub.class, is);
                for(IconStub stub : icons.icons()) {
                    String shortName = stub.getName();
                    String fullName = icons.getAbsolutePath(stub.getPath());
                    names.add(shortName);
                    longToShort.put(fullName, shortName);
                    shortToLong.put(shortName, fullName);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            } finally {
                try {
                    if(is != null) {
                        is.close();
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            return names;
        }

        @Override
        public String getFullName(String shortName) {
            // The null check matters because TreeMap.get with a null key throws
            // NullPointerException under natural ordering.
            if(shortName == null) {
                return null;
            } else {
                return shortNames().get(shortName);
            }
        }

        @Override
        public String getShortName(String fullName) {
            if(fullName == null) {
                return null;
            } else {
                return longNames().get(fullName);
            }
        }

        @Override
        public String[] getCategories() {
            Set<String> catSet = categories().keySet();
            return catSet.toArray(new String[catSet.size()]);
        }

        @Override
        public String[] getResources(String category) {
            // Full names come from the short-to-full map, so a short name defined twice resolves
            // to whichever definition was loaded last.
            String[] shortNames = getResourceNames(category);
            String[] fullNames = new String[shortNames.length];
            for(int i = 0; i < shortNames.length; i++) {                
                fullNames[i] = getFullName(shortNames[i]);
            }
            return fullNames;
        }

        @Override
        public String[] getResourceNames(String category) {
            // Returns the cached array itself, so a caller that changes it alters the stored
            // category; an unknown category gives null.
            String[] names = categories().get(category);
            return names;
        }        
        
    }
    
    /**
     * Simple XML binding for one icon file: an Icons root with an optional basedir attribute and
     * its Icon children read inline.
     */
    @Root(name="Icons")
    private static class IconsStub {
        @Attribute(name="basedir", required=false)
        private String _baseDir;
        @ElementList(name="Icons", type=IconStub.class, required=true, inline=true)
        private List<IconStub> _icons;

        /**
         * Returns an empty list rather than null when no list was bound.
         */
        public List<IconStub> icons() {
            if(_icons == null) {
                _icons = new ArrayList<>();
            }
            return _icons;
        }
        
        public String getBaseDir() {
            return _baseDir;
        }

        /**
         * Joins basedir and path with exactly one slash, so basedir "icons/" and path "/a.png"
         * give "icons/a.png"; a missing or blank basedir leaves path unchanged, leading slash
         * included.
         */
        public String getAbsolutePath(String path) {
            String dir = _baseDir;
            if(dir != null) {
                dir = dir.trim();
                if(dir.length() > 0) {
                    if(dir.endsWith("/")) {
                        dir = dir.substring(0, dir.length()-1);
                    }
                    if(path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    path = dir + "/" + path;
                }
            }
            return path;
        }
    }
    
    /**
     * Both attributes are required, so the serializer rejects an Icon element that lacks a name or
     * a path.
     */
    @Root(name="Icon")
    private static class IconStub {
        @Attribute(name="name", required = true)
        private String _name;
        @Attribute(name="path", required = true)
        private String _path;

        public String getName() {
            return _name;
        }

        public String getPath() {
            return _path;
        }
    }
}
