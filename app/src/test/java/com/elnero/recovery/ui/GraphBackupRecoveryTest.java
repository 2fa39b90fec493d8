package com.elnero.recovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.GraphFileType;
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
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.graph.store.serialize.DefaultGraphStoreSerializer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;

/**
 * An open graph's backup, written the way the backup scheduler writes it, is found on disk as the
 * recovery prompt finds it at start-up and saved to a graph file that reads back whole.
 */
public class GraphBackupRecoveryTest {

    private static GraphID newGraphID() {
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        return graphID;
    }

    @Test
    public void backupIsListedAndRecoveredToAGraphFile() throws Exception {
        GraphID graphID = newGraphID();
        GraphStoreFactory.getDefault().create(graphID, false).open();
        GenericEntity person = new GenericEntity(EntityID.create(), "elnero.Person");
        GenericEntity phone = new GenericEntity(EntityID.create(), "elnero.PhoneNumber");
        GraphStoreWriter.addEntities(graphID, List.of(person, phone));
        GraphStoreWriter.addLink(graphID, new GenericLink(LinkID.create(), "elnero.link.manual-link"), new LinkEntityIDs(person.getID(), phone.getID()));
        GraphStoreView view = new CollectionViewFactory().create(graphID);
        view.open();
        // The view is opened and wrapped as an open graph has it, because the backup is written
        // the way the graph serializer writes it.
        ElneroGraphManager.createWrapper(graphID, view);
        File dir = Files.createTempDirectory("recovery").toFile();

        BackupSerializer writer = new BackupSerializer(graphID, GraphFileType.PANDORA);
        writer.setGraphName("Harbour case");
        // This file is never written. Only its absolute path is kept in the backup's metadata, as
        // the assertion below checks.
        writer.setGraphFile(new File(dir, "case.mtgl"));
        // The runnable passed in does nothing here.
        writer.updateBackup(() -> { });

        // Other backups may already exist in the user directory, so this one is picked out by its
        // graph id string.
        BackupMetadata found = RecoveryUtility.listBackups(true).stream()
                .filter(m -> m.getGraphID().equals(graphID.toString())).findFirst().orElseThrow();
        assertEquals("Harbour case", found.getName());
        assertEquals(new File(dir, "case.mtgl").getAbsolutePath(), found.getFilepath());
        assertTrue(found.getLastBackupTime() != null);

        File recovered = new File(dir, "recovered.mtgl");
        // Recovery works from the metadata alone: the id is parsed back and the file type comes
        // from the listing, with a new serializer rather than the writer.
        new BackupSerializer(GraphID.parse(found.getGraphID()), found.getFileType()).recoverGraph(recovered);

        try (ZipFile zip = new ZipFile(recovered)) {
            // The recovered file reads as a graph archive with the archive serializer, into a
            // fresh id.
            GraphStore store = new DefaultGraphStoreSerializer().read(new ElneroArchiveReader(zip), newGraphID());
            GraphDataStoreReader data = store.getGraphDataStore().getDataStoreReader();
            assertEquals(2, data.getEntityCount());
            // Entity ids survive the backup and the recovery.
            assertEquals("elnero.PhoneNumber", data.getEntity(phone.getID()).getTypeName());
            assertEquals(1, store.getGraphStructureStore().getStructureReader().getLinkCount());
            store.close(true);
        }
    }
}
