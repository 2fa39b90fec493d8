/*
 * Runs the modal recovery dialog for a list of backups. show() marks every backup as selected and
 * lists them in a RecoveryPromptPanel. Its button listener either abandons recovery or, on Save,
 * recovers each selected backup that is not yet recovered, one at a time. For each one,
 * recoverGraph asks for a target file, then restores the graph on a background task while a modal
 * progress dialog blocks. The prompt closes, and GraphStoreCache is cleared, only after the user
 * confirms abandoning, or once every selected backup is recovered.
 */
package com.elnero.recovery.ui.prompt;

import com.elnero.recovery.ui.BackupMetadata;
import com.elnero.recovery.ui.BackupSerializer;
import com.dalnono.elnero.archive.mtz.GraphFileFilter;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStoreCache;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.Exceptions;
import org.openide.windows.WindowManager;

public class RecoveryPrompt {

    private final static String CLOSE_OPTION = "Close";
    private final static String SAVE_OPTION = "Save";
    private final static String CANCEL_OPTION = "Cancel";
    private final static String TITLE = "Graph Recovery";
    /**
     * Builds the time suffix added to suggested file names. Hyphens are used instead of colons.
     */
    private final static DateFormat RECOVERY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    /**
     * The recovery dialog is null before show() and again after disposeAndClearBackups.
     * showRecoveryPathSelection uses that null check to fall back to the main window as parent.
     */
    private Dialog recoveryDialog = null;
    private Dialog progressDialog = null;
    /**
     * The latest background recovery, kept so the progress dialog's Cancel button can cancel it.
     * It is replaced on each recoverGraph call.
     */
    private CompletableFuture<Void> asyncRecoveryTask = null;

    public RecoveryPrompt() {
    }

    /**
     * Selections start checked for all backups, so discarding a graph takes an explicit untick.
     * This method blocks until the modal dialog is disposed.
     */
    public void show(List<BackupMetadata> backups) {
        backups.forEach(metadata -> metadata.setSelectedForRecovery(true));
        RecoveryPromptPanel control = new RecoveryPromptPanel(backups);

        DialogDescriptor dd = new DialogDescriptor(control, TITLE, true,
                new Object[]{CLOSE_OPTION, SAVE_OPTION},
                SAVE_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, e -> {
            // The listener compares the event source with the option strings, so the button labels
            // double as identifiers.
            if (CLOSE_OPTION.equals(e.getSource())) {
                if (showAbandonRecoveryConfirmation()) {
                    disposeAndClearBackups();
                }
            } else {
                // User clicked "Save"
                List<String> discardedGraphs = extractDiscardedGraphs(backups);

                // no graph selected
                if (discardedGraphs.size() == backups.size()) {
                    // This case covers every backup unticked, and also an empty list, since 0
                    // equals 0. For example, with 3 backups and 3 unticked, only a warning is
                    // shown. With 1 unticked, the user must confirm the discarded list.
                    showNoBackupSelectedMessage();
                } else if (discardedGraphs.isEmpty() || showDiscardedGraphsConfirmation(discardedGraphs)) {
                    // recover selected graphs
                    backups.stream()
                            .filter(metadata -> metadata.isSelectedForRecovery() && !metadata.isRecoveredSuccessfully())
                            .forEach(this::recoverGraph);

                    // If any selected recovery failed, or its file choice was abandoned, the
                    // prompt stays open so Save can be pressed again. Backups already recovered
                    // are then filtered out.
                    if (checkAllSelectedGraphsRecovered(backups)) {
                        disposeAndClearBackups();
                    }
                }
            }
        });

        // Escape and the window close button can't end the dialog. Closing goes through the Close
        // confirmation path.
        dd.setNoDefaultClose(true);
        recoveryDialog = DialogDisplayer.getDefault().createDialog(dd);
        recoveryDialog.setMinimumSize(control.getSize());
        recoveryDialog.setVisible(true);
    }

    /**
     * The cache is cleared even when no dialog is open.
     */
    private void disposeAndClearBackups() {
        if (recoveryDialog != null) {
            recoveryDialog.dispose();
            recoveryDialog = null;
        }
        GraphStoreCache.clear();
    }

