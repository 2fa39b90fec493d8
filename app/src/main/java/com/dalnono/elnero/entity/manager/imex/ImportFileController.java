/*
 * Wizard page for choosing an archive to import from; validating it reads the archive and lists
 * its entities for the next page. A change of the selected file revalidates the page, and the
 * settings carry the chosen file and its directory. validate opens the file as a zip and reads
 * every spec. It wraps each one with a flag telling whether the registry already has that type
 * name, then stores all the wrappers plus a preselection of only the new ones.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroEntityEntry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.util.FileExtensionFileFilter;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;
import com.dalnono.entity.serializer.ElneroEntityEntryFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import net.lingala.zip4j.ZipFile;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

/**
 * Dialog for choosing the archive file to import entities from.
 */
public class ImportFileController extends ValidatingController<JFileChooser> implements WizardDescriptor.ValidatingPanel
{
    public ImportFileController()
    {
        setName("Select File");
    }

    @Override
    protected String getFirstError(JFileChooser chooser)
    {
        // Only the presence of a file is checked here; whether it is a readable archive shows up
        // in validate.
        if(chooser.getSelectedFile() == null)
            return "Please choose a file name for the archive";
        return null;
    }

    @Override
    protected JFileChooser createComponent()
    {
        JFileChooser fc = new JFileChooser();
        fc.setName("Select File");
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setControlButtonsAreShown(true);
        fc.setMultiSelectionEnabled(false);
        // Two archive extensions are accepted.
        fc.setFileFilter(new FileExtensionFileFilter(new String[]{"mtz", "mtgx"}, "Elnero Archive"));
        fc.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
                {
                    doValidate();
                }
            }
        });
        return fc;
    }

    @Override
    protected void readSettings(WizardDescriptor settings)
    {
        File f = (File)settings.getProperty(Constants.SELECTED_FILE);
        String dir = (String)settings.getProperty(Constants.BROWSE_DIR);
        // A stored file wins over the remembered directory.
        if(f != null)
        {
            component().setSelectedFile(f);
        }
        else if(!StringUtilities.isNullOrEmpty(dir))
        {
            component().setCurrentDirectory(new File(dir));
        }
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
        File f = component().getSelectedFile();
        settings.putProperty(Constants.SELECTED_FILE, f);
        if(f != null)
            settings.putProperty(Constants.BROWSE_DIR, f.getAbsoluteFile().getParent());
    }

    public void validate() throws WizardValidationException
    {
        String message = null;
        // Reads the chooser directly rather than the descriptor, because this page's settings are
        // stored only after validation; the zip is closed whether reading succeeds or fails.
        try(ZipFile zip = new ZipFile(component().getSelectedFile()))
        {
            ElneroArchiveReader arc = new ElneroArchiveReader(zip);
            ArrayList<EntryWrapper> entities = new ArrayList<EntryWrapper>();
            ArrayList<EntryWrapper> selection = new ArrayList<EntryWrapper>();
            getEntities(arc, entities, selection);

            // Both lists are replaced on each validation, so going back and picking another file
            // discards the earlier selection.
            getDescriptor().putProperty(Constants.ALL_ENTITIES, entities.toArray(new EntryWrapper[entities.size()]));
            getDescriptor().putProperty(Constants.SELECTED_ENTITIES, selection.toArray(new EntryWrapper[selection.size()]));
        }
        catch(IOException ex)
        {
            message = ex.getMessage();
        }
        
        if(message != null)
        {
            throw new WizardValidationException(this.component(), message, message);
        }
    }

    private void getEntities(ElneroArchiveReader arc, ArrayList<EntryWrapper> entities, ArrayList<EntryWrapper> selection) throws IOException
    {
        EntityRegistry registry = (EntityRegistry)getDescriptor().getProperty(Constants.ENTITY_REGISTRY);
        List<ElneroEntitySpec> specs = arc.readAll(new ElneroEntityEntryFactory(), null);
        for(ElneroEntitySpec spec : specs)
        {
            // The entry holds the spec read here, which the last panel imports.
            ElneroEntityEntry x = new ElneroEntityEntry(spec);

            // An entry is flagged when the registry contains its type name; such an entry shows
            // the exists marker and is left out of the preselection, e.g. an archive with two
            // specs, one of them already registered, preselects only the other.
            EntryWrapper wrapper = new EntryWrapper(x, registry.contains(x.getTypeName()));
            entities.add(wrapper);
            if(!wrapper.exists())
                selection.add(wrapper);
        }
    }
}
