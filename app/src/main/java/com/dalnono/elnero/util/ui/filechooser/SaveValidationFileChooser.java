package com.dalnono.elnero.util.ui.filechooser;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;

import org.openide.windows.WindowManager;

/**
 * A FileChooser subclass which validates files before choosing, and will give
 * a warning if overwriting a file, or if the directory is not writable or if no
 * file name is selected
 */
public class SaveValidationFileChooser extends JFileChooser {
    /**
     * Guards against re-entrant validation and stays set until the UI is ready, so no check runs
     * before then.
     */
    private final AtomicBoolean _updatingMustSave = new AtomicBoolean(false);

    public SaveValidationFileChooser() {
        setUpdatingMustSave(true);
        //Validate on custom approval requests
        addPropertyChangeListener(FileChooserUtil.APPROVE_SELECTION_CUSTOM, (PropertyChangeEvent evt) -> {
            // Skipped while another validation runs or before the UI is ready, so one request
            // never shows two dialogs.
            if (_updatingMustSave.compareAndSet(false, true)) {
                // The result is ignored: this route only shows the warnings and does not approve.
                FileChooserUtil.mustSave(SaveValidationFileChooser.this);
                setUpdatingMustSave(false);
            }
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        //Validation stays off until the UI is ready
        WindowManager.getDefault().invokeWhenUIReady(() -> {
            setUpdatingMustSave(false);
        });
    }

    @Override
    public void approveSelection() {
        // A second approve while the dialog is open is dropped instead of queued.
        if (_updatingMustSave.compareAndSet(false, true)) {
            if (FileChooserUtil.mustSave(SaveValidationFileChooser.this)) {
                super.approveSelection();
            }

            // Cleared whether or not the save went ahead, so the user can try again.
            setUpdatingMustSave(false);
        }
    }

    private void setUpdatingMustSave(final boolean state) {
        _updatingMustSave.set(state);
    }
}
