/*
 * Provides the wizard step where the user picks one or more tabular files, and checks them before
 * import. Each readSettings call rebuilds the chooser's filters from the registered importer
 * factories, plus a combined filter that is selected by default. validate() finds importers for
 * the selection and stores the file list on the descriptor under "files". It creates a new mapping
 * when none was supplied, then samples rows from the first importer. Only when every check passes
 * is the mapping stored under "graphTable". Call setTabularGraph before validate to check the
 * files against a saved mapping instead of a new one.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.util.FileExtensionFileFilter;
import com.dalnono.elnero.util.ui.dialog.FileController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

/**
 * The TData type parameter is not used by any member.
 */
public class ImportFileController<TData> extends FileController
{
    /**
     * Applied to the chooser in populateFileTypes, so it takes effect on the next readSettings
     * call.
     */
    private final boolean _multiSelect;
    /**
     * Mapping that the selected files are checked against. It is either supplied through
     * setTabularGraph or created by validate.
     */
    private TabularGraph _tabularGraph = null;
    /**
     * True only when validate built _tabularGraph itself, so that later validations keep treating
     * it as a new mapping rather than an existing one.
     */
    private boolean _createdGraph = false;
    
    public ImportFileController()
    {
        this(true);
    }
    
    public ImportFileController(boolean multiSelect)
    {
        super(JFileChooser.OPEN_DIALOG, null, null);
        _multiSelect = multiSelect;
        // Yields "Select File(s)" when several files may be chosen, and "Select File" otherwise.
        setName("Select File" + (multiSelect ? "(s)" : ""));
    }
    
    @Override
    public void readSettings(WizardDescriptor settings)
    {
        super.readSettings(settings);
        
        // Filters are rebuilt on every read, so factories added since the last visit show up too.
        populateFileTypes();
    }
    
    private void populateFileTypes()
    {
        JFileChooser component = component();
        
        // Clearing first stops repeated readSettings calls from stacking duplicate filters.
        component.resetChoosableFileFilters();
        // Without the accept-all filter, only file types that some importer handles are offered.
        component.setAcceptAllFileFilterUsed(false);
        
        List<String> extensions = new ArrayList<String>();
        for(TabularGraphFileImporterFactory importer : TabularGraphFileImporterFactory.getAll())
        {
            String extension = importer.getExtension();
            FileFilter filter = new FileNameExtensionFilter(importer.getFileTypeDescription(), extension);
            component.addChoosableFileFilter(filter);
            extensions.add(extension);
        }
        
        // Accepts any registered extension at once. For example, with factories for csv and xlsx,
        // a file of either type is shown. Making it the current filter lets the user see every
        // importable file by default.
        FileExtensionFileFilter defaultFilter = 
                new FileExtensionFileFilter(
                    extensions.toArray(new String[extensions.size()]),
                    "Tabular file");
        component.addChoosableFileFilter(defaultFilter);
        component.setFileFilter(defaultFilter);
        component.setMultiSelectionEnabled(_multiSelect);
    }
    
    public void setTabularGraph(TabularGraph tabularGraph)
    {
        _tabularGraph = tabularGraph;
        // A graph handed in from outside is treated as an existing mapping by validate.
        _createdGraph = false;
    }
    
    public TabularGraph getTabularGraph()
    {
        return _tabularGraph;
    }

    public void validate() throws WizardValidationException 
    {
        String error = null;
        // A null result means nothing is selected.
        File[] files = getOneOrMoreSelectedFiles();
        if(files == null)
        {
            error = "Please select a file or files to import";   
        }
        else
        {
            List<File> fileList = Arrays.asList(files);
            List<TabularGraphFileImporter> importers = TabularGraphFileImporterFactory.createImporters(fileList);
            // The list is published before the checks, so it is stored even when validation then
            // fails.
            getDescriptor().putProperty("files", fileList);
            // A count mismatch means some file had no importer. For example, three files with two
            // importers give this error.
            if(importers.isEmpty() || importers.size() != files.length)
            {
                error = "Importers could not be found for all selected file types";
            }
            else
            {
                // There are three cases. With no mapping, a new one is made and flagged as not
                // existing. A mapping this controller made earlier also stays not existing. A
                // supplied mapping is flagged as existing.
                if(_tabularGraph == null || _createdGraph)
                {
                    if(_tabularGraph == null)
                    {
                        _tabularGraph = new DefaultTabularGraph();
                        _createdGraph = true;
                    }
                    _tabularGraph.setExisting(false);
                }
                else
                {
                    _tabularGraph.setExisting(true);
                }

                try
                {
                    TabularGraphFileImporter firstImporter = importers.get(0);
                    // The column check runs only after the file is known to hold at least one
                    // non-null value.
                    error = testFirst10Rows(firstImporter);
                    if(error == null)
                    {
                        error = checkColumnNumbers(_tabularGraph, firstImporter);
                    }
                
                    if(error == null)
                    {
                        getDescriptor().putProperty("graphTable", _tabularGraph);
                    }
                }
                catch (IOException ex)
                {
                    error = "Unable to read file: " + ex.getMessage();
                }
            }
        }
        
        if(error != null)
        {
            // The same text is passed as both the message and the localized message shown in the
            // wizard.
            throw new WizardValidationException(component(), error, error);
        }
    }
    
    /**
     * Returns null as soon as any of the first 10 rows holds a non-null value, and an error text
     * otherwise. A row made only of nulls counts as empty. Any failure while reading is rethrown
     * as IOException, so validate reports it as an unreadable file.
     */
    private String testFirst10Rows(TabularGraphFileImporter importer) throws IOException
    {
        try(TabularGraphIterator itr = importer.open())
        {
            int i=0;
            // Accept the file once one of the first 10 rows has a non-null value
            while(i<10 && itr.hasNext())
            {
                List row = itr.getRow(null);
                if(!row.isEmpty())
                {
                    for(Object value : row)
                    {
                        if(value != null)
                        {
                            return null;
                        }
                    }
                }
                i++;
                itr.next();
            }
        }
        catch(Exception ex)
        {
            throw new IOException(ex);
        }
        return "The file contains no useable data.";
    }
    
    private String checkColumnNumbers(TabularGraph tabularGraph, TabularGraphFileImporter importer) throws IOException
    {
        String error = null;
        // Get max number of columns in data provider
        int dataProviderColumnCount = 0;
        // Reopens the importer, so reading starts again from the first row.
        try(TabularGraphIterator itr = importer.open())
        {
            int i=0;
            // Only the first 100 rows are sampled, and the widest one sets the file's column
            // count.
            while(i<100 && itr.hasNext())
            {
                List row = itr.getRow(null);
                dataProviderColumnCount = Math.max(dataProviderColumnCount, row.size());
                i++;
                itr.next();
            }
        }
        catch(Exception ex)
        {
            throw new IOException(ex);
        }
        
        // Get max number of columns in tabularGraph
        int tbGraphMaxColumn = 0;
        for(TabularGraphEntity entity : tabularGraph.getEntities())
        {
            for(int column : entity.getColumns())
            {
                // Column indices are zero-based, hence the +1. For example, a mapping that uses
                // column 4 needs 5 columns. A file whose widest sampled row has 4 columns then
                // fails with "(5) exceeds ... (4)".
                tbGraphMaxColumn = Math.max(tbGraphMaxColumn, column+1);
            }
        }
        
        if(tbGraphMaxColumn > dataProviderColumnCount)
        {
            error = String.format("Number of columns in the Mapping Configuration (%d) exceeds the number of columns in the Input File (%d).",
                    tbGraphMaxColumn, dataProviderColumnCount);
        }
        
        return error;
    }
}
