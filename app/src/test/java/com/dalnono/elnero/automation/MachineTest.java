package com.dalnono.elnero.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnono.elnero.automation.language.DefaultMachineCompiler;
import com.dalnono.elnero.automation.runtime.MachineRuntime;
import com.dalnono.elnero.automation.treelist.MachineRunItem;
import com.dalnono.elnero.automation.view.CloneMachineAction;
import com.dalnono.elnero.automation.view.MachineDescriptorNode;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.XMLFileSystem;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.FolderLookup;
import org.openide.util.ContextAwareAction;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

/**
 * Machines: a machine script compiles into its header and steps (errors name the line of
 * the script), and a machine of filters and actions only runs on a graph. The free offline mode
 * gates the run actions (RunMachineAction is a TransformsAvailableAction), so the run is started
 * through the machine runtime just past that check. The machine manager's toolbar clones a machine.
 */
public class MachineTest {
    private static final String MACHINE = "machine(\"test.BookmarkPhrases\", displayName:\"Bookmark phrases\",\n"
            + "        author:\"Ann\", description:\"Bookmarks every phrase\") {\n"
            + "    start {\n"
            + "        type(\"elnero.Phrase\")\n"
            + "        bookmark(2)\n"
            + "    }\n"
            + "}";

    private static EntityRegistry registry;

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // the look and feel values (bookmark count and colours) as the program puts them at start
        new com.dalnono.elnero.util.ui.laf.Installer().restored();
        registry = new DefaultEntityRegistry(new XMLFileSystem(MachineTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot());
    }

    @Test
    public void machineScriptCompilesToItsHeaderAndSteps() throws Exception {
        MachineCompilation machine = new DefaultMachineCompiler().compile(MACHINE, MachineCompilerOptions.DEFAULT);
        assertEquals("test.BookmarkPhrases", machine.getName());
        assertEquals("Bookmark phrases", machine.getDisplayName());
        assertEquals("Ann", machine.getAuthor());
        assertEquals("Bookmarks every phrase", machine.getDescription());
        assertEquals(-1, machine.getTimerInterval());
        // the machine's input, its two steps and its output
        assertEquals(4, machine.getMain().getChildren().size());
    }

    @Test
    public void compilationErrorsNameTheScriptLine() {
        assertError("machine(\"test.Broken\", displayName:\"Broken\") {\n    start {\n        type(\"elnero.Phrase\"))\n    }\n}", "@ line 3, column 30.");
        assertError("machine(\"test.NoStart\", displayName:\"No start\") {\n}", "No 'start' method was found in machine.");
        assertError("machine(\"test.Loop\", displayName:\"Loop\") {\n    start {\n        for (;;) { }\n    }\n}", "ForStatements are not allowed");
    }

