/*
 * Turns command-line arguments into opened documents. process collects bare arguments and those
 * after -o/--open, resolves each against the invoking environment's current directory, keeps only
 * paths that exist, and normalizes them. The opening itself is queued on UIRunQueue, where each
 * file is mapped to a DataObject whose OpenCookie opens it.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

/**
 * Opens files named on the command line, both bare arguments and those given after -o/--open.
 */
public class OpenOptionProcessor extends OptionProcessor {
    /**
     * The same instances serve as the options declared in getOptions and as the keys read from the
     * map in process.
     */
    private static Option DEFAULT = Option.defaultArguments();
    private static Option OPEN = Option.additionalArguments('o', "open");
    
    @Override
    protected Set<Option> getOptions() {
        Set<Option> options = new HashSet<>();
        options.add(DEFAULT);
        options.add(OPEN);
        return options;
    }

    @Override
    protected void process(Env env, Map<Option, String[]> maps) throws CommandException {
        // The list is filled completely before the task is queued, and the lambda reads it only
        // afterwards.
        final ArrayList<File> files = new ArrayList<File>();
        
        // Bare arguments come before -o ones, and duplicates are kept, so a file named twice gets
        // open() called twice.
        addFiles(files, resolve(env, maps.get(DEFAULT)));
        addFiles(files, resolve(env, maps.get(OPEN)));
        
        UIRunQueue uiRunQ = UIRunQueue.instance();
        uiRunQ.queue(200, "Open Option Processor", () -> {
            openFiles(files);
        });
    }

    private static void openFiles(List<File> files) {
        // Files with no FileObject, no DataObject or no OpenCookie are skipped silently. A lookup
        // failure only logs its stack trace and the loop continues.
        for (File file : files) {
           FileObject obj =  FileUtil.toFileObject(file);
           if (obj != null) {
            try {
                DataObject dao = DataObject.find(obj);
                if (dao != null) {
                    OpenCookie cookie = dao.getLookup().lookup(OpenCookie.class);
                    if (cookie != null) {
                        cookie.open();
                    }
                }
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
           }
        }
    }

    private static void addFiles(List<File> files, String[] args) {
        // A null array means the option was not given at all.
        if (args != null) {
            for (String s : args) {
                File f = new File(s);
                // Existence is tested on the already resolved path, so relative names are checked
                // against the environment's directory rather than the process's.
                if(f.exists()){
                    files.add(FileUtil.normalizeFile(f));
                }
            }
        }
    }

    /**
     * Relative paths are joined to Env's current directory; for example "a.txt" from "/tmp"
     * becomes "/tmp/a.txt". Absolute paths pass unchanged, and a null array stays null.
     */
    private static String[] resolve(Env env, String[] args) {
        if (args == null) {
            return null;
        }
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            File f = new File(args[i]);
            if (!f.isAbsolute()) {
                f = new File(env.getCurrentDirectory(), args[i]);
            }
            out[i] = f.getPath();
        }
        return out;
    }
}
