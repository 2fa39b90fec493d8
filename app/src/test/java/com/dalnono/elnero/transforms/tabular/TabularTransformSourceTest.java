package com.dalnono.elnero.transforms.tabular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.table.HeaderTypeOptions;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.io.TableHeaders;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.tabular.transforms.run.v2.TabularTransformSearchRunnerV2;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.gen.TransformSourceRegistry;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.transforms.tabular.serialization.TabularTransformSerializer;
import com.dalnono.elnero.transforms.tabular.ui.TabularTransformSourceCreator;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * A CSV file turned into a transform source (kept as a .tabds file), whose generated search
 * transform finds the rows that hold an entity's value.
 */
public class TabularTransformSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void userDir() throws Exception {
        // The config filesystem lives under the user directory. A temporary one is made only when
        // none is set, so a directory given to the test run is kept.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // the entity types the program ships, which the column detection matches values against
        for (String type : new String[]{"elnero.Person", "elnero.PhoneNumber", "elnero.Phrase", "elnero.URL"}) {
            // Column detection can match values only against types in the config filesystem, so
            // each type file is copied from the test resources before any source is created.
            FileObject fo = FileUtil.createData(FileUtil.getConfigRoot(), "Elnero/Entities/Personal/" + type + ".entity");
            try (InputStream in = TabularTransformSourceTest.class.getResourceAsStream("/com/dalnono/elnero/entity/registry/types/" + type + ".entity");
                    OutputStream out = fo.getOutputStream()) {
                in.transferTo(out);
            }
        }
    }

    @After
    public void removeSources() throws Exception {
        // The repository is a shared instance. Without this, sources added by one test would still
        // be registered and stored when the next test creates a source of the same name.
        TabularTransformSourceRepository repository = TabularTransformSourceRepository.getInstance();
        for (TabularTransformSource source : repository.getAll()) {
            repository.remove(source);
            // Each source's graph mapping is registered under its own name and has to be removed
            // with the source.
            MappingRegistry.getDefault().remove(source.getTabularGraphName());
        }
    }

    private TabularTransformSource create(String fileName) throws Exception {
        File csv = tmp.newFile(fileName);
        // A header row and two data rows. Three columns give three column-pair transforms besides
        // the two searches.
        Files.write(csv.toPath(), ("Person,Phone,Website\n"
                + "Ann Lee,+1 555 0100,http://127.0.0.1/ann\n"
                + "Bob Stone,+1 555 0199,http://127.0.0.1/bob\n").getBytes(StandardCharsets.UTF_8));
        // The source takes its name from the file name without extension: "contacts.csv" gives
        // "contacts".
        return TabularTransformSourceCreator.getDefault().create(csv);
    }

    /**
     * Reads each stored .tabds file back as a fresh start would and returns the first one with
     * that name. If no file has that name, the test fails.
     */
    private static TabularTransformSource stored(String name) throws Exception {
        for (FileObject file : FileUtil.getConfigFile("Elnero/TransformSource/Tabular").getChildren()) {
            try (InputStream in = file.getInputStream()) {
                TabularTransformSource source = new TabularTransformSerializer().read(in);
                if (source.getName().equals(name)) {
                    return source;
                }
            }
        }
        throw new AssertionError(name + " not stored");
    }

    @Test
    public void csvSourceIsCreatedKeptAndSearched() throws Exception {
        TabularTransformSource source = create("contacts.csv");
        assertEquals("contacts", source.getName());
        List<String> names = new ArrayList<>();
        for (TransformDefinition transform : source.getTransforms()) {
            names.add(transform.getName());
        }
        // The order is fixed: the search over all sources first, this source's own search second,
        // the column-pair transforms after them.
        assertEquals("generated.global.search", names.get(0));
        assertEquals("generated.contacts.search", names.get(1));
        assertTrue(names.toString(), names.size() > 2);

        TabularTransformSourceRepository.getInstance().add(source);
        assertTrue(TransformSourceRegistry.getInstance().get("contacts").isPresent());
        // the next start reads the .tabds file back
        TabularTransformSource back = stored("contacts");
        assertEquals(source.getSourceFiles(), back.getSourceFiles());
        assertEquals(source.getTabularTransforms(), back.getTabularTransforms());

        // Index 1 is this source's own search, which must map back to the source it came from.
        TransformDefinition search = source.getTransforms().get(1);
        assertEquals(source, TabularTransformType.getSearchTransformSource(search).get());
        EntityRegistry registry = EntityRegistry.getDefault();
        ElneroEntity phrase = EntityFactory.getDefault().createInstance("elnero.Phrase", false, true);
        InheritanceHelper.setValue(registry, phrase, "555 0199");
        phrase.setValueString("555 0199"); // as the graph caches it for the entities it holds
        var runner = new TabularTransformSearchRunnerV2(GraphID.create(), EntityFactory.getDefault(), registry, search, source) {
            // run() checks the licence first (refused in the free offline mode); this is what it runs after
            List<ElneroEntity> search(ElneroEntity input) throws Exception {
                return doRunTransform(input).getEntities();
            }
        };
        Set<String> found = new TreeSet<>();
        // Only the second data row's phone holds all of "555 0199". The first row's "+1 555 0100"
        // shares "555 01" but not the whole text, and the name and website cells are not returned.
        for (ElneroEntity entity : runner.search(phrase)) {
            found.add(String.valueOf(InheritanceHelper.getValue(registry, entity)));
        }
        // only the cell that holds the text, of the row that holds it
        assertEquals(Set.of("+1 555 0199"), found);
    }

    /** Entities and transforms take the names of the header row, not of the first data row. */
    @Test
    public void transformsAreNamedByTheHeaderRow() throws Exception {
        File csv = tmp.newFile("suppliers.csv");
        Files.write(csv.toPath(), ("Person,Phone,Website\n"
                + "Greta Nilsen,+47 22 33 0147,https://nilsen.example/\n"
                + "Ole Berg,+47 22 33 0199,https://berg.example/\n"
                + "Anne Dahl,+47 22 33 0150,https://dahl.example/\n"
                + "Per Lie,+47 22 33 0177,https://lie.example/\n").getBytes(StandardCharsets.UTF_8));
        List<String> names = new ArrayList<>();
        for (TransformDefinition transform : TabularTransformSourceCreator.getDefault().create(csv).getTransforms()) {
            names.add(transform.getDisplayName());
        }
        // Three columns give three pairs, at indices 2 to 4, named from the header cells in column
        // order.
        assertEquals("[Person to Phone, Person to Website, Phone to Website]", names.subList(2, 5).toString());
        // a type row first: the header is the second row
        DefaultTabularGraph graph = new DefaultTabularGraph();
        graph.setHeaderTypeOptions(HeaderTypeOptions.TYPE_THEN_HEAD);
        // This file has no type row, so with this option its first data row is read as the header.
        assertEquals("[Greta Nilsen, +47 22 33 0147, https://nilsen.example/]", new TableHeaders(graph, csv.getPath()).getHeaders().toString());
    }

    /** A transform marked favourite keeps the mark in its source's file; the all-sources search in the preferences. */
    @Test
    public void favouritesAreWrittenBackToTheSource() throws Exception {
        TabularTransformSource source = create("calls.csv");
        TabularTransformSourceRepository.getInstance().add(source);
        List<TransformDefinition> transforms = source.getTransforms();
        TabularTransformSettingsUpdater updater = new TabularTransformSettingsUpdater();
        for (TransformDefinition transform : transforms) {
            transform.setFavorite(true);
            // Every change to a favourite mark must be written, so each call reports true.
            assertTrue(updater.updateSettings(transform));
        }
        TabularTransformSource back = stored("calls");
        // The source's own search keeps its mark in the .tabds file, as the column-pair transforms
        // below do.
        assertTrue(back.isSearchFavorited());
        for (TabularTransform tabularTransform : back.getTabularTransforms()) {
            assertTrue(tabularTransform.isFavorite());
        }
        assertTrue(TabularTransformGlobalPreferences.isGlobalSearchFavorited());
        // Index 0 is the all-sources search, so unmarking it clears the preference.
        transforms.get(0).setFavorite(false);
        updater.updateSettings(transforms.get(0));
        assertFalse(TabularTransformGlobalPreferences.isGlobalSearchFavorited());
    }
}