    private List<String> extractDiscardedGraphs(List<BackupMetadata> backups) {
        return backups.stream().filter(metadata -> !metadata.isSelectedForRecovery()).map(metadata -> metadata.getName()).collect(Collectors.toList());
    }

    /**
     * Does nothing if no target file was chosen. Otherwise it shows a modal progress dialog whose
     * setVisible call blocks until the background task, or the Cancel button, disposes it.
     * Recoveries therefore run one after another.
     */
    private void recoverGraph(BackupMetadata metadata) {
        File selectedFile = showRecoveryPathSelection(metadata);
        if (selectedFile == null) {
            // no graph selection or recovery was cancelled
            return;
        }

        RecoveryProgressPanel panel = new RecoveryProgressPanel(metadata.getName());

        // Cancel cancels the stored future and disposes the progress dialog immediately.
        DialogDescriptor dd = new DialogDescriptor(panel, TITLE, true,
                new Object[]{CANCEL_OPTION}, null, DialogDescriptor.DEFAULT_ALIGN, null, evt -> {
            if (asyncRecoveryTask != null) {
                asyncRecoveryTask.cancel(true);
            }
            progressDialog.dispose();
        });
        dd.setTitle(TITLE);
        dd.setNoDefaultClose(true);
        progressDialog = DialogDisplayer.getDefault().createDialog(dd);
        // A local copy lets the background task dispose this particular dialog, even after the
        // field is reassigned.
        final Dialog taskProgressDialog = progressDialog;

        // Runs on the default asynchronous executor, off the event thread, so the progress dialog
        // stays responsive.
        asyncRecoveryTask = CompletableFuture.runAsync(() -> {
            try {
                GraphID graphID = GraphID.parse(metadata.getGraphID());
                BackupSerializer backupSerializer = new BackupSerializer(graphID, metadata.getFileType());
                backupSerializer.recoverGraph(selectedFile);

                // The flag is set only if recoverGraph returned without throwing. It decides
                // whether the prompt can close and greys out the node's checkbox.
                metadata.setRecoveredSuccessfully(true);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                showRecoveryError(metadata.getName());
            } finally {
                // The dialog is disposed on the event thread whether the task succeeded or failed,
                // which unblocks the setVisible call in recoverGraph.
                SwingUtilities.invokeLater(() -> taskProgressDialog.dispose());
            }
        });

        progressDialog.setVisible(true);
    }

    /**
     * Returns the confirmed target file, with the extension added if needed, or null if the user
     * chose to abort this graph.
     */
    private File showRecoveryPathSelection(BackupMetadata metadata) {
        String title = "Recover \"" + metadata.getName() + "\"";
        FileChooserBuilder chooser = new FileChooserBuilder(RecoveryPrompt.class).setTitle(title);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addFileFilter(new GraphFileFilter(GraphFileType.PANDORA));

        JFileChooser fileChooser = chooser.createFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        String filepath = metadata.getFilepath();
        // The suggestion puts the suffix before the extension. For example, a path ending in
        // name.ext becomes name (recovered at time).ext. A graph with no path is suggested as name
        // plus suffix in the user's home directory.
        String recoveryPostfix = " (recovered at " + RECOVERY_DATE_FORMAT.format(metadata.getLastBackupTime()) + ")";
        if (filepath == null) {
            String userHomeDir = System.getProperty("user.home");
            fileChooser.setSelectedFile(new File(userHomeDir, metadata.getName() + recoveryPostfix));
        } else {
            String extension = "." + metadata.getFileType().getExtension();
            if (filepath.endsWith(extension)) {
                filepath = filepath.replace(extension, recoveryPostfix + extension);
            } else {
                filepath = filepath + recoveryPostfix;
            }
            fileChooser.setSelectedFile(new File(filepath));
        }

        Component parentComponent = recoveryDialog; // Prefer to show on recovery dialog, rather than the main window
        if (parentComponent == null) {
            parentComponent = WindowManager.getDefault().getMainWindow();
        }

        File selectedFile = null;
        // Loops until a file is accepted. Declining an overwrite, or choosing No after cancelling,
        // reopens the chooser. Only a confirmed abort leaves the file null.
        while (selectedFile == null) {
            int showSaveDialogResult = fileChooser.showSaveDialog(parentComponent);
            if (showSaveDialogResult == JFileChooser.APPROVE_OPTION) {
                // The cast holds because the accept-all filter was disabled and only a
                // GraphFileFilter was added.
                GraphFileFilter selectedFilter = (GraphFileFilter) fileChooser.getFileFilter();
                GraphFileType selectedType = selectedFilter.getType();
                String extension = selectedType.getExtension();

                // Add extension if there isn't any
                File f = fileChooser.getSelectedFile();
                File parentFile = f.getParentFile();
                String filename = f.getName();
                // The extension check ignores case. For example, graph becomes graph.ext, while
                // graph.EXT is left as it is.
                if (!filename.toLowerCase().endsWith("." + extension.toLowerCase())) {
                    filename += "." + extension;
                }

                File file = new File(parentFile, filename);
                if (file.exists()) {
                    String overwriteMessage = String.format("The file %s already exists.\nDo you want to overwrite it?", filename);
                    NotifyDescriptor.Confirmation confirmation = new NotifyDescriptor.Confirmation(overwriteMessage, TITLE, NotifyDescriptor.YES_NO_OPTION);
                    Object userChose = DialogDisplayer.getDefault().notify(confirmation);
                    if (NotifyDescriptor.YES_OPTION.equals(userChose)) {
                        selectedFile = file;
                    }
                } else {
                    selectedFile = file;
                }
            } else {
                boolean recoveryCancelled = showFileChooserCancelledConfirmation(metadata.getName());
                if (recoveryCancelled) {
                    break;
                }
            }
        }

        return selectedFile;
    }

