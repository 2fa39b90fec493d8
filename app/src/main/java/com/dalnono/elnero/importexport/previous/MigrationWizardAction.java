/*
 * Handles the migration action: it collects the configuration directories of older app versions
 * and opens an import wizard on them. It gets the parent of the running user directory from
 * PreviousConfigDirs and lists the sibling version directories that pass its filters. If none
 * pass, it tries again in a hidden sibling directory named after the app. The directories it finds
 * become PreviousVersion objects, sorted newest first and passed with every registered
 * ConfigImporter to ImportWizard.createPreviousImport. A missing importer, a missing parent or no
 * candidates each end in a message dialog instead.
 */
package com.dalnono.elnero.importexport.previous;

import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.wizard.im.ImportWizard;
import com.dalnono.elnero.util.Version;
import com.dalnono.elnero.util.ui.actions.ActionSupplemental;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

@ActionSupplemental(key = "description",
                    value = "Import your configuration items from an older version of Elnero")
public class MigrationWizardAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // The importers come from the default lookup. With none registered, the wizard is not
        // offered at all.
        ConfigImporter[] importers = ConfigImporter.getAll(Lookup.getDefault());
        if (importers.length == 0) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("The chosen import operation is not available in this version of Elnero."));
        } else {
            try {
                // getElneroConfigParent throws IOException when the user directory or its parent
                // is not a directory, which lands in the catch below.
                File parent = PreviousConfigDirs.getElneroConfigParent();
                // The parent is the directory that holds every per-version user directory.
                // getElneroConfigParent already throws if it is not a directory.
                if (!parent.isDirectory()) {
                    String msg = "Elnero user directory does not exist:\n" + parent.getAbsolutePath();
                    NotifyDescriptor.Message descriptor =
                            new NotifyDescriptor.Message(msg);
                    descriptor.setTitle("Migration Wizard");
                    DialogDisplayer.getDefault().notify(descriptor);
                } else {
                    // Each name returned is relative to parent and has already passed every filter
                    // in getPreviousConfigDirs.
                    List<String> dirs = PreviousConfigDirs.getPreviousConfigDirs(parent);
                    
                    // also look if the files are stored in hidden dir.
                    List<String> oldDirs = new ArrayList<String>();
                    File oldElneroConfDir = null;
                    // The hidden-directory fallback runs only when the normal parent yields no
                    // candidates.
                    if(dirs.isEmpty()){
                        final String appnameConf = Version.getCurrent().getAppnameConf();
                        String newElneroId = appnameConf;
                        String parentPath = parent.toString();
                        // If the path text ends in a separator, the separator is added to the app
                        // name so the suffix test below still matches.
                        if (parent.toString().endsWith(File.separator)) {
                            newElneroId += File.separator;
                        }
                        // For example, with getAppnameConf returning "app" and a parent of
                        // "/home/u/app", the sibling "/home/u/.app" is searched.
                        if (parentPath.endsWith(newElneroId)) {
                            File parentOfParent = parent.getParentFile();
                            if (parentOfParent != null && parentOfParent.isDirectory()) {
                                oldElneroConfDir = new File(parentOfParent, "." + appnameConf);
                                // The hidden directory is searched only if it is a directory and
                                // writable. Otherwise oldDirs stays empty.
                                if (oldElneroConfDir.isDirectory() && oldElneroConfDir.canWrite()) {
                                    oldDirs = PreviousConfigDirs.getPreviousConfigDirs(oldElneroConfDir);
                                }
                            }
                        }
                    }
                    
                    // The message names only the normal parent path, even when the hidden
                    // directory was also searched.
                    if (dirs.isEmpty() && oldDirs.isEmpty()) {
                        String msg = "No previous versions of Elnero (3.4 or newer) found in:\n" + parent.getAbsolutePath();
                        NotifyDescriptor.Message descriptor =
                                new NotifyDescriptor.Message(msg);
                        descriptor.setTitle("Migration Wizard");
                        DialogDisplayer.getDefault().notify(descriptor);
                    } else {
                        // oldDirs is non-empty only when oldElneroConfDir was set, so the null
                        // check below just guards the loop.
                        List<PreviousVersion> versions = new ArrayList<>(dirs.size() + oldDirs.size());
                        for(String dir : dirs) {
                            PreviousVersion version = new PreviousVersion(new File(parent, dir));
                            versions.add(version);
                        }
                        if(oldElneroConfDir != null){
                            for(String oldDir : oldDirs) {
                                PreviousVersion version = new PreviousVersion(new File(oldElneroConfDir, oldDir));
                                versions.add(version);
                            }
                        }
                        // Sorting by PreviousVersion's version order and then reversing puts the
                        // newest version first. Every name passed filterNewerThan, so each parses
                        // to a non-null version for compareTo.
                        Collections.sort(versions);
                        Collections.reverse(versions);
                        
                        PreviousVersion[] versionsArr = versions.toArray(new PreviousVersion[versions.size()]);
                        
                        // The keys pair a description with an icon for the item selection,
                        // progress and previous-version pages.
                        Map<String, String> descriptionAndIcons = new HashMap<>();
                        descriptionAndIcons.put("item_selection_description", "Select the configuration items you which to import from the old Elnero version.");
                        descriptionAndIcons.put("item_selection_icon", "com/dalnono/elnero/importexport/resources/Migration.png");
                        descriptionAndIcons.put("progress_description", "The summary of the progress to import configurations from an old Elnero version is shown below.");
                        descriptionAndIcons.put("progress_icon", "com/dalnono/elnero/importexport/resources/Migration.png");
                        descriptionAndIcons.put("previous_version_description", "Please select the old Elnero version from which you would like to import configuration items.");
                        descriptionAndIcons.put("previous_version_icon", "com/dalnono/elnero/importexport/resources/Migration.png");
                        
                        WizardUtilities.runWizard(ImportWizard.createPreviousImport(importers, versionsArr, descriptionAndIcons));
                    }
                }
            } catch (IOException ex) {
                // The IOException from getElneroConfigParent is reported through
                // Exceptions.printStackTrace, and the action ends.
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
