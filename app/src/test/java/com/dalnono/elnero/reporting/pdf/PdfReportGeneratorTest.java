package com.dalnono.elnero.reporting.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.ui.graph.view2d.Graph2DViewExporter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import dalrarel.A.A.E;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

/**
 * A small graph (a person linked to a phone number and a domain), made the way an opened graph is,
 * exported as an image through the graph view's export cookie and reported as a PDF by the report
 * generator, as the report action calls it.
 */
public class PdfReportGeneratorTest {

    /**
     * Registries are associated and the store is opened before any entity is written, and the
     * store view is synced only after the wrapper is created from it, as an opened graph is made.
     */
    private static U smallGraphView() throws Exception {
        GraphID graphID = GraphID.create();
        // The default entity and link registries are tied to this graph ID before anything is
        // added, so the types used below are looked up in them.
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        GenericEntity person = new GenericEntity(EntityID.create(), "elnero.Person");
        person.setValue(new PropertyDescriptor(String.class, "person.fullname"), "Alice Harbour");
        GenericEntity phone = new GenericEntity(EntityID.create(), "elnero.PhoneNumber");
        phone.setValue(new PropertyDescriptor(String.class, "phonenumber"), "+1 555 0100");
        GenericEntity domain = new GenericEntity(EntityID.create(), "elnero.Domain");
        domain.setValue(new PropertyDescriptor(String.class, "fqdn"), "harbour.example");
        GraphStoreWriter.addEntities(graphID, List.of(person, phone, domain));
        GraphStoreWriter.addLink(graphID, new GenericLink(LinkID.create(), "elnero.link.manual-link"), new LinkEntityIDs(person.getID(), phone.getID()));
        GraphStoreWriter.addLink(graphID, new GenericLink(LinkID.create(), "elnero.link.manual-link"), new LinkEntityIDs(person.getID(), domain.getID()));
        GraphStoreView storeView = new CollectionViewFactory().create(graphID);
        storeView.open();
        SA graph = (SA) ElneroGraphManager.get(ElneroGraphManager.createWrapper(graphID, storeView));
        storeView.syncWithModel();
        return new U(graph);
    }

    @Test
    public void graphImageHasTheRequestedWidth() throws Exception {
        U view = smallGraphView();
        File png = new File(Files.createTempDirectory("report").toFile(), "graph.png");
        // Twice the world rectangle's width, so the export has to scale rather than copy one to
        // one; a world width of 400 asks for an 800 pixel wide image.
        int width = view.getWorldRect().width * 2;

        new Graph2DViewExporter(view).exportToFile(png, width, false, null);

        BufferedImage image = ImageIO.read(png);
        assertEquals(width, image.getWidth());
    }

    @Test
    public void refusedJpgLeavesTheGraphItsView() throws Exception {
        U view = smallGraphView();
        SA graph = view.getGraph2D();
        // one entity far below the others: the whole graph at this width is too tall for a JPG
        E nodes = graph.¤();
        // Moving one entity to y = 200000 stretches the world's height, so at 1000 pixels wide the
        // image would pass the JPG height limit named in the failure message below.
        graph.f(nodes.B()).setCenter(0, 200000);
        File jpg = new File(Files.createTempDirectory("report").toFile(), "graph.jpg");

        try {
            new Graph2DViewExporter(view).exportToFile(jpg, 1000, false, null);
            fail("a JPG taller than 65500 pixels was written");
        } catch (IOException expected) {
            // refused before writing
        }
        // After the refusal the graph must still hand back this very object; assertSame compares
        // identity, so an equal copy would fail.
        assertSame(view, graph.ñ());
    }

    @Test
    public void reportHasRankTypeAndEntityTables() throws Exception {
        U view = smallGraphView();
        File pdf = new File(Files.createTempDirectory("report").toFile(), "graph.pdf");

        // generateReport returns true when the report was written; the file is then read back as
        // text.
        assertTrue(new PdfReportGenerator(false, false).generateReport(pdf, view, true, true));

        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        String all = text.toString();
        // The extracted text is the failure message, so a missing heading shows what the PDF did
        // contain.
        assertTrue(all, all.contains("Top 10 Entities"));
        assertTrue(all, all.contains("Entities by Type"));
        assertTrue(all, all.contains("Entity Details"));
        // Each value set in smallGraphView must appear, so every one of the three entities reached
        // the details.
        assertTrue(all, all.contains("Alice Harbour"));
        assertTrue(all, all.contains("harbour.example"));
        assertTrue(all, all.contains("+1 555 0100"));
    }
}
