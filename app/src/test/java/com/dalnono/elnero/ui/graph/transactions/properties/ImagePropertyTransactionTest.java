package com.dalnono.elnero.ui.graph.transactions.properties;

import static com.dalnono.elnero.ui.graph.GraphEditingTest.entity;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.newGraph;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.transact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.undo.UndoRedoManager;
import com.dalnono.elnero.graph.undo.UndoRedoModel;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.ui.graph.GraphEditingTest;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.nodes.Node;

/**
 * An image property of an entity in the Property View: a picked PNG goes on the entity in
 * the graph as one undoable transaction.
 */
public class ImagePropertyTransactionTest {

    @BeforeClass
    public static void userDir() throws Exception {
        GraphEditingTest.userDir();
    }

    @Test
    public void aPickedImageSticksAndIsUndone() throws Exception {
        GraphID graphID = newGraph();
        // Created before the add, so the add is recorded too. One undo must then remove only the
        // image, leaving the entity.
        UndoRedoModel undoRedo = UndoRedoManager.getDefault().create(graphID);
        PropertyDescriptor photo = new PropertyDescriptor(Image.class, "properties.photo", "Photo");
        ElneroEntity person = entity(graphID, "elnero.Person", "Ann Lee");
        person.addProperty(photo);
        transact(graphID, "Add", GraphTransactions.addEntities(List.of(person), Collections.emptyMap(), false));
        EntityID id = (EntityID) person.getID();
        File png = Files.createTempFile("photo", ".png").toFile();
        // 64 by 48 gives the width of 64 and the "(64x48)" display value checked below.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);

        Node.Property property = new TransactionPropertyFactory(graphID).createProperty(
                new DisplayDescriptor(photo), GraphStoreHelper.getEntity(graphID, id).createClone());
        SwingUtilities.invokeAndWait(() -> {
            try {
                property.setValue(png);
            } catch (Exception ex) {
                // Runnable cannot throw a checked exception, so it is wrapped and rethrown.
                throw new IllegalStateException(ex);
            }
        });
        // Runs anything setValue posted to the event queue before the checks read the store.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(64, ((Image) GraphStoreHelper.getEntity(graphID, id).getValue(photo)).getWidth(null));
        assertEquals("(64x48)", property.getValue("htmlDisplayValue"));
        undoRedo.undo();
        assertNull(GraphStoreHelper.getEntity(graphID, id).getValue(photo));
        undoRedo.redo();
        assertTrue(GraphStoreHelper.getEntity(graphID, id).getValue(photo) instanceof Image);
    }
}
