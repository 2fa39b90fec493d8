/*
 * Collects the files under a folder whose extension matches one of the given extensions, ignoring
 * case, and optionally keeps only archive files. Progress goes to the callback whenever the scan
 * enters a new parent folder or keeps a file, and the scan stops early once the cancelled flag is
 * set. The result is sorted by path, ignoring case.
 */
package com.dalnono.elnero.find.files.impl;

import com.dalnono.elnero.find.files.FileSearchProvider;
import com.dalnono.elnero.find.files.FindInFilesCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class DefaultFileSearchProvider extends FileSearchProvider{

    @Override
    public List<FileObject> getFiles(FileObject folder, String[] ext, boolean archive, boolean recursive, FindInFilesCallback callback, AtomicBoolean cancelled) {
        // Tracks the parent of the last file seen, so status is refreshed only on a folder change
        // or a new match rather than for every file.
        FileObject currentFolder = folder;
        setStatus(callback, currentFolder, 0);
        List<FileObject> files = new ArrayList<FileObject>();
        Enumeration<? extends FileObject> children = folder.getChildren(recursive);
        
        // The flag is checked before each element, so a cancel still returns the files found so
        // far, sorted.
        while(children.hasMoreElements() && !cancelled.get()){
            FileObject file = children.nextElement();
            if(!file.isFolder()){
                boolean updateStatus = false;
                FileObject parent = file.getParent();
                if(!currentFolder.equals(parent)){
                    currentFolder = parent;
                    updateStatus = true;
                }
                // filter on extensions
                boolean matchExt = false;
                // An empty extension array matches nothing, so the result is then empty.
                for (String extension : ext) {
                   if(extension.equalsIgnoreCase(file.getExt())){
                       matchExt = true;
                       break;
                   }
                }
                
                // With archive true, only files FileUtil recognizes as archives are kept; with
                // false, any extension match is kept.
                if(matchExt && (!archive || FileUtil.isArchiveFile(file))){
                    files.add(file);
                    updateStatus = true;
                }
                if(updateStatus){
                    setStatus(callback, currentFolder, files.size());
                }
            }
        }
        
        // sort them
        Collections.sort(files, new Comparator<FileObject>() {
            @Override
            public int compare(FileObject o1, FileObject o2) {
                // Orders by full path, ignoring case, so files are grouped by folder, e.g. "a/Z.x"
                // before "B/a.x".
                return o1.getPath().compareToIgnoreCase(o2.getPath());
            }
        });
        return files;
    }
    
    private void setStatus(FindInFilesCallback callback, FileObject currentFolder, int found){
        if(callback != null){
            callback.status("Found "+found+ " graphs (Scanning "+FileUtil.getFileDisplayName(currentFolder)+")");
        }
    }
}
