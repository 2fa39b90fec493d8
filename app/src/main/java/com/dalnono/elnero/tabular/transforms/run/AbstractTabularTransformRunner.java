/*
 * Runs a tabular transform over the data rows of every file that its sources list, and leaves the
 * handling of each row to subclasses. doTransform first builds file importers for each source and
 * totals their data rows for progress. For each source it then loads the mapped tabular graph,
 * rebuilds the column types, calls createPartFactory, and walks each file, calling processRow on
 * every data row. Inside processRow, subclasses use getRowEntities and getRowLinks to turn the
 * current row into lightweight parts. They translate these through getOrCreateEntity or translate
 * and report them with sendResults.
 */
package com.dalnono.elnero.tabular.transforms.run;

import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphImporter;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphPartFactory;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphTypes;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphUtils;
import com.dalnono.elnero.graph.table.io.convert.TabularTranslator;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphEntityType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.transform.runner.api.AbstractTransform;
import com.dalnono.elnero.transform.runner.api.MatchingRuleUpdater;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.Args;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public abstract class AbstractTabularTransformRunner extends AbstractTransform {

    private static final Logger LOG = Logger.getLogger(AbstractTabularTransformRunner.class.getName());

    /**
     * Copied into an unmodifiable list at construction, so later changes to the caller's list do
     * not affect the run.
     */
    private final List<TabularTransformSource> sources;
    private final TabularTranslator translator;
    /**
     * Caches translated entities so the same lightweight entity maps to one Elnero entity across
     * rows; it is never cleared during a run.
     */
    private final Map<TabularGraphLightweightEntity, ElneroEntity> translatedEntities = new HashMap<>();
    /**
     * Total data rows across all files of all sources, not counting rows before each graph's data
     * start index; it is the divisor of every progress percentage.
     */
    private long rowCount;
    /**
     * Index of the current data row within the current file; it is negative while the rows before
     * the data start index are skipped.
     */
    private long rowNum;
    /**
     * types and partFactory are replaced for each source in doTransform, so they describe the
     * source whose rows are being processed.
     */
    private TabularGraphTypes types;
    private TabularGraphPartFactory partFactory;

    public AbstractTabularTransformRunner(TransformRunContext ctx, MatchingRuleUpdater matchingRuleUpdater, List<TabularTransformSource> sources) {
        super(ctx, matchingRuleUpdater);
        Args.notNullOrEmpty(sources, "sources");
        this.sources = Collections.unmodifiableList(new ArrayList<>(sources));
        translator = new TabularTranslator(ctx.getEntityFactory(), ctx.getLinkFactory());
    }

    /**
     * Called once per source, after that source's types are set, so an implementation that reads
     * getTypes() sees the current source.
     */
    protected abstract TabularGraphPartFactory createPartFactory();

    /**
     * Called only for data rows, with the iterator on the current row; any exception it throws
     * ends the whole run.
     */
    protected abstract void processRow(TabularGraphIterator rowIterator) throws Exception;

    public List<TabularTransformSource> getSources() {
        return sources;
    }

    protected TabularGraphTypes getTypes() {
        return types;
    }

    @Override
    protected void doTransform() throws Exception {
        TransformRunContext ctx = getContext();

        // Get all files and count them up so we can show percentage progress
        TabularTransformImporterFactory importerFactory = new TabularTransformImporterFactory(ctx);
        Map<TabularTransformSource, List<TabularGraphFileImporter>> sourceImporters = importerFactory.getImporters(sources);
        rowCount = new TabularRowCounter().getRowCount(sourceImporters);
        LOG.log(Level.FINE, "Total row count: {0}", rowCount);

        for (Map.Entry<TabularTransformSource, List<TabularGraphFileImporter>> entry : sourceImporters.entrySet()) {
            TabularTransformSource source = entry.getKey();
            List<TabularGraphFileImporter> importers = entry.getValue();

            TabularGraph tabularGraph = MappingRegistry.getDefault().get(source.getTabularGraphName());
            types = new TabularGraphTypes(tabularGraph);
            // Order matters: types is built first so that createPartFactory can rely on getTypes()
            // for this source.
            partFactory = createPartFactory();

            for (TabularGraphImporter importer : importers) {
                try (TabularGraphIterator rowIterator = importer.open()) {
                    // Starting below zero skips the leading rows: with a data start index of 2,
                    // rowNum runs -2, -1 for the first two rows and the third row is processed as
                    // row 0. It restarts for each file while rowCount covers all files.
                    rowNum = -tabularGraph.getDataStartRowIndex();
                    while (rowIterator.hasNext()) {
                        if (rowNum >= 0) {
                            processRow(rowIterator);
                            // With rowNum 50 and rowCount 200 this reports 25; the 100L keeps the
                            // multiplication in long arithmetic before the int cast.
                            updateProgress((int)(100L * rowNum / rowCount));
                        }
                        // Checked on every row, skipped rows included; returning leaves all loops,
                        // and try-with-resources closes the open iterator.
                        if (isCanceled()) {
                            return;
                        }
                        rowNum++;
                        // Advancing only after processRow lets processRow work on the iterator's
                        // current row before it moves on.
                        rowIterator.next();
                    }
                }
            }
        }
    }

    /**
     * Reads only the columns that entity types use, each converted to its type descriptor and
     * trimmed, and lets the current part factory build the row's lightweight entities.
     */
    protected List<TabularGraphLightweightEntity> getRowEntities(TabularGraphIterator rowIterator) throws Exception {
        List<Object> row = getTrimmedRowValues(rowIterator, getTypes().getEntityColumnTypes());
        return partFactory.processEntities(row);
    }

    /**
     * Builds the row's lightweight links from the link columns, given the entities already built
     * for the same row.
     */
    protected List<TabularGraphLightweightLink> getRowLinks(TabularGraphIterator rowIterator, List<TabularGraphLightweightEntity> entities) throws Exception {
        List<Object> row = getTrimmedRowValues(rowIterator, getTypes().getLinkColumnTypes());
        TabularGraphUtils.trimRowValues(row);
        return partFactory.processLinks(row, entities);
    }

    protected void sendResults(Map<ElneroEntity, List<ElneroEntity>> inputToOutputEntities, Map<ElneroLink, LinkEntityIDs> links) throws Exception {
        // Results carry the same row-based percentage that doTransform reports.
        super.sendResults(inputToOutputEntities, links, (int) (100L * rowNum / rowCount));
    }

    /**
     * One new transform link for each pair of entity IDs.
     */
    protected Map<ElneroLink, LinkEntityIDs> createGenericLinks(List<LinkEntityIDs> links) {
        Map<ElneroLink, LinkEntityIDs> created = new HashMap<>();
        for (LinkEntityIDs ids : links) {
            created.put(getContext().getLinkFactory().createInstance(ElneroLinkSpec.getTransformSpec(), true), ids);
        }
        return created;
    }

    /**
     * Every input entity stays a key and maps to its translated outputs; lightweight entities that
     * fail to translate are left out, so a key can map to an empty list.
     */
    protected Map<ElneroEntity, List<ElneroEntity>> createOutputEntities(final ElneroToLightEntities entities) {
        Args.notNull(entities, "entities");
        return entities.entrySet().stream()
                .collect(Collectors.toMap(entry -> entry.getKey(), entry -> createEntities(entry.getValue())));
    }

    private List<ElneroEntity> createEntities(List<TabularGraphLightweightEntity> lightEntities) {
        return lightEntities.stream()
                .map(lightEntity -> getOrCreateEntity(lightEntity))
                .filter(entity -> entity.isPresent())
                .map(entity -> entity.get())
                .collect(Collectors.toList());
    }

    protected Optional<ElneroEntity> getOrCreateEntity(TabularGraphLightweightEntity lightEntity) {
        // A failed translation is not cached, so the same lightweight entity is translated again,
        // and warned about again, on each later request.
        ElneroEntity entity = translatedEntities.get(lightEntity);
        if (entity == null) {
            entity = translate(lightEntity).orElse(null);
            if (entity != null) {
                translatedEntities.put(lightEntity, entity);
            }
        }
        return Optional.ofNullable(entity);
    }

    protected Optional<ElneroEntity> translate(TabularGraphLightweightEntity entity) {
        // The cast expects an entity type; any exception from translating the row becomes a user
        // warning and an empty result rather than failing the run.
        TabularGraphEntityType type = (TabularGraphEntityType) entity.type;
        try {
            return Optional.ofNullable(translator.translate(type.tabularEntity, entity.row));
        } catch (Exception ex) {
            warn("Error creating entity: " + ex.getMessage());
        }
        return Optional.empty();
    }

    protected Optional<ElneroLink> translate(TabularGraphLightweightLink link) {
        // Same pattern as entity translation: any exception from the translator becomes a warning
        // and an empty Optional.
        TabularGraphLinkType type = (TabularGraphLinkType) link.type;
        try {
            return Optional.ofNullable(translator.translate(type.tabularLink, link.row));
        } catch (Exception ex) {
            warn("Error creating link: " + ex.getMessage());
        }
        return Optional.empty();
    }    

    /**
     * desiredColumnTypes maps column indexes to the types their values are read as; the list is
     * trimmed in place before it is returned.
     */
    private List<Object> getTrimmedRowValues(TabularGraphIterator rowIterator, Map<Integer, TypeDescriptor> desiredColumnTypes) throws IOException {
        List<Object> row = rowIterator.getRow(desiredColumnTypes);
        TabularGraphUtils.trimRowValues(row);
        return row;
    }
}
