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

public abstract class IconResourceProvider
{
    /**
     * Returns the provider registered in the global lookup; only when none is registered is a new
     * Default built, so each such call gets a fresh instance with its own lazily loaded maps.
     */
    public static IconResourceProvider getDefault(){
        IconResourceProvider provider = Lookup.getDefault().lookup(IconResourceProvider.class);
        if(provider == null){
            provider = new IconResourceProvider.Default();
        }
        return provider;
    }
    
    /**
     * Get the icon categories.
     * @return A list of category names
     */
    public abstract String[] getCategories();
    
    /**
     * Get all icon resources in a category.
     * @param category The category name
     * @return The array of icon resources
     */
    public abstract String[] getResources(String category);
    
    /**
     * Get all icon resource names in a category.
     * @param category The category name
     * @return The array of icon resource names
     */
    public abstract String[] getResourceNames(String category);
    
    /**
     * Get the category for an icon resource name.
     * @param resourceName The resource name e.g. "DefaultIcon"
     * @return The category name e.g. "Common"
     */
    public abstract String getCategory(String resourceName);
    
    /**
     * Get all the icon names.
     * @return The array of icon resource names
     */
    public String[] getAllResourceNames(){
        // A set removes names that appear in more than one category; the sort then gives callers a
        // stable alphabetical order.
        Set<String> names = new HashSet<String>();
        for (String category : getCategories()) {
            for (String resourceName : getResourceNames(category)) {
                names.add(resourceName);
            }
        }
        String[] resourceNames = names.toArray(new String[names.size()]);
        Arrays.sort(resourceNames);
        return resourceNames;
    }
    
    /**
     * Get all the icon resources.
     * @return The array of icon resources
     */
    public String[] getAllResources(){
        // Duplicates across categories collapse here, but unlike getAllResourceNames the result is
        // not sorted, so its order follows the hash set.
        Set<String> names = new HashSet<String>();
        for (String category : getCategories()) {
            for (String res : getResources(category)) {
                names.add(res);
            }
        }
        return names.toArray(new String[names.size()]);
    }
    
    /**
     * Get the full icon resource string for an icon name.
     * @param shortName The short name of the icon
     * @return The full icon resource string or null if no match is found
     */
    public abstract String getFullName(String shortName);
    
    /**
     * Get the icon resource name for an icon resource string
     * @param resourceString The full icon resource string
     * @return The icon name
     */
    public abstract String getShortName(String resourceString);
    
    
    @Root(name = "Icon")
    private static class IconStub {
        @Attribute(name = "name", required = true)
        private String _name;
        
        @Attribute(name = "path", required = true)
        private String _path;
        
        public String getName(){
            return _name;
        }
        
        public String getPath(){
            return _path;
        }
    }
    
    @Root(name = "Icons")
    private static class IconsStub {
        @Attribute(name = "basedir", required = false)
        private String _baseDir;
        
        @ElementList(name = "Icons", type = IconStub.class, required = true, inline = true)
        private List<IconStub> _icons;
        
        public List<IconStub> icons(){
            if(_icons == null)
                _icons = new ArrayList<IconStub>();
            
            return _icons;
        }
        
        public String getBaseDir(){
            return _baseDir;
        }
        
        /**
         * Joins basedir and path with exactly one slash, e.g. basedir "icons/" and path "/a.png"
         * give "icons/a.png". A missing or blank basedir leaves the path unchanged.
         */
        public String getAbsolutePath(String path){
            if(_baseDir != null){
                String baseDir = _baseDir.trim();
                if(baseDir.length() > 0){
                    if(baseDir.endsWith("/"))
                        baseDir = baseDir.substring(0, baseDir.length() - 1);
                    if(path.startsWith("/"))
                        path = path.substring(1);
                    return baseDir + "/" + path;
                }
            }
            return path;
        }
    }
    
    public static class Default extends IconResourceProvider
    {
        private Map<String, String> _short;
        private Map<String, String> _long;
        private Map<String, String[]> _categories;
        
