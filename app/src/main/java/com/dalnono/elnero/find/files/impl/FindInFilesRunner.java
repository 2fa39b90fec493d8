/*
 * Carries out one find-in-files request on a background thread. It lists the searchable graph
 * files under the input folder, searches them one by one through the default FindInFileSearcher,
 * and reports progress, status and non-null results to the callback. Cancelling sets a flag that
 * is shared with the file listing and the searcher, and it is checked after the listing and after
 * each file. The callback's done is always called at the end with whether the run was cancelled.
 */
package com.dalnono.elnero.find.files.impl;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.find.files.FileSearchProvider;
import com.dalnono.elnero.find.files.FindInFileSearcher;
import com.dalnono.elnero.find.files.FindInFilesCallback;
import com.dalnono.elnero.find.files.FindInFilesInput;
import com.dalnono.elnero.find.files.FindInFilesResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;

public class FindInFilesRunner implements Runnable, Cancellable
{
    /**
     * Static, so every runner shares it and files are searched one at a time across all running
     * searches.
     */
    private static final Object LOCK = new Object();
    
    private FindInFilesInput _input;
    private FindInFilesCallback _callback;
    /**
     * The same flag object is passed to the file lister and the searcher, so setting it in cancel
     * reaches the work already in progress.
     */
    private AtomicBoolean _cancelled;

    FindInFilesRunner(FindInFilesInput input, FindInFilesCallback callback)
    {
        _cancelled = new AtomicBoolean(false);
        
        _input = input;
        _callback = callback;
    }
    
    @Override
    public void run()
    {
        doFindInFiles();
        // Called after a normal finish and after a cancel alike, with true when cancelled.
        _callback.done(_cancelled.get());
    }

    /**
     * Only sets the flag and always reports success; the current file stops at its next check and
     * no later file is started.
     */
    public boolean cancel()
    {
        _cancelled.set(true);
        return true;
    }
    
    private void doFindInFiles()
    {
        List<FileObject> files = getSearchableFiles();
        if(_cancelled.get())
        {
            return;
        }
        
        int fileNum = 0;
        for (FileObject file : files)
        {
            // Progress is sent before each file with its zero-based index and the total, so the
            // last report is (n-1, n).
            _callback.progress(fileNum++, files.size());
            findInFile(file);
            if(_cancelled.get())
            {
                return;
            }
        }
    }
    
    private List<FileObject> getSearchableFiles()
    {
        String[] extensions = GraphFileType.getAllExtensions();
        FileSearchProvider searchProvider = FileSearchProvider.getDefault();
        // The file list is limited to the extensions of every known graph file type, and it can be
        // cut short by the same cancel flag.
        return searchProvider.getFiles(_input.getFolder(), extensions, _input.isRecursive(), _input.isRecursive(), _callback, _cancelled);
    }
    
    
    private void findInFile(FileObject file)
    {
        synchronized(LOCK)
        {
            _callback.status(String.format("Searching in %s", FileUtil.getFileDisplayName(file)));
            try
            {
                FindInFileSearcher searcher = FindInFileSearcher.getDefault();
                FindInFilesResult fileResults = searcher.find(file, _input, _callback, _cancelled);
                if (fileResults != null)
                {
                    _callback.result(fileResults);
                }
            }
            catch (Throwable t)
            {
                // Any failure, errors included, is logged with the file's name, and the loop then
                // moves on to the next file.
                Logger.getLogger(FindInFilesRunner.class.getName()).log(Level.SEVERE, "{0} caused by {1}", new Object[]{t.getClass().getName(), FileUtil.getFileDisplayName(file)});
                Exceptions.printStackTrace(t);
            }
        }
    }
}