    private boolean showAbandonRecoveryConfirmation() {
        NotifyDescriptor.Confirmation confirmation = new NotifyDescriptor.Confirmation(
                "All unsaved graphs will be discarded. Are you sure to abandon " + TITLE + "?",
                TITLE, NotifyDescriptor.YES_NO_OPTION);
        Object notify = DialogDisplayer.getDefault().notify(confirmation);
        return NotifyDescriptor.YES_OPTION.equals(notify);
    }

    private void showNoBackupSelectedMessage() {
        NotifyDescriptor.Message message = new NotifyDescriptor.Message("No graph is selected for recovery", NotifyDescriptor.WARNING_MESSAGE);
        message.setTitle(TITLE);
        DialogDisplayer.getDefault().notify(message);
    }

    private boolean showDiscardedGraphsConfirmation(List<String> discardedGraphs) {
        StringBuilder messageBuilder = new StringBuilder("The following graphs are not selected for recovery \u2013 these temporary files will be discarded if not saved. Are you sure to continue with the current selection?\n");
        for (final String graphName : discardedGraphs) {
            messageBuilder.append("\n").append(graphName);
        }
        NotifyDescriptor.Confirmation confirmation = new NotifyDescriptor.Confirmation(messageBuilder.toString(), TITLE, NotifyDescriptor.YES_NO_OPTION);
        Object notify = DialogDisplayer.getDefault().notify(confirmation);
        return NotifyDescriptor.YES_OPTION.equals(notify);
    }

    private boolean showFileChooserCancelledConfirmation(String graphName) {
        NotifyDescriptor.Confirmation confirmation = new NotifyDescriptor.Confirmation(
                String.format("Do you want to abort recovery for graph \"%s\"? The graph will be discarded.", graphName),
                TITLE, NotifyDescriptor.YES_NO_OPTION);
        Object notify = DialogDisplayer.getDefault().notify(confirmation);
        return NotifyDescriptor.YES_OPTION.equals(notify);
    }

    private void showRecoveryError(String graphName) {
        NotifyDescriptor.Message message = new NotifyDescriptor.Message(
                String.format("Error while saving the graph \"%s\"", graphName),
                NotifyDescriptor.ERROR_MESSAGE);
        message.setTitle(TITLE);
        DialogDisplayer.getDefault().notify(message);
    }

    /**
     * Recovered but unselected backups don't count. Unselected ones are skipped, so unticking
     * everything that is still unrecovered also returns true.
     */
    private boolean checkAllSelectedGraphsRecovered(List<BackupMetadata> backups) {
        // Check if all the selected graphs for backup were recovered
        for (BackupMetadata metadata : backups) {
            if (metadata.isSelectedForRecovery() && !metadata.isRecoveredSuccessfully()) {
                return false;
            }
        }

        return true;
    }
}
