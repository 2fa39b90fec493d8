/*
 * Runs a manual match-and-merge scenario as a graph action. It first commits four entities, read
 * from .entity resources, into the top graph's store in one update. Then, for each of the four
 * types, it twice builds a fresh invisible in-memory graph holding a new instance of that spec,
 * once with a dynamic "prop" set to "y" and once without, and merges it into the top graph. After
 * each merge it checks that the top graph still holds exactly four entities and that the matching
 * entity's "prop" has the expected value. Each check depends on the state left by the merges
 * before it, so the steps must run in this order.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.merging.GraphMergeStrategy;
import com.dalnono.elnero.merging.GraphMerger;
import com.dalnono.elnero.merging.GraphMergerFactory;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public class EntityMatchMergeTest extends TopGraphAction
{
    @Override
    public String getName() 
    {
        return "EntityMatchMergeTest";
    }

    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * A failed check surfaces as an IOException thrown from verifyResult, so the scenario stops at
     * the first mismatch and the stack trace is printed through the platform's Exceptions helper
     * instead of reaching the caller.
     */
    @Override
    protected void actionPerformed(TopComponent tc) 
    {
        // Called before any graph work, so the loading and merges below run with the slowness
        // detector disabled.
        SlownessDetector.setEnabled(false);
        try
        {
            populateGraphWithEntities();
        } catch (TypeInstantiationException | IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Each call pair below is a round: a merge followed by a check whose expected count is always
     * 4, because every merged entity is expected to match the entity of its type already in the
     * top graph rather than be added beside it.
     */
    private void populateGraphWithEntities() throws TypeInstantiationException, IOException
    {
        final String prefix = "com/dalnono/elnero/transform/runner/impl/";
        final String suffix = ".entity";
        // The resource paths double as type names: verifyResult strips the prefix and suffix to
        // get the expected type, for example "elnero.custom.propTest.x".
        final String emptyDefault = prefix+"elnero.custom.propTest.empty.default"+suffix;
        final String noDefault = prefix+"elnero.custom.propTest.no.default"+suffix;
        final String spaceDefault = prefix+"elnero.custom.propTest.space.default"+suffix;
        final String xDefault = prefix+"elnero.custom.propTest.x"+suffix;
        
        //commit some initial input entities on the graph as if added from palette
        simulateAddingFromPalette(emptyDefault, noDefault, spaceDefault, xDefault);
        GraphView topGraph = getTopGraphView();
        
        //transform on entity with empty default value in desc
        //provide input prop value:
        doTransformAndMerge(topGraph, emptyDefault, "y");
        //verify output entity has "y" prop.
        verifyResult(topGraph, emptyDefault, prefix, suffix, 4, "y");
        
        //provide no input prop value:
        doTransformAndMerge(topGraph, emptyDefault, null);
        //verify that modified output entity does not have duplicates 
        //verify output entity has value "y" prop.
        verifyResult(topGraph, emptyDefault, prefix, suffix, 4, "y");
        
        //transform on entity with no default value in desc
        //provide input prop value:
        doTransformAndMerge(topGraph, noDefault, "y");
        //verify output entity has "y" prop.
        verifyResult(topGraph, noDefault, prefix, suffix, 4, "y");
        
        //provide no input prop value:
        doTransformAndMerge(topGraph, noDefault, null);
        //verify that modified output entity does not have duplicates 
        //verify output entity has "y" prop.
        verifyResult(topGraph, noDefault, prefix, suffix, 4, "y");
        
        //transform on entity with space value in desc
        //provide input prop value:
        doTransformAndMerge(topGraph, spaceDefault, "y");
        //verify output entity has "y" prop.
        verifyResult(topGraph, spaceDefault, prefix, suffix, 4, "y");
        
        //provide no input prop value:
        doTransformAndMerge(topGraph, spaceDefault, null);
        //verify that modified output entity does not have duplicates 
        //verify output entity has " " prop.
        verifyResult(topGraph, spaceDefault, prefix, suffix, 4, " ");
        
        //transform on entity with x value in desc
        //provide input prop value:
        doTransformAndMerge(topGraph, xDefault, "y");
        //verify output entity has "y" prop.
        verifyResult(topGraph, xDefault, prefix, suffix, 4, "y");
        
        //provide no input prop value:
        doTransformAndMerge(topGraph, xDefault, null);
        //verify that modified output entity does not have duplicates
        //verify output entity has "x" prop.
        verifyResult(topGraph, xDefault, prefix, suffix, 4, "x");
    }

    /**
     * Gets the top graph's entity set through the graph ID of its view graph and checks its size.
     * It then searches for the first entity whose type name equals the one derived from entityPath
     * and compares that entity's "prop" value. Any mismatch or absence throws IOException with the
     * reason.
     */
    private static void verifyResult(GraphView topGraph, String entityPath, String prefix, String suffix, int count, String expectedResult) throws IOException
    {
        // replace removes every occurrence, not only a leading prefix or a trailing suffix, so the
        // type names must not contain either string.
        String exptectedTypeName = entityPath.replace(prefix, "").replace(suffix, "");
        boolean found = false;
        
        GraphID graphID = GraphViewManager.getDefault().getGraphID(topGraph.getViewGraph());
        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphID);
        // Checked before the search: if a merge added the incoming entity instead of matching it,
        // the set would hold 5, and this throws "Graph should have 4 entities, but has 5".
        if(entities.size() != count)
        {
            throw new IOException("Graph should have "+count+" entities, but has "+entities.size());
        }
        
        for(ElneroEntity entity : entities)
        {
            String typeName = entity.getTypeName();
            // The loop breaks at the first entity of the expected type, so only that entity's
            // "prop" is compared.
            if(exptectedTypeName.equals(typeName))
            {
               String actualResult = getProperty(entity, "prop");
               // expectedResult is the receiver, so a null actualResult gives a "was 'null'"
               // message rather than a NullPointerException; every call above passes a non-null
               // expectedResult.
               if(!expectedResult.equals(actualResult))
               {
                   throw new IOException("Not expected result '"+expectedResult+"', was '"+actualResult+"'");
               }
               found = true;
               break;
            }
        }
        if(!found)
        {
            throw new IOException("Entity '"+exptectedTypeName+"' not found");
        }
    }

    /**
     * Writes the four entities into the top graph's data store inside one beginUpdate/endUpdate
     * pair, so they are committed together, loaded in argument order.
     */
    private void simulateAddingFromPalette(String entityPath1, String entityPath2, String entityPath3, String entityPath4) throws GraphStoreException, TypeInstantiationException, XmlSerializationException
    {
        SA viewGraph = getTopViewGraph();
        GraphID graphID = GraphViewManager.getDefault().getGraphID(viewGraph);

        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreWriter writer = graphStore.getGraphDataStore().getDataStoreWriter();
        writer.beginUpdate();
        viewGraph.Ì();
        EntityFactory entityFactory = EntityFactory.forGraphID(graphID);
        
        addInitialEntity(entityPath1, entityFactory, graphID);
        addInitialEntity(entityPath2, entityFactory, graphID);
        addInitialEntity(entityPath3, entityFactory, graphID);
        addInitialEntity(entityPath4, entityFactory, graphID);
        
        // Reloaded once, after all four specs have been put, so the reload covers every spec
        // registered here.
        EntityRegistry.getDefault().reloadEntities();
        
        System.out.println("Commiting...");
        viewGraph.D(false);
        // Pairs with the beginUpdate above; nothing later in this class writes to this store
        // directly, so the entities the merges are matched against are all in place once this
        // update closes.
        writer.endUpdate();
        viewGraph.ÿ();
        System.out.println("Done");
    }

    /**
     * Loads a spec from the classpath, registers it under the label "ManualTest" and adds an
     * instance of it to the given graph. The path is resolved from the classpath root, which is
     * why prefix has no leading slash; a missing resource makes getResourceAsStream return null,
     * and that null is passed on to the reader.
     */
    private static void addInitialEntity(String filePath, EntityFactory entityFactory, GraphID graphID) throws TypeInstantiationException, XmlSerializationException
    {
        InputStream fis = EntityMatchMergeTest.class.getClassLoader().getResourceAsStream(filePath);
        ElneroEntitySpec entitySpec = EntitySpecSerializer.getDefault().read(fis);
        EntityRegistry.getDefault().put(entitySpec, "ManualTest");
        ElneroEntity src = entityFactory.createInstance(entitySpec, true, true);
        GraphStoreWriter.addEntity(graphID, src);
    }
    
    /**
     * Each call creates its own invisible in-memory graph, so nothing from earlier rounds is
     * carried into the merge. The new entity is built from the same spec as the top-graph entity
     * of that type, and the checks expect the two to be matched.
     */
    private static void doTransformAndMerge(GraphView topGraph, String entityPath, String transformValue) throws IOException, TypeInstantiationException
    {        
        GraphID memGraphID = GraphFactory.getDefault().createInvisibleInMemoryGraph();
        GraphStore memGraphStore = GraphStoreRegistry.getDefault().forGraphID(memGraphID);        
        EntityFactory entityFactory = EntityFactory.forGraphID(memGraphID);
        GraphDataStoreWriter memWriter = memGraphStore.getGraphDataStore().getDataStoreWriter();
        
        // Entity creation and insertion happen inside this update, which is closed before the
        // merge so the merger reads a finished in-memory graph.
        memWriter.beginUpdate();
        //update in memory
        
        InputStream fis = EntityMatchMergeTest.class.getClassLoader().getResourceAsStream(entityPath);
        ElneroEntitySpec entitySpec = EntitySpecSerializer.getDefault().read(fis);

        ElneroEntity dest1 = entityFactory.createInstance(entitySpec, true, true);
        String propName = "prop";
        // With null, no "prop" is added and the incoming entity carries only what its spec gives.
        // The checks then expect "y" to remain for the empty and absent defaults, but the spec's "
        // " and "x" defaults to replace "y" for the other two types.
        if(transformValue != null)
        {
            addDymanicProperty(dest1, String.class, propName, transformValue);
        }
        
        //add
        GraphStoreWriter.addEntity(memGraphID, dest1);
        memWriter.endUpdate();
        
        mergeWithTopGraph(memGraphID, topGraph);
    }

    private static void mergeWithTopGraph(GraphID memGraphID, GraphView topGraph)
    {
        // Both matching-rule arguments use the stateless default descriptor and the merge strategy
        // is PreferNew; the expected results in populateGraphWithEntities are what this pairing
        // has to produce.
        GraphMatchStrategy matchStrat = new GraphMatchStrategy(StatelessMatchingRuleDescriptor.Default, StatelessMatchingRuleDescriptor.Default);
        GraphMergeStrategy mergeStrat = new GraphMergeStrategy.PreferNew();

        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(memGraphID);
        // The description lists the in-memory entities and is prefixed with "Merge test" before
        // being wrapped in a SimilarStrings for the merger.
        String entityDescription = GraphTransactionHelper.getDescriptionForEntitiesItr(memGraphID, entities, true);
        String description = String.format("Merge test %s", entityDescription);
        GraphMerger merger = GraphMergerFactory.getDefault().create(new SimilarStrings(description), matchStrat, mergeStrat, null, true, true, true);

        GraphID destGraphID = GraphViewManager.getDefault().getGraphID(topGraph.getViewGraph());

        // The top graph is passed first as the destination and the in-memory graph second as the
        // source; append then runs the merge into the destination, after which the view is laid
        // out again.
        merger.setGraphs(destGraphID, memGraphID, null);
        merger.append();
        topGraph.doLayout();
    }

    /**
     * The descriptor is added to the entity before its value is set, so setValue targets a
     * property the entity already holds; the class argument is the descriptor's type, String for
     * every call here.
     */
    private static void addDymanicProperty(ElneroEntity entity, Class clazz, String propertyName, Object propertyValue)
    {
        PropertyDescriptor dp = new PropertyDescriptor(clazz, propertyName);
        entity.addProperty(dp);
        entity.setValue(dp, propertyValue);
    }

    /**
     * Looks the descriptor up by name in the entity's properties and casts its value to String, so
     * a non-String value would fail with ClassCastException.
     */
    private static String getProperty(ElneroEntity entity, String propertyName) 
    {
        PropertyDescriptorCollection props = entity.getProperties();
        PropertyDescriptor pd = props.get(propertyName);
        return (String) entity.getValue(pd);
    }
}
