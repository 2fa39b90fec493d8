package com.dalnono.elnero.transform.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.graph.GraphFreezableRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.mtgx.GraphFileTest;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.repository.ListMapTransformSettings;
import com.dalnono.elnero.transform.runner.api.AbstractTransform;
import com.dalnono.elnero.transform.runner.api.AbstractTransformAdapter;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.transform.runner.api.TransformRunManager;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;
import com.dalnono.elnero.transform.runner.api.TransformSpecialMessageHandler;
import com.dalnono.elnero.transform.runner.api.TransformsCallback;
import com.dalnono.elnero.transform.runner.api.TransformsHandle;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.FastURL;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.Cancellable;

/**
 * Transforms run on the selected entities through the program's run manager (the step the
 * request processor takes once the licence check has passed), runner and result batcher, and their
 * results merge into the graph; errors, cancel and the merging of equal results.
 */
public class TransformRunTest {

    @BeforeClass
    public static void userDir() throws Exception {
        // The user directory is set up before any graph is created.
        GraphFileTest.userDir();
    }

    @Test
    public void resultsOfARunMergeIntoTheGraph() throws Exception {
        GraphID graphID = GraphFileTest.newGraph("Ann Lee", "+27 21 555 0100");
        Run run = run(graphID, "test.ToAlias", AliasAdapter.class);

        // awaitDone waits only for the run manager. The merge into the graph may come later on the
        // UI thread, which is what the completed latch covers.
        awaitDone(run);
        assertTrue(GraphFreezableRegistry.getDefault().forGraph(graphID).hasUpdates());
        // The batcher merges into the graph on the UI thread, showing a wait cursor on the main
        // window, which a headless run has not.
        if (!GraphicsEnvironment.isHeadless()) {
            assertTrue(run.completed.await(90, TimeUnit.SECONDS));
            flushUI();
            // The two equal aliases the transform returned merge into one, linked to the person.
            assertEquals("[+27 21 555 0100, Ann Lee, ann]", values(graphID));
            assertEquals(2, GraphStoreHelper.getLinks(graphID).size());
            // "ann" is new only once: the second, equal result merges into the first instead of
            // adding an entity.
            assertEquals("[ann]", run.newValues.toString());
        }
    }

    @Test
    public void errorsAndCancelEndTheRunWithoutResults() throws Exception {
        GraphID graphID = GraphFileTest.newGraph("Bob Ray", "+27 21 555 0199");
        // The adapter throws before it returns any Cancellable; its message becomes the run's
        // single error.
        Run failed = run(graphID, "test.Failing", FailingAdapter.class);
        awaitDone(failed);
        assertEquals("[Error: no answer from the source]", failed.errors.toString());
        // the end of a run is handled on the event thread (the batcher's last merge); the next run
        // starts after it, as a user's next run does
        flushUI();

        Run cancelled = run(graphID, "test.Endless", EndlessAdapter.class);
        // generous waits: the first runs start the platform's module system, slow on a busy machine
        assertTrue(EndlessAdapter.STARTED.await(90, TimeUnit.SECONDS));
        TransformRunManager.getDefault().cancel(cancelled.handle);
        awaitDone(cancelled);
        // Cancelling the run calls cancel on the adapter's Cancellable.
        assertTrue(EndlessAdapter.CANCELLED.await(90, TimeUnit.SECONDS));
        // A cancelled run reports no errors.
        assertEquals("[]", cancelled.errors.toString());
        if (!GraphicsEnvironment.isHeadless()) {
            assertTrue(failed.completed.await(90, TimeUnit.SECONDS));
            assertTrue(cancelled.completed.await(90, TimeUnit.SECONDS));
            flushUI();
            // Neither run added an entity: the graph holds only its two starting values.
            assertEquals("[+27 21 555 0199, Bob Ray]", values(graphID));
        }
    }

