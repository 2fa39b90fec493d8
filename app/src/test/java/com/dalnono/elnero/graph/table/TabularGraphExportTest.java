package com.dalnono.elnero.graph.table;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporterFactory;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.exp.EntityDataTableBuilder;
import com.dalnono.elnero.graph.table.io.exp.EntityPairTableBuilder;
import com.dalnono.elnero.graph.table.io.exp.TabularGraphExportResult;
import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;
import com.dalnono.elnero.mtgx.GraphFileTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.openide.util.Lookup;

/**
 * A graph exported by the registered exporters as an entity-pair CSV table and as an
 * entity-data XLSX table with a separate link table, each file read back by the importers.
 */
public class TabularGraphExportTest {

    @Test
    public void exportToCsvAndXlsx() throws Exception {
        GraphFileTest.userDir();
        // The graph holds two entities joined by one link labelled "calls", as the checks below
        // show.
        GraphID graphID = GraphFileTest.newGraph("Ann Lee", "+27 21 555 0100");
        File dir = Files.createTempDirectory("export").toFile();

        TabularGraphFileExporter csv = exporter("csv");
        csv.setGraphTableBuilder(new EntityPairTableBuilder().setViewGraph(GraphViewManager.getDefault().getViewGraph(graphID)));
        csv.setFile(new File(dir, "pairs.csv"));
        // Both ends of the single link are counted.
        TabularGraphExportResult result = csv.export(TabularGraphImportTest.handle());
        assertEquals(2, result.getEntitiesExported());
        // One header row, then one row per link with each end given as its value.
        assertEquals("[[Source Entity, Target Entity], [Ann Lee, +27 21 555 0100]]", read(new File(dir, "pairs.csv")).toString());

        TabularGraphFileExporter xlsx = exporter("xlsx");
        // With separate links the links go to "graph_links.xlsx" beside the named file.
        xlsx.setGraphTableBuilder(new EntityDataTableBuilder().setViewGraph(GraphViewManager.getDefault().getViewGraph(graphID)).setSeparateLinks(true));
        xlsx.setFile(new File(dir, "graph.xlsx"));
        result = xlsx.export(TabularGraphImportTest.handle());
        assertEquals(1, result.getLinksExported());
        // entity tables by type: type and property names, then ID and value rows
        List<List<Object>> entities = read(new File(dir, "graph.xlsx"));
        // Two entity types at three rows each: the Person table takes rows 0 to 2, the PhoneNumber
        // table rows 3 to 5.
        assertEquals(6, entities.size());
        assertEquals("[elnero.Person, person.fullname]", entities.get(0).toString());
        assertEquals("Ann Lee", entities.get(2).get(1));
        assertEquals("+27 21 555 0100", entities.get(5).get(1));
        // the link table in "graph_links.xlsx": the link between those two IDs, with its label
        List<Object> link = read(new File(dir, "graph_links.xlsx")).get(2);
        // Row 2 is the first link row; columns 1 to 3 hold source ID, target ID and label, matched
        // against the entity IDs in column 0.
        assertEquals(List.of(entities.get(2).get(0), entities.get(5).get(0), "calls"), link.subList(1, 4));
    }

    /**
     * Picks the registered exporter by extension and fails naming the extension when none has it.
     */
    private static TabularGraphFileExporter exporter(String extension) {
        for (TabularGraphFileExporter e : TabularGraphFileExporter.getAll(Lookup.getDefault())) {
            if (e.getExtension().equals(extension)) {
                return e;
            }
        }
        throw new AssertionError(extension);
    }

    static List<List<Object>> read(File file) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        TabularGraphFileImporter importer = TabularGraphFileImporterFactory.createImporter(file).get();
        try (TabularGraphIterator it = importer.open()) {
            while (it.hasNext()) {
                // With null types every cell is read without conversion.
                rows.add(it.getRow(null));
                it.next();
            }
        }
        return rows;
    }
}
