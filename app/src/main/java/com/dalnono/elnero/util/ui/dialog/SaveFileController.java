/*
 * Checks the file picked in a save dialog before the wizard moves on. It rejects no selection or a
 * directory, an existing file that can't be written, a declined overwrite, and a new file that
 * can't be created. Any rejection becomes one validation exception whose message and localized
 * message are the same text.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardValidationException;

public abstract class SaveFileController extends FileController
{
    /**
     * Passes the save-dialog mode to the base class along with the file type and extensions.
     */
    public SaveFileController(String fileType, String[] fileExtensions)
    {
        super(JFileChooser.SAVE_DIALOG, fileType, fileExtensions);
    }

    @Override
    public void validate() throws WizardValidationException
    {
        String error = null;

        File file = getSelectedFile();
        // A null selection and a directory are both treated as no file name chosen.
        if (file == null || file.isDirectory())
        {
            error = "Please choose a file name";
        }
        else
        {
            if (file.exists())
            {
                if (!file.canWrite())
                    error = "The selected file is not writable";
                else
                {
                    // The confirmation appears on every validate call for an existing writable
                    // file, so validating again asks again.
                    NotifyDescriptor descriptor = new NotifyDescriptor.Confirmation(
                        "The file exists. Do you want to overwrite it?",
                        "File Exists",
                        NotifyDescriptor.OK_CANCEL_OPTION);
                    // A blank error still blocks the wizard but shows no visible text when the
                    // user declines to overwrite.
                    if (DialogDisplayer.getDefault().notify(descriptor) != NotifyDescriptor.OK_OPTION)
                        error = " ";
                }
            }
            else
            {
                // createNewFile also returns false if the file appeared since the exists check,
                // and that case gets the same directory message.
                try
                {
                    // Writability of the directory is probed by creating and deleting the file;
                    // the probe leaves nothing behind when it succeeds.
                    if (file.createNewFile())
                        file.delete();
                    else
                        error = "The directory is not writable";
                }
                catch (IOException ex)
                {
                    error = "The directory is not writable";
                }
            }
        }

        // The branches exclude one another, so at most one check sets the error.
        if(error != null)
            throw new WizardValidationException(component(), error, error);
    }
}
