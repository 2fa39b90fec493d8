/*
 * Searches each row for the text values of the run's input entities and links each input to the
 * output entities built from cells that contain its text. The constructor lowercases non-blank
 * input values once. The part factory then keeps only row entities whose mapped columns contain
 * any of those texts, and it builds no row links. processEntities checks the kept entities against
 * each input again to learn which input matched, builds outputs and makes generic links. Links are
 * cached in translatedLinks, so a pair already seen in an earlier row reuses its link before
 * results are sent.
 */
package com.dalnono.elnero.tabular.transforms.run;

import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphPartFactory;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphTypes;
import com.dalnono.elnero.graph.table.io.convert.TabularTranslator;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphEntityType;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.transform.runner.api.MatchingRuleUpdater;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.collections.MapUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Searches the mapped entity columns of each row for the values of the input entities.
 */
public class TabularTransformSearchRunner extends AbstractTabularTransformRunner {

    private static final Logger LOG = Logger.getLogger(TabularTransformSearchRunner.class.getName());
    /**
     * Input entity to its lowercased value; inputs with blank values are absent, so they never
     * match anything.
     */
    private final Map<ElneroEntity, String> searchTexts;
    /**
     * Links already made, keyed by input and output entity IDs; it lives for the whole run, so a
     * pair repeated across rows reuses the same link.
     */
    private final Map<LinkEntityIDs, ElneroLink> translatedLinks = new HashMap<>();

    static {
        LOG.setLevel(Level.ALL);
    }

    public TabularTransformSearchRunner(final TransformRunContext ctx,  final MatchingRuleUpdater matchingRuleUpdater, List<TabularTransformSource> sources) {
        super(ctx, matchingRuleUpdater, sources);
        this.searchTexts = getSearchTexts(ctx.getInputEntities().values());
    }

    @Override
    protected TabularGraphPartFactory createPartFactory() {
        return new GlobalSearchPartFactory(getTypes());
    }

    @Override
    protected void processRow(TabularGraphIterator rowIterator) throws Exception {
        List<TabularGraphLightweightEntity> lightEntities = getRowEntities(rowIterator);
        if (!lightEntities.isEmpty()) {
            processEntities(lightEntities);
        }
    }

    private void processEntities(List<TabularGraphLightweightEntity> lightEntities) throws Exception {
        // Matches are grouped by input entity; one row entity can sit under several inputs when
        // its cells contain several search texts.
        ElneroToLightEntities matches = getMatches(lightEntities);
        if (!matches.isEmpty()) {
            Map<ElneroEntity, List<ElneroEntity>> inputToOutputEntities = createOutputEntities(matches);
            if (!inputToOutputEntities.isEmpty()) {
                List<LinkEntityIDs> links = getLinkEntityIDs(inputToOutputEntities);
                // Links are made only after the output entities exist, because they are keyed by
                // the outputs' IDs.
                Map<ElneroLink, LinkEntityIDs> oldLinks = createLinks(links);
                sendResults(inputToOutputEntities, oldLinks);
            }
        }
    }

    /**
     * Flattens the map into one ID pair per output; for example, input A with outputs B and C
     * yields (A,B) and (A,C).
     */
    private List<LinkEntityIDs> getLinkEntityIDs(Map<ElneroEntity, List<ElneroEntity>> inputToOutputEntities) {
        List<LinkEntityIDs> entityIDs = new ArrayList<>();
        for (Map.Entry<ElneroEntity, List<ElneroEntity>> entry : inputToOutputEntities.entrySet()) {
            ElneroEntity inputEntity = entry.getKey();
            List<ElneroEntity> outputEntities = entry.getValue();

            outputEntities.forEach((entity) -> {
                entityIDs.add(new LinkEntityIDs(inputEntity.getID(), entity.getID()));
            });
        }

        return entityIDs;
    }