    /** The product restriction: a transform on a server outside the allowed domain is not run and warns. */
    @Test
    public void onlyTransformsOnAllowedServersRun() throws Exception {
        GraphID graphID = GraphFileTest.newGraph("Cy Moss", "+27 21 555 0142");
        // RUNS is shared with the other tests, so it is compared against this starting count.
        int runs = AliasAdapter.RUNS.get();
        // A server outside the allowed domain: the adapter is never called and the count stays
        // put.
        awaitDone(run(graphID, "test.Elsewhere", AliasAdapter.class, "http://tas.elsewhere.example/alpha"));
        assertEquals(runs, AliasAdapter.RUNS.get());
        // This run's warning is the only one collected so far.
        assertEquals("[Warning: You are only allowed to run local transforms or transforms on the *.vendor.example domain]",
                Messages.WARNINGS.toString());
        // A localhost server is allowed, so the adapter runs once.
        awaitDone(run(graphID, "test.Here", AliasAdapter.class, "http://localhost:8790/alpha"));
        assertEquals(runs + 1, AliasAdapter.RUNS.get());
        // The allowed run adds no warning.
        assertEquals(1, Messages.WARNINGS.size());
    }

    /**
     * Polls every 100 ms up to 900 times, so about 90 s, then fails if the run is still going.
     */
    private static void awaitDone(Run run) throws InterruptedException {
        for (int i = 0; i < 900 && TransformRunManager.getDefault().isRunning(run.handle); i++) {
            Thread.sleep(100);
        }
        assertFalse(TransformRunManager.getDefault().isRunning(run.handle));
    }

    /** Runs the transform on the graph's persons, as DefaultTransformRequestProcessor does after its checks. */
    private static Run run(GraphID graphID, String name, Class<?> adapter) throws Exception {
        return run(graphID, name, adapter, null);
    }

    private static Run run(GraphID graphID, String name, Class<?> adapter, String server) throws Exception {
        TransformDescriptor descriptor = new TransformDescriptor(adapter.getName(), name, null);
        descriptor.setDisplayName(name);
        // All of the graph's entity IDs are passed in. The person constraint limits the inputs, so
        // the phone number gets no alias.
        descriptor.setInputConstraint(new EntityConstraint("elnero.Person"));
        TransformDefinition transform = new TransformDefinition(descriptor, new ListMapTransformSettings());
        transform.setRepositoryName("Local");
        transform.setMatchingRule(StatelessMatchingRuleDescriptor.Value);
        Run run = new Run();
        Set<EntityID> entities = GraphStoreHelper.getEntityIDs(graphID);
        // With no server the map holds null for the transform; otherwise the address is wrapped in
        // a server named "alpha".
        run.handle = TransformRunManager.getDefault().runTransforms(graphID, Collections.singletonMap(transform, server == null ? null : new TransformServerInfo(new FastURL(server), "alpha")),
                Collections.singletonMap(transform, DataSources.empty()), entities, EntityRegistry.forGraphID(graphID),
                EntityFactory.forGraphID(graphID), LinkFactory.forGraphID(graphID), false, run, TransformRunOrigin.fromDirectRun());
        return run;
    }

    private static void flushUI() throws Exception {
        // The first call drains the events queued so far; the second runs whatever those events
        // posted in turn.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static String values(GraphID graphID) {
        Set<String> values = new TreeSet<>();
        for (ElneroEntity entity : GraphStoreHelper.getElneroEntities(graphID)) {
            values.add(String.valueOf(entity.getValue(entity.getValueProperty())));
        }
        return values.toString();
    }

    private static class Run implements TransformsCallback {
        final CountDownLatch completed = new CountDownLatch(1);
        /**
         * These lists are filled by the run's callbacks and read from the test thread, hence
         * synchronized.
         */
        final List<String> newValues = Collections.synchronizedList(new ArrayList<>());
        final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        TransformsHandle handle;

        @Override
        public void onTransformResultAddedToTargetGraph(TransformRunContext ctx, Collection<ElneroEntity> newEntities, Collection<ElneroEntity> mergedEntities) {
            for (ElneroEntity entity : newEntities) {
                newValues.add(String.valueOf(entity.getValue(entity.getValueProperty())));
            }
        }

