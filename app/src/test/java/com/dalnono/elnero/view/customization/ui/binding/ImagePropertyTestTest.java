package com.dalnono.elnero.view.customization.ui.binding;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.MemoryIconRegistry;
import com.dalnono.elnero.ui.graph.GraphEditingTest;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.IconSize;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.actions.SystemAction;

/** The image property test action compares the images that the entities' image expressions give. */
public class ImagePropertyTestTest {

    @BeforeClass
    public static void userDir() throws Exception {
        GraphEditingTest.userDir();
    }

    @Test
    public void theImageComesFromTheImageExpression() throws Exception {
        GraphID graphID = GraphEditingTest.newGraph();
        MemoryIconRegistry icons = new MemoryIconRegistry();
        icons.addFromImages("Places", "Harbour", Map.of(IconSize.MASSIVE, new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB)));
        IconRegistry.associate(graphID, icons);
        ElneroEntity person = GraphEditingTest.entity(graphID, "elnero.Person", "Places/Harbour");
        person.setImageExpression("$property(person.fullname)");
        GraphEditingTest.transact(graphID, "Add", GraphTransactions.addEntities(List.of(person), Collections.emptyMap(), false));

        CompletableFuture<Image> image = new CompletableFuture<>();
        SystemAction.get(ImagePropertyTest.class).getImage(graphID, (EntityID) person.getID(), image::complete);
        assertEquals(7, image.get(10, TimeUnit.SECONDS).getWidth(null));
    }
}
