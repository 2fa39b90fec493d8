/*
 * Drives the file-choice step of the import wizard; its component is a JFileChooser whose filters
 * come from the importers in the "importers" wizard property. validate picks the first importer
 * whose extension ends the chosen file's name and stores it as "fileImporter". It then wraps that
 * importer in a DefaultTabularGraph and reads up to ten rows. Only if one of them holds a non-null
 * cell is the table stored as "graphTable" for later steps. Every failure becomes a
 * WizardValidationException, which keeps the wizard on this step.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.TabularGraphDataProvider;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.util.FileExtensionFileFilter;
import com.dalnono.elnero.util.ui.dialog.FileController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

/**
 * Controller for the file panel part of the import table wizard.
 * 
 */
class ImportFileController<TData> extends FileController
{
    public ImportFileController()
    {
        // Restricts the chooser to files, not directories.
        super(JFileChooser.FILES_ONLY, null, null);
    }

    @Override
    public void readSettings(WizardDescriptor settings)
    {
        // The base readSettings runs first; the filters are then rebuilt from the descriptor's
        // importers every time this step is read.
        super.readSettings(settings);
        TabularGraphFileImporter[] importers = (TabularGraphFileImporter[])settings.getProperty("importers");
        populateFileTypes(importers);
    }

    private void populateFileTypes(TabularGraphFileImporter[] importers)
    {
        JFileChooser jfc = (JFileChooser)component();
        // Clearing the old filters keeps them from piling up when the step is shown again, and
        // dropping the accept-all filter leaves only importer types.
        jfc.resetChoosableFileFilters();
        jfc.setAcceptAllFileFilterUsed(false);
        
        List<String> allExts = new ArrayList<>();
        for(TabularGraphFileImporter imp : importers)
        {
            String ext = imp.getExtension();
            
            FileFilter filter = new FileNameExtensionFilter(imp.getFileTypeDescription(), ext);
            jfc.addChoosableFileFilter(filter);

            allExts.add(ext);
        }
        
        String desc = "Tabular file";
        
        // The combined filter lists every importer's extension. It is added last and made current,
        // so all supported files show by default; for example, csv and txt importers give one
        // "Tabular file" filter covering both.
        FileFilter filter = new FileExtensionFileFilter(allExts.toArray(new String[allExts.size()]), desc);
        jfc.addChoosableFileFilter(filter);
        jfc.setFileFilter(filter);
    }

    public void validate() throws WizardValidationException
    {
        String message       = null;

        File selectedFile = getSelectedFile();
        // No selection and a file that does not exist on disk get the same message.
        if (selectedFile == null || !selectedFile.exists())
        {
            message = "Please select a file to import";
        }
        else
        {
            TabularGraphFileImporter[] importers = (TabularGraphFileImporter[])getDescriptor().getProperty("importers");
            TabularGraphFileImporter selImporter = null;
            for(TabularGraphFileImporter imp : importers)
            {
                // The first importer whose extension matches the file name wins; the match ignores
                // case, so "DATA.CSV" matches "csv".
                if(selectedFile.getName().toLowerCase(Locale.ROOT).endsWith(("." + imp.getExtension()).toLowerCase(Locale.ROOT)))
                {
                    selImporter = imp;
                    break;
                }
            }
            // Written even when nothing matched, so a null replaces any importer stored by an
            // earlier validate.
            getDescriptor().putProperty("fileImporter", selImporter);
            if(selImporter == null)
            {
                message = "No importer found for the selected file type";
            }
            else
            {
                // The file is set on the importer before the table is built from it and sampled.
                selImporter.setFile(selectedFile);
                DefaultTabularGraph tbl = new DefaultTabularGraph(selImporter);
                try
                {
                    // graphTable is only replaced when sampling finds data; a failed validate
                    // leaves any earlier table in place.
                    message = testFirst10Rows(tbl);
                    if(message == null)
                    {
                        //add the graph table to the wizard so the next panels can access it
                        getDescriptor().putProperty("graphTable", tbl);
                    }
                }
                catch (IOException ex)
                {
                    // Read errors are shown as a validation message instead of propagating out of
                    // validate.
                    message = "Unable to read file: " + ex.getMessage();
                }
            }
        }

        if (message != null)
        {
            throw new WizardValidationException((JComponent)component(), message, message);
        }
    }

    /**
     * Opens the table's data provider and examines at most ten rows; returns null at the first
     * non-null cell, else an error text. Example: ten rows that are empty or hold only nulls, or a
     * shorter file where every row is like that, give "The file contains no useable data."; data
     * first appearing in row eleven is never reached.
     */
    String testFirst10Rows(TabularGraph tbl) throws IOException
    {
        List<List<String>> rows = new ArrayList<>();

        TabularGraphDataProvider provider = tbl.getDataProvider();

        TabularGraphIterator iterator = provider.open();
        int count = 0;
        while(count < 10 && iterator.hasNext())
        {
            // Reads the current row before advancing with next; count stops the loop after ten
            // rows.
            List row = iterator.getRow(null);
            rows.add(row);
            count++;
            
            if(!row.isEmpty())
            {
                for(Object cell : row)
                {
                    if(cell != null)
                    {
                       // The provider is closed before returning on this path as well as at the
                       // end.
                       provider.close();
                       return null;
                    }
                }
            }
            iterator.next();
        }
        provider.close();
        return "The file contains no useable data.";
    }
}
