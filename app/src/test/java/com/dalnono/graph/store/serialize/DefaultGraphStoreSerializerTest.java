package com.dalnono.graph.store.serialize;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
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
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;

/**
 * A graph's Pandora store, filled the way the graph wrapper fills it, is saved into a graph archive
 * and loaded back under a new graph id with its entities, link and link property.
 */
public class DefaultGraphStoreSerializerTest {

    /** A new graph id tied to the default entity and link registries, as a graph is made or loaded. */
    private static GraphID newGraphID() {
        GraphID graphID = GraphID.create();
        // Every id needs both associations, including the one a graph is read back into, or its
        // types cannot be resolved.
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        return graphID;
    }

    @Test
    public void storeWrittenToArchiveIsReadBackWhole() throws Exception {
        GraphID graphID = newGraphID();
        // The store is opened before the writer adds anything to it.
        GraphStoreFactory.getDefault().create(graphID, false).open();
        ElneroEntity person = new GenericEntity(EntityID.create(), "elnero.Person");
        ElneroEntity phone = new GenericEntity(EntityID.create(), "elnero.PhoneNumber");
        ElneroLink link = new GenericLink(LinkID.create(), "elnero.link.manual-link");
        // The property is checked after the read by its name alone, because the descriptor
        // instance is not carried through the archive.
        PropertyDescriptor note = new PropertyDescriptor(String.class, "test.note");
        link.setValue(note, "met at the harbour");
        GraphStoreWriter.addEntities(graphID, List.of(person, phone));
        GraphStoreWriter.addLink(graphID, link, new LinkEntityIDs(person.getID(), phone.getID()));
        // the graph view's main store view, whose collection node cache is saved with the graph
        GraphStoreView view = new CollectionViewFactory().create(graphID);
        view.open();
        // The wrapper is made after the view is open, because the serializer saves that view's
        // collection node cache with the graph.
        ElneroGraphManager.createWrapper(graphID, view);

        File archive = new File(Files.createTempDirectory("graphstore").toFile(), "graph.mtgx");
        ElneroArchiveWriter writer = new ElneroArchiveWriter(MtzVersion.getMTGX(), new FileOutputStream(archive));
        new DefaultGraphStoreSerializer().write(writer, graphID);
        // The writer is closed before the archive is opened as a zip, so the file is complete when
        // read.
        writer.close();

        // Reading into a new id shows the load does not depend on the written graph's id.
        GraphID readID = newGraphID();
        try (ZipFile zip = new ZipFile(archive)) {
            GraphStore store = new DefaultGraphStoreSerializer().read(new ElneroArchiveReader(zip), readID);
            GraphDataStoreReader data = store.getGraphDataStore().getDataStoreReader();
            GraphStructureReader structure = store.getGraphStructureStore().getStructureReader();

            assertEquals(2, data.getEntityCount());
            // Entity and link ids survive the round trip, so the original ids find the read
            // objects.
            assertEquals("elnero.Person", data.getEntity(person.getID()).getTypeName());
            assertEquals("elnero.PhoneNumber", data.getEntity(phone.getID()).getTypeName());
            assertEquals(1, structure.getLinkCount());
            assertEquals(person.getID(), structure.getSource(link.getID()));
            assertEquals(phone.getID(), structure.getTarget(link.getID()));
            ElneroLink readLink = data.getLink(link.getID());
            // The read link's own descriptor is looked up by name to fetch the value.
            assertEquals("met at the harbour", readLink.getValue(readLink.getProperties().get("test.note")));
            store.close(true);
        }
    }
}
