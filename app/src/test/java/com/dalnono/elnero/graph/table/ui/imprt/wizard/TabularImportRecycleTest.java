package com.dalnono.elnero.graph.table.ui.imprt.wizard;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.table.TabularGraphImportTest;
import com.dalnono.elnero.graph.table.io.exp.EntityDataTableBuilder;
import com.dalnono.elnero.graph.table.io.exp.GraphTableBuilder;
import com.dalnono.elnero.graph.table.io.exp.PropertyFlatMapBuilder;
import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.mtgx.GraphFileTest;
import com.dalnono.elnero.util.ui.filechooser.ElneroFileChooserUI;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;

/**
 * Re-import of exported tables: a graph exported by the registered exporters (entity data
 * to CSV with a separate "_links" table, flat property map to XLSX) comes back through the wizard's
 * file and import steps with the same entities and links; without the links files option the
 * "_links" table is not read.
 */
public class TabularImportRecycleTest {

    @BeforeClass
    public static void userDir() throws Exception {
        // Defines the entity types the exported tables name.
        TabularGraphImportTest.userDir();
        // the program's file chooser, under which the wizard adds its checkbox
        UIManager.put("FileChooserUI", ElneroFileChooserUI.class.getName());
    }

    @Test
    public void exportedTablesComeBack() throws Exception {
        GraphID graphID = GraphFileTest.newGraph("Ann Lee", "+27 21 555 0100");
        File dir = Files.createTempDirectory("recycle").toFile();
        // Separate links put the links in a "_links" table beside graph.csv.
        File csv = export(graphID, "csv", new EntityDataTableBuilder().setSeparateLinks(true), new File(dir, "graph.csv"));
        File xlsx = export(graphID, "xlsx", new PropertyFlatMapBuilder(), new File(dir, "flat.xlsx"));

        // IDs are part of the compared lines, so re-import must keep entity and link IDs as well
        // as types, values and link ends.
        assertEquals(parts(graphID), parts(recycle(csv, true)));
        assertEquals(parts(graphID), parts(recycle(xlsx, true)));
        // Without link files only the two entity lines remain, and they lead the list.
        assertEquals(parts(graphID).subList(0, 2), parts(recycle(csv, false)));
    }

    private static File export(GraphID graphID, String extension, GraphTableBuilder builder, File file) throws Exception {
        for (TabularGraphFileExporter exporter : TabularGraphFileExporter.getAll(Lookup.getDefault())) {
            if (exporter.getExtension().equals(extension)) {
                exporter.setGraphTableBuilder(builder.setViewGraph(GraphViewManager.getDefault().getViewGraph(graphID)));
                exporter.setFile(file);
                exporter.export(TabularGraphImportTest.handle());
            }
        }
        return file;
    }

    private static GraphID recycle(File file, boolean importLinkFiles) throws Exception {
        WizardDescriptor wd = TabularImportWizard.create();
        // Set on the wizard before the file step reads its settings.
        wd.putProperty("importLinkFiles", importLinkFiles);
        TabularImportFileController files = new TabularImportFileController();
        // The cast selects the readSettings(Object) overload.
        files.readSettings((Object) wd);
        ((JFileChooser) files.getComponent()).setSelectedFile(file);
        // The file is chosen through the step's own chooser and then validated, as a user would
        // before moving on.
        files.validate();
        // Runs the import step directly on the wizard's settings, with no wizard window shown.
        return new TabularImportProgressController().doProcessing(wd, TabularGraphImportTest.handle())
                .getConvertResult().getGraphID();
    }

    /** Entities as "ID type value", then links as "ID source>target label", each sorted. */
    private static List<String> parts(GraphID graphID) throws Exception {
        List<String> entities = new ArrayList<>();
        for (ElneroEntity e : GraphStoreHelper.getElneroEntities(graphID)) {
            // ID, type and first property value of each entity.
            entities.add(e.getID() + " " + e.getTypeName() + " " + e.getValue(e.getProperties().iterator().next()));
        }
        List<String> links = new ArrayList<>();
        // Link ends are read from the graph's structure store.
        GraphStructureReader structure = GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphStructureStore().getStructureReader();
        for (ElneroLink l : GraphStoreHelper.getElneroLinks(graphID)) {
            LinkID id = (LinkID) l.getID();
            links.add(id + " " + structure.getSource(id) + ">" + structure.getTarget(id) + " " + l.getValue(l.getProperties().get("elnero.link.manual.type")));
        }
        // Each group is sorted on its own so entity lines always precede link lines; the
        // subList(0, 2) check relies on this.
        Collections.sort(entities);
        Collections.sort(links);
        entities.addAll(links);
        return entities;
    }
}
