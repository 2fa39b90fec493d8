/*
 * Runs one tabular transform over the rows of a single source and sends, per row, the links it
 * accepts together with their input and output entities. The inner part factory keeps a row link
 * only if three things hold: its mapping index is one of the transform's links, its input end
 * matches one of the run's input entities under the default matching rule, and both the link and
 * its output end can be built. Accepted links are written into the two maps shared with the
 * runner. processRow then sends and empties those maps, so each row's results are sent once.
 */
package com.dalnono.elnero.tabular.transforms.run;

import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.TabularGraphLink;
import com.dalnono.elnero.graph.table.io.TabularGraphIterator;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphPartFactory;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphTypes;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightEntity;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLightweightLink;
import com.dalnono.elnero.graph.table.io.convert.data.TabularGraphLinkType;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.transform.runner.api.MatchingRuleUpdater;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.collections.MapUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TabularTransformRunner extends AbstractTabularTransformRunner {

    private final TabularTransform tabularTransform;
    /**
     * Links of the source's tabular graph that this transform uses; shouldAdd compares each row
     * link's mapping index against their indexes.
     */
    private final List<TabularGraphLink> tabularLinks;

    /**
     * Filled by the factory's shouldAdd and keyed by the matched context input entity, not by the
     * entity read from the row; emptied after each send.
     */
    private final Map<ElneroEntity, List<ElneroEntity>> inputsToOutputs = new HashMap<>();
    /**
     * Each accepted link with the IDs of its input and output entity, filled in step with
     * inputsToOutputs.
     */
    private final Map<ElneroLink, LinkEntityIDs> links = new HashMap<>();

    public TabularTransformRunner(final TransformRunContext ctx, final MatchingRuleUpdater matchingRuleUpdater, TabularTransformSource source, TabularTransform tabularTransform) {
        super(ctx, matchingRuleUpdater, Collections.singletonList(source));

        Args.notNull(source, "source");
        Args.notNull(tabularTransform, "tabularTransform");

        this.tabularTransform = tabularTransform;

        // The source names a tabular graph in the default mapping registry; without it the
        // transform's links can't be resolved, so construction fails early with
        // IllegalArgumentException.
        TabularGraph mappings = MappingRegistry.getDefault().get(source.getTabularGraphName());
        if (mappings == null) {
            throw new IllegalArgumentException("Tabular graph not found for source: " + source.getDisplayName());
        }

        this.tabularLinks = tabularTransform.getLinks(mappings);
    }

    @Override
    protected TabularGraphPartFactory createPartFactory() {
        // Gives the factory the base runner's types so it can filter links for this transform.
        return new TabularTransformPartFactory(getTypes());
    }

    @Override
    protected void processRow(TabularGraphIterator rowIterator) throws Exception {
        Args.notNull(rowIterator, "rowIterator");

        List<TabularGraphLightweightEntity> lightEntities = getRowEntities(rowIterator);
        // Rows with no entities are skipped, so no links are read and nothing is sent for them.
        if (!lightEntities.isEmpty()) {
            getRowLinks(rowIterator, lightEntities);
            // Runs right after this row's links are read, so what was gathered for this row is not
            // carried into the next one.
            this.processEntitiesAndLinks();
        }
    }

    private void processEntitiesAndLinks() throws Exception {
        // Sends only when both maps hold entries; clearing afterwards keeps a later row from
        // resending the same pairs and links.
        if (!this.inputsToOutputs.isEmpty() && !this.links.isEmpty()) {
            sendResults(inputsToOutputs, links);
            inputsToOutputs.clear();
            links.clear();
        }
    }

    /**
     * Accepts a row link only if it belongs to this transform and its input end matches an input
     * entity of the run; each accepted link also records its entity pair in the runner's shared
     * maps.
     */
    private class TabularTransformPartFactory extends TabularGraphPartFactory {
        public TabularTransformPartFactory(TabularGraphTypes types) {
            super(types);
        }

        @Override
        protected boolean shouldAdd(final TabularGraphLinkType type, final TabularGraphLightweightLink lightLink) throws Exception {
            Args.notNull(type, "type");
            Args.notNull(lightLink, "lightLink");

            // Example: a row link from mapping link 3 goes on only if some entry of tabularLinks
            // has index 3; otherwise false is returned without any entity being built.
            int index = type.tabularLink.getIndex();
            for (TabularGraphLink tabularLink : tabularLinks) {
                if (index == tabularLink.getIndex()) {
                    TabularGraphLightweightEntity lightEntity = getInput(lightLink);
                    // The row entity is built, then replaced by a context input entity that
                    // matches it; if nothing matches, the chain is empty and the link is dropped.
                    Optional<ElneroEntity> inputEntityOpt = getOrCreateEntity(lightEntity).flatMap(this::getMatchingInputEntity);

                    // Each later step runs only if the one before gave a value, so the link is
                    // translated only for a matched input and the output entity is built only for
                    // a translated link.
                    Optional<ElneroLink> linkOpt = inputEntityOpt.flatMap((__) -> translate(lightLink));
                    Optional<ElneroEntity> outputEntityOpt = linkOpt
                            .map((__) -> getOutput(lightLink))
                            .flatMap((entity) -> getOrCreateEntity(entity));

                    // The first success returns true; on failure, later tabularLinks entries with
                    // the same index are tried.
                    if (inputEntityOpt.isPresent() && linkOpt.isPresent() && outputEntityOpt.isPresent()) {
                        ElneroEntity inputEntity = inputEntityOpt.get();
                        ElneroEntity outputEntity = outputEntityOpt.get();
                        MapUtils.addToList(inputsToOutputs, inputEntity, outputEntity);
                        // The IDs pair the matched context entity with the built output entity, so
                        // the link hangs off the run's own input.
                        links.put(linkOpt.get(), new LinkEntityIDs(inputEntity.getID(), outputEntity.getID()));
                        return true;
                    }
                }
            }

            return false;
        }

        private TabularGraphLightweightEntity getInput(final TabularGraphLightweightLink lightLink) {
            return getEntity(lightLink, true);
        }

        private TabularGraphLightweightEntity getOutput(final TabularGraphLightweightLink lightLink) {
            return getEntity(lightLink, false);
        }

        private TabularGraphLightweightEntity getEntity(final TabularGraphLightweightLink lightLink, boolean input) {
            // XOR flips the side when the transform is reversed: input with reverse false is the
            // source, input with reverse true is the target, and output always takes the other
            // end.
            boolean returnSource = input ^ TabularTransformRunner.this.tabularTransform.isReverse();
            return returnSource ? lightLink.sourceEntity : lightLink.targetEntity;
        }

        private Optional<ElneroEntity> getMatchingInputEntity(final ElneroEntity entity){
            TransformRunContext ctx = getContext();
            EntityRegistry registry = ctx.getEntityRegistry();
            Collection<ElneroEntity> inputEntities = ctx.getInputEntities().values();

            // findAny returns some matching input entity, not necessarily the first, when several
            // match; it is empty if none matches or the context has no inputs.
            return inputEntities.stream()
                    .filter(inputEntity -> isMatch(registry, entity, inputEntity))
                    .findAny();
        }

        private boolean isMatch(final EntityRegistry registry, final ElneroEntity entity1, final ElneroEntity entity2) {
            // Only a full MATCH from the default rule counts; any other result is treated as no
            // match.
            return MatchingRule.Default.getMatch(registry, entity1, entity2) == MatchingRule.MATCH;
        }
    }
}
