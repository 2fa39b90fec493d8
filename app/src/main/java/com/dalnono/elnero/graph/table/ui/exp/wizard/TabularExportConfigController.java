/*
 * Runs the export wizard's settings step: it keeps one reusable table builder per content format
 * (0 entity pairs, 1 entity data, 2 property flat map) and a preview model capped at 20 rows.
 * readSettings takes the graph and flags from the wizard descriptor, configures the stored or
 * default builder and shows its preview. stateChanged repeats that for the panel's current choices
 * on each panel change, and storeSettings writes the flags and the chosen builder back for the
 * later steps.
 */
package com.dalnono.elnero.graph.table.ui.exp.wizard;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.table.io.exp.EntityDataTableBuilder;
import com.dalnono.elnero.graph.table.io.exp.EntityPairTableBuilder;
import com.dalnono.elnero.graph.table.io.exp.GraphTableBuilder;
import com.dalnono.elnero.graph.table.io.exp.PropertyFlatMapBuilder;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

import dalrarel.A.J.SA;

public class TabularExportConfigController extends ValidatingController<TabularExportConfigPanel>
    implements ChangeListener {

  private ExportTableModel dataModel;
  /**
   * Keys are the panel's content format indices; the builders live as long as the controller, so
   * options set on one carry over when the user switches back to it.
   */
  private Map<Integer, GraphTableBuilder> builderMap;

  public TabularExportConfigController() {
    setName("Settings");
    setDescription(
        "Choose which part of the graph you want to export. Duplicate rows can optionally be limited to 1 row by checking the \"Remove duplicate rows\" checkbox (typically where different links have corresponding start and end entities)");
    setImage(
        ImageUtilities.loadImage(
            "com/dalnono/elnero/graph/table/ui/resources/ExportTabularGraph.png".replace(
                ".png", "48.png"), true));

    dataModel = new ExportTableModel();
    dataModel.setRowLimit(20);
    builderMap = new HashMap<>();
    builderMap.put(0, new EntityPairTableBuilder());
    builderMap.put(1, new EntityDataTableBuilder());
    builderMap.put(2, new PropertyFlatMapBuilder());
  }

  @Override
  protected TabularExportConfigPanel createComponent() {
    TabularExportConfigPanel component = new TabularExportConfigPanel();
    component.addChangeListener(changeListener());
    component.addChangeListener(this);
    return component;
  }

  @Override
  protected void readSettings(final WizardDescriptor settings) {
    SA viewGraph = (SA) settings.getProperty("viewGraph");
    // The boolean casts unbox the descriptor values and throw a NullPointerException if these
    // properties were not put in.
    boolean exportSelectionOnly = (boolean) settings.getProperty("exportSelection");
    boolean removeDuplicates = (boolean) settings.getProperty("removeDuplicates");
    GraphID graphID = GraphIDProvider.forGraph(viewGraph);
    GraphSelection selection = GraphSelection.forGraph(graphID);
    boolean hasSelection = selection.hasSelectedEntities();
    int contentFormat = 0;

    // A builder stored by an earlier storeSettings wins, so returning to this step keeps the last
    // format; otherwise the entity pair builder for format 0 is used.
    GraphTableBuilder builder = (GraphTableBuilder) settings.getProperty("tableBuilder");
    if (builder == null) {
        builder = builderMap.get(contentFormat);
    }
    // Keeps the panel's format choice in line with a stored entity data or flat map builder.
    if (builder instanceof EntityDataTableBuilder) contentFormat = 1;
    else if (builder instanceof PropertyFlatMapBuilder) contentFormat = 2;
    builder
        .setViewGraph(viewGraph)
        .setSelectionOnly(exportSelectionOnly)
        .setDistinct(removeDuplicates);
    dataModel.setTableBuilder(builder);

    component().setHasSelection(hasSelection);
    // Selection-only can be on only when the graph has selected entities; the non-short-circuit &
    // gives the same result as && here.
    component().setExportSelectionOnly(hasSelection & exportSelectionOnly);
    component().setRemoveDuplicateRows(removeDuplicates);
    component().setContentFormat(contentFormat);

    component().setPreviewData(dataModel);
  }

  @Override
  protected void storeSettings(final WizardDescriptor settings) {

    // Without a selection the checkbox value is not stored, leaving the descriptor's earlier
    // exportSelection unchanged.
    if (component().hasSelection()) {
      settings.putProperty("exportSelection", component().isExportSelectionOnly());
    }
    settings.putProperty("removeDuplicates", component().isRemoveDuplicateRows());
    settings.putProperty("separateLinks", component().getSeparateLinkState());
    settings.putProperty("removeHiddenProperties", component().getRemoveHiddenPropertiesState());

    int contentFormat = component().getContentFormat();

    settings.putProperty("tableBuilder", builderMap.get(contentFormat));

  }

  public void stateChanged(ChangeEvent e) {
    WizardDescriptor settings = getDescriptor();
    SA viewGraph = (SA) settings.getProperty("viewGraph");
    boolean distinct = component().isRemoveDuplicateRows();
    boolean selectionOnly = component().hasSelection() & component().isExportSelectionOnly();
    int contentFormat = component().getContentFormat();
    GraphTableBuilder builder = builderMap.get(contentFormat);

    // Passes true for the entity data and flat map formats and false for entity pairs; the builder
    // call below reads this state back, so it must come first.
    component().setRemoveHiddenPropertiesState(!(0 == contentFormat));

    builder
        .setViewGraph(viewGraph)
        .setSelectionOnly(selectionOnly)
        .setDistinct(distinct)
        .setRemoveHiddenProperties(component().getRemoveHiddenPropertiesState());
    // Switching format hands the model another builder instance, which fires a structure change;
    // keeping the format only fires a data change.
    dataModel.setTableBuilder(builder);
    component().setPreviewData(dataModel);
    component().setSeparateLinkState(0 != contentFormat);
  }
}
