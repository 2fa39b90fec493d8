/*
 * Toolbar with one Add button. It lets the user pick files through the import dialog, adds each
 * chosen path to the transform source and stores every updated source in the source repository.
 * The source must be supplied through setTransformSource before the button is clicked.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.files;

import com.dalnono.elnero.graph.table.ui.wizard.ImportFileController;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.FlowLayout;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public class TabularFilesButtonPanel extends JPanel {
    /**
     * The starting point for each Add click. onAdd never reassigns it to the updated sources it
     * stores, so a later click starts again from this value.
     */
    private TabularTransformSource transformSource;

    public TabularFilesButtonPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 6, 6));
        JButton addButton = new JButton("Add");
        addButton.addActionListener(evt -> onAdd());
        add(addButton);
    }

    public void setTransformSource(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        this.transformSource = transformSource;
    }

    private void onAdd() {
        ImportFileController controller = new ImportFileController();
        EditDialogDescriptor descriptor = new EditDialogDescriptor(controller);
        Object result = DialogDisplayer.getDefault().notify(descriptor);
        // Any dialog result other than OK ends without changes.
        if (NotifyDescriptor.OK_OPTION.equals(result)) {
            try {
                TabularTransformSourceRepository tabularTransformSourceRepo = TabularTransformSourceRepository.getInstance();
                // Taken from the dialog's "files" property. If the value is null, the stream call
                // below throws, and the catch block only prints it.
                List<File> files = (List<File>) descriptor.getProperty("files");
                List<String> filesList = files.stream().map(File::getPath).collect(Collectors.toList());
                // Each file is added on top of the previous result so all selected files are kept
                TabularTransformSource updatedSource = transformSource;
                for (String file : filesList) {
                    updatedSource = updatedSource.addSourceFile(file);
                    // The repository is updated after every file, not once at the end. For two
                    // files it first receives the source with one file, then the source with both.
                    // If the second add throws, the first update has already been stored.
                    tabularTransformSourceRepo.update(updatedSource);
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
