/*
 * Lets the user edit a source's column-to-entity mappings and links in a wizard panel shown as a
 * dialog. The registered graph is copied first and only the copy is edited, so cancelling leaves
 * the registry untouched. On OK, the default creator rebuilds the source from the edited copy, and
 * the repository update then notifies listeners such as the details panel.
 */
package com.dalnono.elnero.transforms.tabular.ui.details;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.TableHeaders;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.graph.table.io.links.ConnectivityOptions;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.ui.TabularTransformSourceCreator;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.Dialog;
import java.awt.Dimension;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;

public class EditMappingsHelper {

  private EditMappingsHelper() {
  }

  /**
   * The source must be non-null and have a graph registered under its tabular graph name; its
   * first source file is read for headers.
   */
  public static void showMappingsDialog(TabularTransformSource transformSource, WizardDescriptor.Panel panel, String title, boolean resetLinks) {
    Args.notNull(panel, "panel");
    Args.notNullOrBlank(title, "title");

    EditDialogDescriptor descriptor = new EditDialogDescriptor(panel);

    TabularGraph tabularGraph = MappingRegistry.getDefault().get(transformSource.getTabularGraphName());
    // Editing a copy means a cancelled dialog leaves the registered graph untouched.
    tabularGraph = new DefaultTabularGraph(tabularGraph); // pass in a copy for the dialog 

    // Refreshes the column names and column count from the first file's current headers before the
    // dialog shows them.
    updateColumns(transformSource, tabularGraph);

    descriptor.putProperty("graphTable", tabularGraph);
    descriptor.putProperty("files", toFiles(transformSource.getSourceFiles()));
    descriptor.putProperty("defaultConnectivityOptions", ConnectivityOptions.MANUAL);
    descriptor.putProperty("hasEntitiesbeenAutoDetected", true);
    descriptor.setTitle(title);

    showDialog(descriptor);

    // Reads the option the dialog was closed with; anything other than OK discards the edited
    // copy.
    if (NotifyDescriptor.OK_OPTION.equals(descriptor.getValue())) {
      try {
        TabularTransformSourceCreator creator = TabularTransformSourceCreator.getDefault();
        // recreate swaps the registry entry for the edited copy; the repository update then
        // triggers the listeners, such as the details panel's refresh.
        update(creator.recreate(transformSource, tabularGraph, resetLinks));
      } catch (Exception ex) {
        Exceptions.printStackTrace(ex);
      }
    }
  }

  /**
   * If the first file yields no headers, the graph's columns are left as they were.
   */
  public static void updateColumns(TabularTransformSource transformSource, TabularGraph tabularGraph) {
    Args.notNull(tabularGraph, "tabularGraph");
    String firstFile = transformSource.getSourceFiles().get(0);
    TableHeaders headers = new TableHeaders(tabularGraph, firstFile);
    if (headers.getHeaders() != null) {
      String[] columnNames = headers.getHeaders().toArray(new String[0]);
      tabularGraph.setColumnCount(columnNames.length);
      tabularGraph.setColumnNames(columnNames);
    }
  }

  private static void showDialog(EditDialogDescriptor descriptor) {
    Args.notNull(descriptor, "descriptor");

    Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
    // The dialog has a fixed 800 by 600 size and is centered on the screen.
    dialog.setSize(new Dimension(800, 600));
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }

  private static List<File> toFiles(List<String> sourceFiles) {
    Args.notNull(sourceFiles, "sourceFiles");
    return sourceFiles.stream().map(File::new).collect(Collectors.toList());
  }

  /**
   * Replaces the stored source in the repository, which fires the repository's listener
   * notification.
   */
  private static void update(TabularTransformSource source) {
    Args.notNull(source, "source");
    TabularTransformSourceRepository.getInstance().update(source);
  }


}