        @Override
        public void onTransformError(TransformRunContext ctx, List<TransformMessage> messages) {
            for (TransformMessage message : messages) {
                errors.add(message.getSeverity() + ": " + message.getText());
            }
        }

        @Override
        public void onTransformComplete(TransformRunContext ctx) {
            completed.countDown();
        }
    }

    /** The warnings the message handler is given (registered in the test META-INF/services). */
    public static class Messages implements TransformSpecialMessageHandler {
        static final List<String> WARNINGS = Collections.synchronizedList(new ArrayList<>());

        @Override
        public boolean handle(TransformRunContext ctx, TransformMessage message) {
            // Warnings ending in "stopped" are left out, so the list holds only the warnings the
            // tests check.
            if (message.getSeverity() == TransformMessage.Severity.Warning && !message.getText().endsWith("stopped")) {
                WARNINGS.add(message.getSeverity() + ": " + message.getText());
            }
            return false;
        }
    }

    /** Returns the first name of each person as an alias, twice, in two results. */
    public static class AliasAdapter extends AbstractTransformAdapter {
        static final AtomicInteger RUNS = new AtomicInteger();

        @Override
        protected List<Cancellable> runAsync(TransformRunContext ctx) {
            RUNS.incrementAndGet();
            return Collections.singletonList(new AbstractTransform(ctx, this) {
                @Override
                protected void doTransform() throws Exception {
                    // Two results with the same alias for each person, so the equal results must
                    // merge.
                    for (int i = 0; i < 2; i++) {
                        Map<ElneroEntity, List<ElneroEntity>> outputs = new HashMap<>();
                        Map<ElneroLink, LinkEntityIDs> links = new HashMap<>();
                        for (ElneroEntity person : getContext().getInputEntities().values()) {
                            String name = String.valueOf(person.getValue(person.getValueProperty()));
                            // "Ann Lee" gives the alias "ann": the first word, lower-cased.
                            ElneroEntity alias = entity("elnero.Alias", "alias", name.split(" ")[0].toLowerCase());
                            outputs.put(person, Collections.singletonList(alias));
                            links.put(new GenericLink(LinkID.create(), "elnero.link.transform-link"), new LinkEntityIDs(person.getID(), alias.getID()));
                        }
                        // The third argument is 50 for the first result and 100 for the second.
                        sendResults(outputs, links, 50 * (i + 1));
                    }
                }
            }.run(getDoneMutex()));
        }

        @Override
        protected boolean applyAdvancedProperties() {
            return true;
        }
    }

    public static class FailingAdapter extends AbstractTransformAdapter {
        @Override
        protected List<Cancellable> runAsync(TransformRunContext ctx) throws Exception {
            throw new TransformRunException("no answer from the source");
        }

        @Override
        protected boolean applyAdvancedProperties() {
            return true;
        }
    }

    /** Waits until cancelled. */
    public static class EndlessAdapter extends AbstractTransformAdapter {
        static final CountDownLatch STARTED = new CountDownLatch(1);
        static final CountDownLatch CANCELLED = new CountDownLatch(1);

        @Override
        protected List<Cancellable> runAsync(TransformRunContext ctx) {
            STARTED.countDown();
            // The only work is the Cancellable: cancelling counts down CANCELLED and reports
            // success.
            return Collections.singletonList(() -> {
                CANCELLED.countDown();
                return true;
            });
        }

        @Override
        protected boolean applyAdvancedProperties() {
            return true;
        }
    }

    /**
     * The new property is also made the value property, so getValue(getValueProperty()) returns
     * the value.
     */
    private static GenericEntity entity(String type, String property, String value) {
        GenericEntity entity = new GenericEntity(EntityID.create(), type);
        PropertyDescriptor pd = new PropertyDescriptor(String.class, property, property);
        entity.addProperty(pd);
        entity.setValue(pd, value);
        entity.setValueProperty(pd);
        return entity;
    }
}