        private Map<String, String> shortNames(){
            init();
            return _short;
        }
        
        private Map<String, String> longNames(){
            init();
            return _long;
        }
        
        private Map<String, String[]> categories(){
            init();
            return _categories;
        }
        
        /**
         * Loads everything once on first use; _short doubles as the "already loaded" flag, so all
         * three maps must be assigned together. Every accessor goes through here, which is why it
         * is synchronized.
         */
        private synchronized void init(){
            if(_short == null){
                _short = new TreeMap<String, String>();
                _long = new TreeMap<String, String>();
                _categories = new TreeMap<String, String[]>();
                FileObject elneroFolder = FileUtil.getConfigRoot().getFileObject("Elnero");
                if(elneroFolder != null){
                    FileObject iconBrowserFolder = elneroFolder.getFileObject("IconBrowser");
                    if(iconBrowserFolder != null){
                        // Each child folder of Elnero/IconBrowser becomes one category named
                        // after the folder, and every data file in it is read as an Icons XML
                        // list.
                        FileObject[] iconResourceFolders = iconBrowserFolder.getChildren();
                        for (FileObject resourceFolder : iconResourceFolders) {
                            Enumeration<? extends FileObject> e = resourceFolder.getData(false);
                            ArrayList<String> resourceList = new ArrayList<String>();
                            while (e.hasMoreElements()) {
                                // loadFile fills the shared name maps directly, so a short name
                                // defined twice keeps whichever file is read last, while it is
                                // still listed under every category that declares it.
                                Collection<String> resourceNames = loadFile(e.nextElement(), _long, _short);
                                resourceList.addAll(resourceNames);
                            }
                            String category = resourceFolder.getName();
                            String[] names = resourceList.toArray(new String[resourceList.size()]);
                            _categories.put(category, names);
                        }
                    }
                }
            }
        }
        
        /**
         * Returns the short names in file order. On an IOException the error is logged and the
         * names read so far are still returned, so one bad file does not stop the rest from
         * loading.
         */
        private Collection<String> loadFile(FileObject iconResourceFile, Map<String, String> longNames, Map<String, String> shortNames){
            ArrayList<String> resourceList = new ArrayList<String>();
            InputStream is = null;
            try {
                XmlSerializer serializer = new XmlSerializer();
                is = iconResourceFile.getInputStream();
                IconsStub icons = serializer.read(IconsStub.class, is);
                for (IconStub icon : icons.icons()) {
                    String shortName = icon.getName();
                    String longName = icons.getAbsolutePath(icon.getPath());
                    resourceList.add(shortName);
                    longNames.put(longName, shortName);
                    shortNames.put(shortName, longName);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            } finally{
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            return resourceList;
        }
        
        @Override
        public String getFullName(String resourceName){
            if(resourceName == null)
                return null;
            
            return shortNames().get(resourceName);
        }
        
        @Override
        public String getShortName(String resource){
            if(resource == null)
                return null;
            
            return longNames().get(resource);
        }
        
        @Override
        public String[] getCategories(){
            Set<String> keySet = categories().keySet();
            return keySet.toArray(new String[keySet.size()]);
        }
        
        @Override
        public String[] getResources(String category){
            // getResourceNames returns null for an unknown category, in which case reading its
            // length here throws a NullPointerException.
            String[] resourceNames = getResourceNames(category);
            String[] resourceResources = new String[resourceNames.length];
            for (int i = 0; i < resourceNames.length; i++) {
                resourceResources[i] = getFullName(resourceNames[i]);
            }
            return resourceResources;
        }
        
        @Override
        public String[] getResourceNames(String category){
            return categories().get(category);
        }
        
        /**
         * Compares the short name against the argument and returns the first category, in key
         * order, that contains it.
         */
        @Override
        public String getCategory(String resourceName){
            for (Map.Entry<String, String[]> entry : categories().entrySet()) {
                String[] values = entry.getValue();
                for (String value : values) {
                    if(value.equals(resourceName))
                        return entry.getKey();
                }
            }
            return null;
        }
    }
}
