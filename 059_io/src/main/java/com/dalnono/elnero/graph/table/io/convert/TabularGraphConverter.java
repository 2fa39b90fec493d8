/*
 * Converts a tabular graph into a graph object by reading its data provider row by row. convert
 * creates the target graph, and buildGraph translates each kept row into entities and links with
 * TabularTranslator. Each row becomes a small temporary graph, which is appended to the target by
 * one reused merger built from the entity and link matching rules, with new values preferred. Rows
 * that fail translation are counted and their messages collected, the header row and rows skipped
 * by sampling are ignored, and the loop stops at the entity limit or on interrupt. The setters are
 * read only inside buildGraph, so they must be called before convert.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraph;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.graph.table.io.api.TabularGraphLink;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.merging.GraphMatchStrategy;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.awt.Color;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.api.progress.ProgressHandle;

import dalrarel.A.I.D;
import dalrarel.A.I.QA;
import dalrarel.A.I.p;

public class TabularGraphConverter {
    private TabularGraph _tabularGraph;
    /**
     * Handed to the match strategy when the merger is built. They stay null if the setters are
     * never called.
     */
    private MatchingRule _entityRule;
    private MatchingRule _linkRule;
    /**
     * Optional; when null, no progress is reported.
     */
    private ProgressHandle _handle;
    /**
     * Built once and then reused, so every link from this converter carries the same source name
     * and import time.
     */
    private String _sourceInfo;

    public TabularGraphConverter(TabularGraph tabularGraph) {
        if (tabularGraph == null) {
            throw new IllegalArgumentException("Graph may not be null");
        }
        _tabularGraph = tabularGraph;
    }

    public void setEntityRule(MatchingRule rule) {
        _entityRule = rule;
    }

    public void setLinkRule(MatchingRule rule) {
        _linkRule = rule;
    }

    public void setHandle(ProgressHandle handle) {
        _handle = handle;
    }

    /**
     * buildGraph fills Errors, RowsFailed and RowsSucceeded into the same result that already
     * holds the new graph.
     */
    public TabularGraphConvertResult convert() throws TypeInstantiationException, IOException {
        QA graph = createGraph2D();
        TabularGraphConvertResult result = new TabularGraphConvertResult();
        result.Graph = graph;

        buildGraph(result);

        return result;
    }


    private void buildGraph(TabularGraphConvertResult result) throws IOException {
        // The target serves both as the merge destination and as the source of the entity count
        // used for the limit checks.
        GraphWrapper target = ElneroGraphManager.getWrapper(result.Graph);
        List<TabularGraphEntity> entityMapping = _tabularGraph.getEntities();
        List<TabularGraphLink> linkMapping = _tabularGraph.getLinks();

        // Each row is fetched twice, once with the entity column types and once with the link
        // column types, so each mapping gets values typed for its own properties.
        Map<Integer,TypeDescriptor> entityColumnTypes = getDesiredColumnTypes(entityMapping);
        Map<Integer,TypeDescriptor> linkColumnTypes = getDesiredColumnTypes(linkMapping);

        GraphMatchStrategy.Simple matchStrat = new GraphMatchStrategy.Simple(_entityRule, _linkRule);
        GraphMergeStrategy mergeStrat = new GraphMergeStrategy.PreferNew();
        // One merger is reused for every row; setGraphs repoints it at the target and that row's
        // temporary graph.
        GraphMerger merger = new GraphMerger.Strategic(matchStrat, mergeStrat, null);

        result.Errors = new ArrayList<String>();
        result.RowsFailed = 0;

        TabularGraphIterator dataIterator = _tabularGraph.getDataProvider().open();

        // With a header, the header sits at row -1, which ignoreRow always skips, and the first
        // data row is 0. With a sampling rate of 3, data rows 0, 3 and 6 are kept.
        int row = _tabularGraph.hasHeaderRow() ? -1 : 0;
        int rowsImported = 0;
        int entitiesImported = 0;
        while (dataIterator.hasNext()) {
            //Ignore header and rows skipped by sampling
            if (!ignoreRow(row)) {
                Map<TabularGraphEntity, ElneroEntity> translatedEntities = null;
                Map<TabularGraphLink, ElneroLink> translatedLinks = null;
                String errorText = null;
                ArrayList<Object> values = dataIterator.getRow(entityColumnTypes);
                try {
                    //Translate the row into entities
                    translatedEntities = TabularTranslator.translateEntities(entityMapping, values);
                } catch (Exception ex) {
                    errorText = ex.getMessage() + ": " + values;
                }

                // Links are translated only when the entities succeeded. Either failure records
                // the exception message followed by the row values.
                if (errorText == null) {
                    values = dataIterator.getRow(linkColumnTypes);
                    try {
                        //Translate the row into links
                        translatedLinks = TabularTranslator.translateLinks(linkMapping, values);
                    } catch (Exception ex) {
                        errorText = ex.getMessage() + ": " + values;
                    }
                }

                if (errorText == null) {
                    // If this row would reach the limit, only max entries are kept, taken in
                    // HashMap iteration order. For example, with a limit of 100, 98 entities
                    // present and 5 translated, max is 2. Links to dropped entities are later
                    // skipped in addToGraph.
                    if(isEntityLimitReached(target.entityCount() + translatedEntities.size())) {
                        int max = TabularGraphImportOptions.getEntityLimit() - target.entityCount();
                        Map<TabularGraphEntity, ElneroEntity> maxEntities = new HashMap<TabularGraphEntity, ElneroEntity>();
                        int count = 0;
                        for (Map.Entry<TabularGraphEntity, ElneroEntity> entry : translatedEntities.entrySet()) {
                            if(count >= max) {
                                break;
                            }
                            maxEntities.put(entry.getKey(), entry.getValue());
                            count++;
                        }
                        translatedEntities = maxEntities;
                    }
                    // A row that yields no entities counts as neither imported nor failed.
                    if(translatedEntities.size() > 0) {
                        //Merge temp graph with main graph
                        ElneroGraph tempGraph = createGraph(translatedEntities, translatedLinks);
                        merger.setGraphs(target, tempGraph, null);
                        merger.append();
                        rowsImported++;
                        // Counts translated entities, not the change in the target's entity count
                        // after merging.
                        entitiesImported += translatedEntities.size();
                    }
                } else {
                    result.Errors.add(errorText);
                    result.RowsFailed++;
                }
                // Progress is reported for every non-ignored row, including failed ones.
                if (_handle != null) {
                    _handle.progress(rowsImported + " rows imported (" + entitiesImported + " entities created)");
                }
            }
            // Checked for every row, ignored ones too. Reaching the limit adds a warning to Errors
            // but does not count as a failed row.
            if(isEntityLimitReached(target.entityCount())) {
                result.Errors.add("Warning: Entity limit of " + TabularGraphImportOptions.getEntityLimit() + " reached");
                break;
            }
            // Thread.interrupted clears the interrupt flag; the loop ends, and the partial result
            // is kept after the provider is closed.
            if (Thread.interrupted())
                break;

            // The counter advances for every iterated row, so sampling is based on position in the
            // source rather than on how many rows were imported.
            row++;
            dataIterator.next();
        }
        _tabularGraph.getDataProvider().close();

        result.RowsSucceeded = rowsImported;
    }

    /**
     * The header is -1; with sampling, only multiples of the rate pass. For a rate of 4, rows 1 to
     * 3 are ignored and row 4 is kept.
     */
    private boolean ignoreRow(int row) {
        return row < 0 ||
                (TabularGraphImportOptions.isSamplingEnabled() && row % TabularGraphImportOptions.getSamplingRate() != 0);
    }

    private boolean isEntityLimitReached(int entityCount) {
        // The limit counts as reached once the count equals it, and only when the limit option is
        // enabled.
        return TabularGraphImportOptions.isEntityLimitEnabled() && entityCount >= TabularGraphImportOptions.getEntityLimit();
    }

    /**
     * Maps each mapped column to the registry type of its property. If two mappings share a
     * column, the later mapping's type wins.
     */
    private static Map<Integer, TypeDescriptor> getDesiredColumnTypes(List<? extends PropertyToColumnMap> mappings) {
        Map<Integer, TypeDescriptor> columnTypes = new HashMap<Integer, TypeDescriptor>();
        for (PropertyToColumnMap mapping : mappings) {
            for (int column : mapping.getColumns()) {
                PropertyDescriptor prop = mapping.getProperty(column);
                TypeDescriptor propType = TypeRegistry.getDefault().getType(prop.getType());
                columnTypes.put(column, propType);
            }
        }
        return columnTypes;
    }

    private ElneroGraph createGraph(Map<TabularGraphEntity, ElneroEntity> entities, Map<TabularGraphLink, ElneroLink> links) {
        ElneroGraph graph = ElneroGraphManager.createGraph();
        addToGraph(graph, entities, links);
        return graph;
    }

    /**
     * Entities are added first so that links can connect them. A link is added only when both of
     * its endpoint descriptors were translated in this same row.
     */
    private void addToGraph(ElneroGraph graph, Map<TabularGraphEntity, ElneroEntity> entities, Map<TabularGraphLink, ElneroLink> links) {
        for (Map.Entry<TabularGraphEntity, ElneroEntity> entry : entities.entrySet()) {
            graph.add(entry.getValue());
        }

        for (Map.Entry<TabularGraphLink, ElneroLink> entry : links.entrySet()) {
            TabularGraphLink link = entry.getKey();
            ElneroEntity source = entities.get(link.getSource());
            ElneroEntity target = entities.get(link.getTarget());
            if (source != null && target != null) {
                ElneroLink elneroLink = entry.getValue();
                
                DisplayInformationCollection displayInfo = elneroLink.getDisplayInformation();
                // Each connected link gets a "Source" display entry holding the cached HTML table.
                displayInfo.add("Source", getSourceInfo());
                elneroLink.setDisplayInformation(displayInfo);
                
                graph.connect(source, target, elneroLink);
            }
        }
    }

    /**
     * The timestamp is taken when the first link needs it, not when convert starts.
     */
    private String getSourceInfo() {
        if (_sourceInfo == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("<table border=\"1\" cellspacing = \"1\">");
            sb.append("<tr><td><b>Tabular source</b></td><td>");
            sb.append(_tabularGraph.getDataProvider().getSourceName());
            sb.append("</td></tr><tr><td><b>Imported</b></td><td>");
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy H:mm:ss");
            sb.append(dateFormat.format(new Date()));
            sb.append("</td></tr>");
            sb.append("</table>");
            _sourceInfo = sb.toString();
        }
        return _sourceInfo;
    }

    /**
     * Creates a new graph whose edge settings use a light gray line color and the arrow setting
     * D.f, then associates the graph with the default entity registry.
     */
    private static QA createGraph2D() {
        QA cGraph = new QA();
        p cEdgeRealizer = new p();
        cEdgeRealizer.setLineColor(Color.lightGray);
        cEdgeRealizer.setArrow(D.f);
        cGraph.A(cEdgeRealizer);
        EntityRegistry.associate(cGraph, EntityRegistry.getDefault());
        return cGraph;
    }
}
