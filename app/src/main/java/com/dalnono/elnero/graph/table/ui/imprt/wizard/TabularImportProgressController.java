package com.dalnono.elnero.graph.table.ui.imprt.wizard;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.graph.excel.io.ExcelTableReader;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.table.TableIO;
import com.dalnono.elnero.graph.table.TableIOFactory;
import com.dalnono.elnero.graph.table.format.EntityTableFormatter;
import com.dalnono.elnero.graph.table.format.GroupEntityTypeFormat;
import com.dalnono.elnero.graph.table.format.LinkTableFormatter;
import com.dalnono.elnero.graph.table.format.PropertyFlatMapFormat;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphConvertResult;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphImportResult;
import com.dalnono.elnero.graph.table.ui.actions.TabularGraphOpenAction;
import com.dalnono.elnero.graph.table.ui.wizard.ImportSuccessPanel;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.util.ui.dialog.FailPanel;
import com.dalnono.elnero.util.ui.dialog.PassFailProgressController;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180ParserBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.actions.SystemAction;

/**
 * Last step of the import wizard for exported tables: reads the entities and links back with their
 * IDs, types and properties into a new graph, which Finish opens.
 */
class TabularImportProgressController extends PassFailProgressController<TabularGraphImportResult, ImportSuccessPanel, FailPanel> {
    private TabularGraphImportResult _result;

    public TabularImportProgressController() {
        setName("Import");
        setDescription("The summary of the progress to import a graph from table structured files is shown below.");
    }

    @Override
    protected ImportSuccessPanel createPassComponent() {
        return new ImportSuccessPanel();
    }

    @Override
    protected FailPanel createFailComponent() {
        FailPanel failPanel = new FailPanel("Data read error!");
        failPanel.setOptionsButtonVisible(false);
        failPanel.setRetryButtonVisible(false);
        return failPanel;
    }

    @Override
    protected void pass(WizardDescriptor descriptor, ImportSuccessPanel successPanel, TabularGraphImportResult result) {
        _result = result;
        successPanel.setResult(result);
    }

    @Override
    protected void fail(FailPanel failPanel, Exception e) {
        // A null exception leaves a null message.
        failPanel.setError(e == null ? null : e.getMessage());
    }

    /**
     * The wizard stores the settings of the last step again once Finish has set its value; only
     * then is the graph opened, named after the first file without its extension.
     */
    @Override
    protected void storeSettings(WizardDescriptor settings) {
        super.storeSettings(settings);
        if (_result != null && settings.getValue() == WizardDescriptor.FINISH_OPTION) {
            // "graph.v2.csv" opens as "graph.v2". A name whose only dot is its first character is
            // kept whole.
            String name = ((List<File>) settings.getProperty("importTableFiles")).get(0).getName();
            int extensionStart = name.lastIndexOf('.');
            if (extensionStart > 0) {
                name = name.substring(0, extensionStart);
            }
            TabularGraphOpenAction openAction = SystemAction.get(TabularGraphOpenAction.class);
            openAction.setGraph(_result.getConvertResult().getGraphID(), name);
            openAction.performAction();
            // Cleared so that a later storeSettings call cannot open the same graph again.
            _result = null;
        }
    }

    @Override
    protected TabularGraphImportResult doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws Exception {
        // Keyed by ID, so an entity in several of the files is added once.
        Map<EntityID, ElneroEntity> entities = new LinkedHashMap<>();
        List<LinkTableFormatter.Data> links = new ArrayList<>();
        for (File file : (List<File>) descriptor.getProperty("importTableFiles")) {
            handle.progress("Reading " + file.getName());
            TableIO table = readTable(file);
            // A flat property map starts with its "EntityID", "EntityType" header; an entity data
            // table with the name of its first entity type.
            Iterator<List<String>> rows = table.rowIterator();
            // An empty file gives an empty header, which is read as entity data.
            List<String> header = rows.hasNext() ? rows.next() : new ArrayList<>();
            EntityTableFormatter format = header.size() > 1 && PropertyFlatMapFormat.ENTITY_TYPE.equals(header.get(1))
                    ? new PropertyFlatMapFormat(table) : new GroupEntityTypeFormat(table);
            // The readers give null for the rows between the parts they read.
            format.entityIterator().forEachRemaining(entity -> {
                if (entity != null) {
                    // A later file's entity with the same ID replaces the value but keeps the
                    // first file's position.
                    entities.put(entity.getID(), entity);
                }
            });
            // Links are read from every file, whatever its entity layout.
            new LinkTableFormatter(table).linkIterator().forEachRemaining(link -> {
                if (link != null) {
                    links.add(link);
                }
            });
        }

        TabularGraphConvertResult result = new TabularGraphConvertResult();
        result.setGraphID(GraphFactory.getDefault().createGraph(false, true));
        // Every entity is added before any link.
        GraphStoreWriter.addEntities(result.getGraphID(), entities.values());
        Map<ElneroLink, LinkEntityIDs> linkMap = new HashMap<>();
        for (LinkTableFormatter.Data link : links) {
            // A link whose ends are in none of the files read counts as failed.
            if (entities.containsKey(link.getSourceID()) && entities.containsKey(link.getTargetID())) {
                // A link equal to one already present replaces its end IDs.
                linkMap.put(link.getLink(), new LinkEntityIDs(link.getSourceID(), link.getTargetID()));
            } else {
                result.setRowsFailed(result.getRowsFailed() + 1);
            }
        }
        GraphStoreWriter.addLinks(result.getGraphID(), linkMap);
        // Entities plus links added: 10 entities and 4 links, one of them with a missing end, give
        // 13 succeeded and 1 failed.
        result.setRowsSucceeded(entities.size() + linkMap.size());
        return new TabularGraphImportResult(result);
    }

    /**
     * Reads the rows as the exporter wrote them, blank rows and empty cells included, since the
     * table formatters find their headers by them.
     */
    private static TableIO readTable(File file) throws Exception {
        // Any name not ending in ".csv", in any letter case, is read as Excel.
        if (!file.getName().toLowerCase().endsWith(".csv")) {
            return new ExcelTableReader(file);
        }
        List<List<String>> rows = new ArrayList<>();
        try (CSVReader reader = new CSVReaderBuilder(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
                .withCSVParser(new RFC4180ParserBuilder().build())
                .build()) {
            for (String[] row : reader) {
                // A blank line reads as one empty cell and is kept as an empty row, a separator
                // between parts.
                rows.add(row.length == 1 && row[0].isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(row)));
            }
        }
        // The byte order mark the exporter may write first.
        if (!rows.isEmpty() && !rows.get(0).isEmpty() && rows.get(0).get(0).startsWith("\uFEFF")) {
            rows.get(0).set(0, rows.get(0).get(0).substring(1));
        }
        return TableIOFactory.createTable(rows);
    }
}
