/*
 * Wizard page with a save-style file chooser that writes the selected entities to an archive when
 * it is validated. Picking a file revalidates the page. readSettings restores the last file or
 * browse directory, and storeSettings records the file and its parent directory. validate stores
 * first, then opens the writer, writes one entry per selected spec and closes it, turning any I/O
 * failure into a validation error.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.ElneroEntityEntry;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.FileExtensionFileFilter;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

/**
 * Dialog for entering a file name to export the entity to.
 */
public class ExportFileController extends ValidatingController<JFileChooser> implements WizardDescriptor.ValidatingPanel
{
    public ExportFileController()
    {
        setName("Select File");
    }

    @Override
    protected String getFirstError(JFileChooser chooser)
    {
        // Only a missing file blocks the page here; whether the file can actually be written is
        // found out in validate.
        if(chooser.getSelectedFile() == null)
            return "Please choose a file name and press the save button";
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
        // Lists only files with the archive extension.
        fc.setFileFilter(new FileExtensionFileFilter("mtz", "Elnero Archive"));
        fc.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                // The chooser fires many property events; only a change of the selected file
                // revalidates.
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
        // A previously chosen file wins over the remembered directory; with neither, the chooser
        // keeps its default directory.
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
        // Remembers the folder for the next opening, e.g. /home/u/a.mtz stores /home/u.
        if(f != null)
            settings.putProperty(Constants.BROWSE_DIR, f.getAbsoluteFile().getParent());
    }

    public void validate() throws WizardValidationException
    {
        // The wizard validates before it stores this panel's settings, so the chosen file is
        // stored here first.
        storeSettings(getDescriptor());
        String message = null;
        File selectedFile = (File)getDescriptor().getProperty(Constants.SELECTED_FILE);
        Object[] entities = (Object[])getDescriptor().getProperty(Constants.SELECTED_ENTITIES);

        // With no file nothing is written, and the message becomes the validation error.
        if(selectedFile == null)
        {
            message = "Please choose a file name and press the save button";
        }
        else
        {
            ElneroArchiveWriter writer = null;
            try
            {
                // The archive version comes from MtzVersion.getMTZ(); every selected item must be
                // an ElneroEntitySpec, which is what the export action puts in.
                writer = new ElneroArchiveWriter(MtzVersion.getMTZ(), new FileOutputStream(selectedFile));
                for (Object object : entities)
                {
                    writer.write(new ElneroEntityEntry((ElneroEntitySpec)object));
                }
            }
            catch(IOException ex)
            {
                message = ex.getMessage();
            }
            finally
            {
                // The writer is closed even after a failed write; a close failure replaces any
                // earlier message, so only one error is reported.
                if(writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch(IOException ex)
                    {
                        message = ex.getMessage();
                    }
                }
            }
        }
        
        if(message != null)
        {
            throw new WizardValidationException(this.component(), message, message);
        }
    }
}
