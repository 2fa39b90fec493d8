package com.dalnono.elnero.mtgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.mtgx.imex.MtgxSerializer;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ui.PasswordUtil;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A graph saved in each file type the program writes (the old GraphML archive, the
 * current store archive and the JSON-named one), with and without a password, opens again whole
 * through the program's graph file serializer; a wrong password and a newer archive are refused.
 */
public class GraphFileTest {

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
    }

    /** A graph of a person and a phone number joined by a labelled link, with its view graph, as an open graph has. */
    public static GraphID newGraph(String name, String phone) throws Exception {
        GraphID graphID = newGraphID();
        // The store is opened before anything is written to it.
        GraphStoreFactory.getDefault().create(graphID, false).open();
        GenericEntity person = entity("elnero.Person", "person.fullname", name);
        person.setNotes("met at the harbour");
        GenericEntity number = entity("elnero.PhoneNumber", "phonenumber", phone);
        GenericLink link = new GenericLink(LinkID.create(), "elnero.link.manual-link");
        PropertyDescriptor label = new PropertyDescriptor(String.class, "elnero.link.manual.type", "Label");
        link.addProperty(label);
        link.setValue(label, "calls");
        GraphStoreWriter.addEntities(graphID, List.of(person, number));
        GraphStoreWriter.addLink(graphID, link, new LinkEntityIDs(person.getID(), number.getID()));
        // Layout centres are stored too, so the saved file carries positions as a drawn graph
        // does.
        GraphStoreRegistry.getDefault().forGraphID(graphID).getGraphLayoutStore().getLayoutWriter()
                .setCenters(Map.of(person.getID(), new Point(0, 0), number.getID(), new Point(120, 40)));
        GraphStoreView view = new CollectionViewFactory().create(graphID);
        view.open();
        ElneroGraphManager.createWrapper(graphID, view);
        return graphID;
    }

    private static GenericEntity entity(String type, String property, String value) {
        GenericEntity entity = new GenericEntity(EntityID.create(), type);
        // The display name is the property name, and the property is made the entity's value
        // property.
        PropertyDescriptor pd = new PropertyDescriptor(String.class, property, property);
        entity.addProperty(pd);
        entity.setValue(pd, value);
        entity.setValueProperty(pd);
        return entity;
    }

    /**
     * A fresh ID with the default registries associated before any store uses it.
     */
    private static GraphID newGraphID() {
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        return graphID;
    }

    /** Saves the graph as the program's Save does: a plain archive, or an encrypted zip when a password is given. */
    public static File save(GraphID graphID, File file, GraphFileType type, String password) throws IOException {
        // Uses the version the file type itself declares.
        return save(graphID, file, type, type.getMtzVersion(), password);
    }

    private static File save(GraphID graphID, File file, GraphFileType type, MtzVersion version, String password) throws IOException {
        // No password writes a plain stream; with one, a password-protected zip4j ZipFile using
        // PasswordUtil's parameters.
        ElneroArchiveWriter writer = password == null
                ? new ElneroArchiveWriter(version, new FileOutputStream(file))
                : new ElneroArchiveWriter(version, new ZipFile(file, password.toCharArray()), PasswordUtil.getZipParameters(password));
        // The AtomicBoolean starts false and nothing sets it.
        new MtgxSerializer().save(graphID, writer, null, new AtomicBoolean(), type);
        return file;
    }

    private static GraphID open(File file, String password) throws IOException {
        GraphID graphID = GraphID.create();
        // The file type comes from the extension, so saved names must carry the type's own
        // extension.
        new MtgxSerializer().loadGraph(graphID, file, password, GraphFileType.forFile(file));
        return graphID;
    }

    private static void assertSameGraph(File file, String password) throws IOException {
        GraphID read = open(file, password);
        // Keyed by type name, so the size check of 2 also proves both types came back.
        Map<String, ElneroEntity> byType = new HashMap<>();
        GraphStoreHelper.getElneroEntities(read).forEach(e -> byType.put(e.getTypeName(), e));
        assertEquals(file.getName(), 2, byType.size());
        ElneroEntity person = byType.get("elnero.Person");
        assertEquals("Ann Lee", person.getValue(person.getProperties().get("person.fullname")));
        assertEquals("met at the harbour", person.getNotes());
        ElneroLink link = GraphStoreHelper.getElneroLinks(read).iterator().next();
        assertEquals("calls", link.getValue(link.getProperties().get("elnero.link.manual.type")));
    }

    @Test
    public void eachFileTypeOpensAgainWithAndWithoutPassword() throws Exception {
        GraphID graphID = newGraph("Ann Lee", "+27 21 555 0100");
        File dir = Files.createTempDirectory("graphs").toFile();
        // Every file type is saved twice, plain and locked, in the same directory.
        for (GraphFileType type : GraphFileType.values()) {
            assertSameGraph(save(graphID, new File(dir, "plain." + type.getExtension()), type, null), null);
            File locked = save(graphID, new File(dir, "locked." + type.getExtension()), type, "s3cret");
            // Reopened with zip4j alone, so encryption and password checks do not depend on the
            // serializer.
            ZipFile zip = new ZipFile(locked);
            assertTrue(zip.isEncrypted());
            zip.setPassword("guess".toCharArray());
            assertFalse(PasswordUtil.isPasswordValid(zip));
            zip.setPassword("s3cret".toCharArray());
            assertTrue(PasswordUtil.isPasswordValid(zip));
            assertSameGraph(locked, "s3cret");
        }
    }

    @Test
    public void wrongPasswordAndNewerArchivesAreRefused() throws Exception {
        GraphID graphID = newGraph("Ann Lee", "+27 21 555 0100");
        File dir = Files.createTempDirectory("graphs").toFile();
        // A wrong password must be refused with the wrong-password message, not read as garbage.
        assertRefused(save(graphID, new File(dir, "locked.mtgl"), GraphFileType.PANDORA, "s3cret"), "guess", "Wrong Password");
        // The version map is changed before saving, so the file claims archive version 1.2 and the
        // reader must refuse it with that number in the message.
        MtzVersion newerArchive = MtzVersion.getCurrent();
        newerArchive.put("elnero.mtz.version", "1.2");
        assertRefused(save(graphID, new File(dir, "a.mtgl"), GraphFileType.PANDORA, newerArchive, null), null, "version of the file (1.2) is newer");
        // versions compare as versions, not as text: 1.10 is newer than the supported 1.3
        MtzVersion newerGraph = MtzVersion.getMTGX();
        newerGraph.put("elnero.graph.version", "1.10");
        assertRefused(save(graphID, new File(dir, "g.mtgx"), GraphFileType.GRAPHML, newerGraph, null), null, "version of the graph (1.10) is newer");
        // An older archive version, 1.0, must still open.
        MtzVersion older = MtzVersion.getMTGX();
        older.put("elnero.mtz.version", "1.0");
        assertSameGraph(save(graphID, new File(dir, "old.mtgx"), GraphFileType.GRAPHML, older, null), null);
    }

    /**
     * Only an IOException counts as a refusal, and its message must contain the fragment; fail's
     * AssertionError is not caught.
     */
    private static void assertRefused(File file, String password, String message) {
        try {
            open(file, password);
            fail(file.getName() + " opened");
        } catch (IOException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains(message));
        }
    }
}
