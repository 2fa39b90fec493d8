/*
 * Handles the new-source action. It shows the import wizard and, on OK, reads the chosen files and
 * the graph the controller built. It then creates a source through the default creator, adds the
 * source to the repository and opens its details dialog. The add must come before the dialog,
 * because the details panel finds the source by name in the repository.
 */
package com.dalnono.elnero.transforms.tabular.ui.actions;

import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.ui.wizard.ImportFileController;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.ui.TabularTransformSourceCreator;
import com.dalnono.elnero.transforms.tabular.ui.TabularTransformSourceDetailsDisplayer;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public class NewTabularTransformSourceAction implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent e) {
    ImportFileController controller = new ImportFileController();

    EditDialogDescriptor descriptor = new EditDialogDescriptor(controller);
    // notify blocks until the dialog is closed and returns the chosen option.
    Object result = DialogDisplayer.getDefault().notify(descriptor);

    if (NotifyDescriptor.OK_OPTION.equals(result)) {
      try {
        // Unchecked cast: the dialog is expected to have stored a List of File under "files".
        List<File> files = (List<File>) descriptor.getProperty("files");
        List<String> filesList = files.stream()
                .map(File::getPath)
                .collect(Collectors.toList());

        TabularGraph tabularGraph = controller.getTabularGraph();
        // The creator names the graph and picks a unique source name derived from the first file.
        TabularTransformSource txSource = TabularTransformSourceCreator.getDefault().create(tabularGraph, filesList);

        // Must precede show, because the details panel looks the source up by name in the
        // repository.
        TabularTransformSourceRepository.getInstance().add(txSource);
        new TabularTransformSourceDetailsDisplayer().show(txSource);
      } catch (Exception ex) {
        // Any failure is only logged: nothing is added and no dialog is shown.
        Exceptions.printStackTrace(ex);
      }
    }
  }
}