    private Map<ElneroLink, LinkEntityIDs> createLinks(List<LinkEntityIDs> links) {
        List<LinkEntityIDs> newLinks = new ArrayList<>(links);
        // Leaves only pairs with no cached link, so createGenericLinks is asked just for new ones.
        newLinks.removeAll(translatedLinks.keySet());
        Map<ElneroLink, LinkEntityIDs> newCreatedLinks = createGenericLinks(newLinks);
        newCreatedLinks.entrySet().forEach((entry) -> {
            ElneroLink link = translatedLinks.put(entry.getValue(), entry.getKey());
        });

        // Each requested pair, old or new, is now a key of translatedLinks, so each maps back to
        // its link for sending.
        return links.stream().collect(Collectors.toMap(translatedLinks::get, Function.identity()));
    }

    private ElneroToLightEntities getMatches(List<TabularGraphLightweightEntity> entities) throws Exception {
        ElneroToLightEntities matches = new ElneroToLightEntities();
        for (Map.Entry<ElneroEntity, String> entry : searchTexts.entrySet()) {
            ElneroEntity elneroEntity = entry.getKey();
            String searchText = entry.getValue();
            for (TabularGraphLightweightEntity entity : entities) {
                TabularGraphEntityType type = (TabularGraphEntityType) entity.type;
                // Each entity is tested against each input's text separately, since the factory
                // filter only showed that some text matched, not which one.
                if (searchMatch(type, entity.row, searchText)) {
                    MapUtils.addToList(matches, elneroEntity, entity);
                }
            }
        }
        return matches;
    }



    /**
     * Used by the factory's entity filter; with no search texts it returns false at once, so no
     * row entity is kept.
     */
    private boolean searchMatchAny(TabularGraphEntityType type, List<Object> row) throws TabularTranslator.RowImportException, TypeInstantiationException {
        Args.notNull(type, "type");
        Args.notNull(row, "row");

        //Match against the search text of any input entity
        for (String searchText : searchTexts.values()) {
            if (searchMatch(type, row, searchText)) {
                return true;
            }
        }

        return false;
    }

    private boolean searchMatch(TabularGraphEntityType type, List<Object> row, String searchText) throws TabularTranslator.RowImportException, TypeInstantiationException {
        Args.notNull(type, "type");
        Args.notNull(row, "row");
        Args.notNull(searchText, "searchText");

        // Only the columns mapped to this entity type are scanned, and any one containing the text
        // is enough.
        for (int column : type.tabularEntity.getColumns()) {
            Object cellValue = row.get(column);
            // Null cells are skipped, since calling toString on them would throw.
            if (cellValue != null) {
                // The search text was lowercased in getSearchTexts, so the test ignores case:
                // "acme" matches a cell "ACME Corp". Being a substring test, "acme" also matches
                // "Acmeville".
                String cellValueLowerCase = cellValue.toString().toLowerCase();
                if (cellValueLowerCase.contains(searchText)) {
                    return true;
                }
            }
        }

        return false;

    }

    private Map<ElneroEntity, String> getSearchTexts(Collection<ElneroEntity> inputEntities) {
        // Entities with null, empty or whitespace-only values are dropped; toMap keys by the
        // entity itself, so the same entity appearing twice throws IllegalStateException.
        return inputEntities.stream()
                .filter(entity -> StringUtils.isNotBlank(entity.getValueString()))
                .collect(Collectors.toMap(Function.identity(), entity -> entity.getValueString().toLowerCase()));
    }

    private class GlobalSearchPartFactory extends TabularGraphPartFactory {

        public GlobalSearchPartFactory(TabularGraphTypes types) {
            super(types);
        }

        @Override
        protected boolean shouldAdd(TabularGraphEntityType type, List<Object> row) throws Exception {
            Args.notNull(type, "type");
            Args.notNull(row, "row");
            return searchMatchAny(type, row);
        }

        @Override
        protected boolean shouldAdd(final TabularGraphLinkType type, final TabularGraphLightweightLink lightLink) throws Exception {
            return false;
        }
    }
}
