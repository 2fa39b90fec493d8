package com.dalnono.elnero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.ui.graph.clipboard.GraphML;
import com.dalnono.elnero.ui.graph.clipboard.GraphMLConverter;
import com.dalnono.elnero.ui.graph.view2d.ElneroGraph2DRenderer;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.ui.graph.view2d.painter.MainEntityPainterAnimatorRegistry;
import com.dalnono.elnero.view.list.EntityListDetailViewTopComponent;
import com.dalnono.elnero.view.list.bundle.EntityListViewDetailView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.XMLFileSystem;

import dalrarel.A.I.K;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

/** The graph view's entity nodes, its list view and the GraphML copy of its entities. */
public class GraphViewTest {
    private static EntityRegistry registry;

    @BeforeClass
    public static void setUp() throws Exception {
        // A temporary user directory is set only when the runner supplies none.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Entity types such as elnero.Person come from the module's layer file on the test class
        // path.
        registry = new DefaultEntityRegistry(new XMLFileSystem(GraphViewTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot());
        // Look-and-feel keys are installed before anything is painted.
        new com.dalnono.elnero.util.ui.laf.Installer().restored();
    }

    /** A graph of persons with the given values, none placed, wrapped as the graph view does it. */
    static SA newGraph(String... values) throws Exception {
        GraphID graphID = GraphID.create();
        // Both registries are tied to the graph ID before any entity is created for it.
        EntityRegistry.associate(graphID, registry);
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        List<ElneroEntity> entities = new ArrayList<>();
        for (String value : values) {
            ElneroEntity entity = EntityFactory.forGraphID(graphID).createInstance("elnero.Person", false, true);
            // This sets the value that the node label shows, as the painting test checks.
            InheritanceHelper.setValue(registry, entity, value);
            entities.add(entity);
        }
        // Entities go into the store before the view is opened and synced.
        GraphStoreWriter.addEntities(graphID, entities);
        GraphStoreView view = new CollectionViewFactory().create(graphID);
        view.open();
        SA graph = (SA) ElneroGraphManager.createWrapper(graphID, view).getGraph();
        // Set before syncWithModel, so the realizers the sync creates are
        // LightweightEntityRealizer; the cast in the painting test depends on this.
        graph.B(new LightweightEntityRealizer());
        view.syncWithModel();
        // Registered last, once the graph's nodes exist.
        MainEntityPainterAnimatorRegistry.getDefault().register(graphID);
        return graph;
    }

    /**
     * Counts the pixels in the box that are not pure white; the image is filled white first, so
     * any count above zero means something was painted there. A box reaching outside the image
     * makes getRGB throw.
     */
    private static int inked(BufferedImage image, K box) {
        int count = 0;
        for (int x = (int) box.ú; x < box.ú + box.ù; x++) {
            for (int y = (int) box.ü; y < box.ü + box.ø; y++) {
                count += image.getRGB(x, y) == Color.white.getRGB() ? 0 : 1;
            }
        }
        return count;
    }

    @Test
    public void entityNodesPaintTheirValueLabelAndSelection() throws Exception {
        SA graph = newGraph("Ann Lee");
        GraphID graphID = GraphIDProvider.forGraph(graph);
        // The view is sized and laid out before the renderer is built on it.
        U view = new U(graph);
        view.setSize(300, 200);
        view.doLayout();
        ElneroGraph2DRenderer renderer = new ElneroGraph2DRenderer(view, false);
        renderer.setGraphID(graphID);
        // The cast holds only because newGraph set LightweightEntityRealizer before syncing.
        LightweightEntityRealizer realizer = (LightweightEntityRealizer) graph.f(graph.Á());
        // At (0, 0) the node lies inside the 300×200 image, so the pixel counts read painted
        // output.
        realizer.setLocation(0, 0);

        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The white fill is the baseline that inked() counts against.
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 200);
        renderer.paint(g, graph);
        assertEquals("Ann Lee", realizer.getLabel().getText());
        K label = realizer.getLabel().getBox();
        assertTrue(inked(image, label) > 0);
        // left of the label, below the type image: blank until the node is selected
        K mark = new K(realizer.getCenterX() - 40, label.ü - 10, 8, 8);
        // Nothing is drawn in the 8×8 mark box yet.
        assertEquals(0, inked(image, mark));

        graph.A(graph.Á(), true);
        // Repainted onto the same image; the box was blank before, so any ink now comes from this
        // paint.
        renderer.paint(g, graph);
        assertTrue(inked(image, mark) > 0);
    }

    @Test
    public void entitiesWithoutPositionsAreCopiedAsGraphML() throws Exception {
        SA graph = newGraph("Ann Lee", "Bob Ray");
        GraphID graphID = GraphIDProvider.forGraph(graph);
        // newGraph never placed its entities, so the copy carries no Position.
        GraphML graphML = GraphMLConverter.convert(graphID, GraphStoreHelper.getEntityIDs(graphID), true);
        assertFalse(graphML.getText().contains("Position"));

        // Converting back builds a new graph ID that holds both entities.
        GraphID copy = GraphMLConverter.convert(graphID, graphML);
        assertEquals(2, GraphStoreHelper.getEntityIDs(copy).size());
    }

    @Test
    public void listViewListsTheGraphsEntities() throws Exception {
        SA graph = newGraph("Ann Lee", "Bob Ray", "Cy Dee");
        // the list's table model is used on the event thread, as in the program
        SwingUtilities.invokeAndWait(() -> listShows(GraphIDProvider.forGraph(graph)));
    }

    /**
     * Runs on the event thread; it builds the list view and checks its filter.
     */
    private static void listShows(GraphID graphID) {
        EntityListDetailViewTopComponent list = new EntityListDetailViewTopComponent(graphID);
        // Fills the list from the graph before its table model is read.
        list.updateContentSafe(false);

        // find returns null when the view is absent, and the next line then throws.
        EntityListViewDetailView entities = find(list, EntityListViewDetailView.class);
        // Compared as sets, since the sorted order need not match the store's order.
        assertEquals(GraphStoreHelper.getEntityIDs(graphID), new HashSet<>(entities.getTable().getTreelistModel().getSortedFilteredPartIDs()));
        // "bob" matches "Bob Ray" alone, so the filter ignores case.
        entities.getTable().getTreelistModel().setFilterText("bob");
        List<EntityID> shown = entities.getTable().getTreelistModel().getSortedFilteredPartIDs();
        assertEquals(1, shown.size());
        assertEquals("Bob Ray", GraphStoreHelper.getEntity(graphID, shown.get(0)).getDisplayString());
        assertNotEquals(0, entities.getTable().getRowCount());
    }

    /**
     * Depth-first search that returns the first match in child order, or null when there is none.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