    private static void assertError(String script, String expected) {
        try {
            new DefaultMachineCompiler().compile(script, MachineCompilerOptions.DEFAULT);
            fail("compiled: " + script);
        } catch (CompilationException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains(expected));
        }
    }

    @Test
    public void machineOfFiltersAndActionsRunsOnAGraph() throws Exception {
        GraphID graphID = openGraph();
        ElneroEntity phrase = addEntity(graphID, "elnero.Phrase", "the harbour");
        ElneroEntity person = addEntity(graphID, "elnero.Person", "Ann Bell");

        MachineRuntime runtime = run(MACHINE, graphID, phrase, person);
        assertEquals(2, GraphStoreHelper.getEntity(graphID, phrase.getID()).getBookmark());
        assertEquals(-1, GraphStoreHelper.getEntity(graphID, person.getID()).getBookmark());
        assertEquals(Arrays.asList(phrase.getID()), Arrays.asList(runtime.getOutput().getEntityIDs().toArray()));
    }

    /** Pause and play while a step still runs: the run goes on and completes with its output. */
    @Test
    public void machinePausedAndResumedWhileAStepRunsCompletesWithItsOutput() throws Exception {
        GraphID graphID = openGraph();
        ElneroEntity phrase = addEntity(graphID, "elnero.Phrase", "the pier");

        MachineRuntime runtime = new MachineRuntime(new DefaultMachineCompiler().compile(MACHINE, MachineCompilerOptions.DEFAULT), 1, false);
        runtime.start(new GraphContext(graphID), Payloads.fromEntities(phrase));
        runtime.suspend();
        runtime.resume();
        for (int i = 0; i < 100 && !runtime.isDone(); i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
        assertTrue(runtime.isCompleted());
        assertEquals(2, GraphStoreHelper.getEntity(graphID, phrase.getID()).getBookmark());
        assertEquals(Arrays.asList(phrase.getID()), Arrays.asList(runtime.getOutput().getEntityIDs().toArray()));
    }

    /** A value filter without numeric bounds matches on the value's text ("like": contains it). */
    @Test
    public void likeFilterDeletesOnlyTheMatchingEntity() throws Exception {
        GraphID graphID = openGraph();
        ElneroEntity wall = addEntity(graphID, "elnero.Phrase", "the harbour wall");
        ElneroEntity sea = addEntity(graphID, "elnero.Phrase", "open sea");

        run("machine(\"test.DeleteHarbour\", displayName:\"Delete harbour\") {\n"
                + "    start {\n        value(like:\"harbour\")\n        delete()\n    }\n}", graphID, wall, sea);
        assertEquals(Collections.singleton(sea.getID()), GraphStoreHelper.getEntityIDs(graphID));
    }

    /** Clone on the machine manager's toolbar: a copy under a free name, its script header naming the copy. */
    @Test
    public void cloneCopiesTheMachineUnderAFreeName() throws Exception {
        MachineDescriptor machine = new MachineDescriptor("test.BookmarkPhrases", "Bookmark phrases", "Bookmarks every phrase");
        machine.setData(MACHINE);
        MachineRepository.getDefault().add(machine);
        // the toolbar's actions as the layer lists them (MachineManagerTopComponent.addActions)
        FileObject toolbar = new XMLFileSystem(MachineTest.class.getResource("/com/dalnono/elnero/layer.xml"))
                .findResource("Elnero/ContextActions/MachineManager");
        ContextAwareAction action = new FolderLookup(DataFolder.findFolder(toolbar)).getLookup().lookupAll(CloneMachineAction.class).iterator().next();
        Action clone = action.createContextAwareInstance(Lookups.singleton(new MachineDescriptorNode(machine)));
        SwingUtilities.invokeAndWait(() -> clone.actionPerformed(null));

        MachineDescriptor copy = MachineRepository.getDefault().get("test.BookmarkPhrases1");
        assertEquals("Bookmark phrases (Copy)", copy.getDisplayName());
        MachineCompilation compiled = new DefaultMachineCompiler().compile((String) copy.getData(), MachineCompilerOptions.DEFAULT);
        assertEquals("test.BookmarkPhrases1", compiled.getName());
        assertEquals(4, compiled.getMain().getChildren().size());
    }

    @Test
    public void runItemOfARemovedMachineKeepsItsName() throws Exception {
        MachineDescriptor machine = new MachineDescriptor("test.Removed", "Removed machine", "Goes away");
        machine.setData(MACHINE.replace("test.BookmarkPhrases", "test.Removed"));
        MachineRepository.getDefault().add(machine);
        // the run view's item for the machine (MachineRunProvider keeps it after the machine goes)
        MachineRunItem item = new MachineRunItem("test.Removed", "run-view");
        assertEquals("Removed machine", item.getDisplayName());
        MachineRepository.getDefault().remove(machine);

        assertEquals("test.Removed", item.getDisplayName());
        assertEquals("", item.getDescription());
        item.setFavorite(true);
        assertFalse(item.isFavorite());
    }

    /**
     * A machine renamed in place and saved again gets its file renamed; the two names share a hash,
     * so the repository still finds the renamed machine.
     */
    @Test
    public void updateOfARenamedMachineRenamesItsFile() throws Exception {
        MachineDescriptor machine = new MachineDescriptor("test.Aa", "Renamed machine", "Gets a new name");
        machine.setData(MACHINE.replace("test.BookmarkPhrases", "test.Aa"));
        // the machines as the program reads them at start, before this one is added
        MachineRepository.getDefault().getAll();
        MachineRepository.getDefault().add(machine);
        machine.setName("test.BB");
        MachineRepository.getDefault().update(machine);

        FileObject machines = FileUtil.getConfigRoot().getFileObject("Elnero/Machines");
        assertNull(machines.getFileObject("test.Aa.machine"));
        assertEquals(machine.getData(), machines.getFileObject("test.BB.machine").asText("UTF-8"));
    }

    private static GraphID openGraph() throws Exception {
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, registry);
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        GraphStoreView view = new CollectionViewFactory().create(graphID);
        view.open();
        ElneroGraphManager.createWrapper(graphID, view);
        return graphID;
    }

    private static ElneroEntity addEntity(GraphID graphID, String type, String value) throws Exception {
        ElneroEntity entity = EntityFactory.forGraphID(graphID).createInstance(type, false, true);
        InheritanceHelper.setValue(registry, entity, value);
        GraphStoreWriter.addEntities(graphID, Arrays.asList(entity));
        return entity;
    }

    private static MachineRuntime run(String script, GraphID graphID, ElneroEntity... input) throws Exception {
        MachineRuntime runtime = new MachineRuntime(new DefaultMachineCompiler().compile(script, MachineCompilerOptions.DEFAULT), 1, false);
        runtime.start(new GraphContext(graphID), Payloads.fromEntities(input));
        // each finished step hands its output on through the event queue
        for (int i = 0; i < 100 && !runtime.isDone(); i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
        assertTrue(runtime.isCompleted());
        return runtime;
    }

    /** The run's context on an open graph, as the machine runner gives one to a machine. */
    private static class GraphContext implements AutomationContext, Logger {
        private final GraphID _graphID;
        private final Map<Object, Object> _globals = new HashMap<>();

        GraphContext(GraphID graphID) {
            _graphID = graphID;
        }

        public GraphID getTargetGraphID() { return _graphID; }
        public DataObject getTarget() { return null; }
        public Payload getInitialPayload() { return null; }
        public Object getGlobal(Object var) { return _globals.get(var); }
        public void setGlobal(Object var, Object value) { _globals.put(var, value); }
        public Object getProperty(EntityID entityID, Object var) { return null; }
        public void setProperty(EntityID entityID, Object var, Object value) { }
        public void setProperty(EntityID entityID, Object var, Object value, boolean notifyListeners) { }
        public void clearProperties(EntityID entityID) { }
        public EntityRegistry getEntityRegistry() { return registry; }
        public void progress(String label) { }
        public void progress(int finished) { }
        public void progress(String label, int finished) { }
        public TopComponent getTopComponent() { return null; }
        public Logger getLogger() { return this; }
        public void debug(String message, Object... args) { }
        public void info(String message, Object... args) { }
        public void note(String message, Object... args) { }
        public void warn(String message, Object... args) { }
        public void error(Exception ex) { }
        public void error(String message, Object... args) { }
        public void error(String message, Exception ex, Object... args) { }
    }
}
