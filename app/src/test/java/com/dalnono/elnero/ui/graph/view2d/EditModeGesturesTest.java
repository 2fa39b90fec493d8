package com.dalnono.elnero.ui.graph.view2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dalnono.elnero.core.ElneroEntity;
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

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.XMLFileSystem;
import org.openide.util.NbPreferences;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.I.K;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.gB;
import dalrarel.A.J.mB;
import dalrarel.A.J.wA;

/** The graph view's edit mode gestures: a drag draws a link or moves, a double-click edits. */
public class EditModeGesturesTest {
    private static EntityRegistry registry;

    @BeforeClass
    public static void setUp() throws Exception {
        // Set only if absent, so a user directory shared by the run is kept.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        registry = new DefaultEntityRegistry(new XMLFileSystem(EditModeGesturesTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot());
        new com.dalnono.elnero.util.ui.laf.Installer().restored();
        // the new link goes in without its properties dialog
        NbPreferences.forModule(CreateEdgeViewMode.class).putBoolean("showEdgeCreationProperties", false);
    }

    /** Two phrases centred at (0,0) and (300,0), in a view as the graph window has it. */
    private static U newView() throws Exception {
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, registry);
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        List<ElneroEntity> entities = new ArrayList<>();
        for (String value : new String[] {"Ann Lee", "Bob Ray"}) {
            ElneroEntity entity = EntityFactory.forGraphID(graphID).createInstance("elnero.Phrase", false, true);
            InheritanceHelper.setValue(registry, entity, value);
            // Left editable so that a double-click on the value label reaches editLabel.
            entity.setLabelReadonly(false);
            entities.add(entity);
        }
        GraphStoreWriter.addEntities(graphID, entities);
        GraphStoreView storeView = new CollectionViewFactory().create(graphID);
        storeView.open();
        SA graph = (SA) ElneroGraphManager.createWrapper(graphID, storeView).getGraph();
        graph.B(new LightweightEntityRealizer());
        storeView.syncWithModel();
        graph.A("IS_EDITING_DPKEY", graph.º());
        int i = 0;
        for (E nodes = graph.¤(); nodes.ok(); nodes.next()) {
            graph.f(nodes.B()).setCenter(300 * i++, 0);
        }
        U view = new U(graph);
        // 800 by 400 holds both entities, centred at 0 and 300.
        view.setSize(800, 400);
        // painted once, as the graph window does, which gives the entities their labels
        ElneroGraph2DRenderer renderer = new ElneroGraph2DRenderer(view, false);
        renderer.setGraphID(graphID);
        // Painted into an image, so no display is needed.
        renderer.paint(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB).createGraphics(), graph);
        return view;
    }

    /** A left-button drag along y = 0, in world coordinates. */
    private static void drag(mB mode, U view, double fromX, double toX) {
        mode.mousePressed(event(view, MouseEvent.MOUSE_PRESSED, fromX, 0, 1));
        mode.mouseDragged(event(view, MouseEvent.MOUSE_DRAGGED, (fromX + toX) / 2, 0, 0));
        mode.mouseDragged(event(view, MouseEvent.MOUSE_DRAGGED, toX, 0, 0));
        mode.mouseReleased(event(view, MouseEvent.MOUSE_RELEASED, toX, 0, 1));
    }

    private static void click(mB mode, U view, double x, double y, int count) {
        mode.mousePressed(event(view, MouseEvent.MOUSE_PRESSED, x, y, count));
        mode.mouseReleased(event(view, MouseEvent.MOUSE_RELEASED, x, y, count));
        mode.mouseClicked(event(view, MouseEvent.MOUSE_CLICKED, x, y, count));
    }

    private static MouseEvent event(U view, int id, double x, double y, int count) {
        // The button mask is set only on press and drag; on release and click the button is
        // already up. World coordinates are converted to the canvas's view coordinates.
        return new MouseEvent(view.getCanvasComponent(), id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                view.toViewCoordX(x), view.toViewCoordY(y), count, false, MouseEvent.BUTTON1);
    }

    @Test
    public void dragFromAnUnselectedEntityLinksItMovesASelectedOneAndDoubleClickEdits() throws Exception {
        U view = newView();
        SA graph = view.getGraph2D();
        GraphID graphID = GraphIDProvider.forGraph(graph);
        List<Object> edited = new ArrayList<>();
        // the edit mode as Graph2DViewAdapter.createEditMode joins it; the editors it opens are recorded
        wA editMode = new PopupAwareEditMode() {
            @Override
            protected void editNode(Y node) {
                edited.add(node);
            }

            @Override
            protected void editLabel(gB label) {
                edited.add(label);
            }
        };
        // The program's own sub-modes replace the defaults, as in the graph window.
        editMode.setMoveSelectionMode(new BendClearingMoveMode());
        editMode.setSelectionBoxMode(new SelectionBoxViewMode());
        editMode.setCreateEdgeMode(new CreateEdgeViewMode());
        view.addViewMode(editMode);
        // Nodes come in creation order, so first is centred at x 0 and second at x 300.
        E nodes = graph.¤();
        Y first = nodes.B();
        nodes.next();
        Y second = nodes.B();
        BA firstRealizer = graph.f(first);
        double firstX = firstRealizer.getCenterX(), secondX = graph.f(second).getCenterX();

        // A drag from an unselected entity links it: one link, the first entity unmoved and still
        // unselected, and no child mode left running.
        drag(editMode, view, firstX, secondX);
        assertEquals(1, GraphStoreHelper.getLinkIDs(graphID).size());
        assertEquals(firstX, firstRealizer.getCenterX(), 0.001);
        assertFalse(graph.g(first));
        assertNull(editMode.getChild());

        // A click selects the first entity, so the next drag moves it by 40 instead of adding a
        // link.
        click(editMode, view, firstX, 0, 1);
        drag(editMode, view, firstX, firstX + 40);
        assertEquals(firstX + 40, firstRealizer.getCenterX(), 0.001);
        assertEquals(1, GraphStoreHelper.getLinkIDs(graphID).size());

        // A single click edits nothing. Only the double-click opens the node editor.
        click(editMode, view, secondX, 0, 1);
        assertEquals(0, edited.size());
        click(editMode, view, secondX, 0, 2);
        assertEquals(List.of(second), edited);
        // a double-click on the entity's value label edits the label in place
        K box = graph.f(second).getLabel().getBox();
        click(editMode, view, box.ú + box.ù / 2, box.ü + box.ø / 2, 2);
        assertEquals(List.of(second, graph.f(second).getLabel()), edited);

        // the table import's connectivity graph: the library's own create-edge mode adds the edge
        SA plain = new SA();
        // Two nodes 300 apart, with no store or wrapper behind them.
        plain.f(plain.w()).setCenter(0, 0);
        plain.f(plain.w()).setCenter(300, 0);
        U plainView = new U(plain);
        wA connectivityMode = new MacOSXEditMode();
        plainView.addViewMode(connectivityMode);
        drag(connectivityMode, plainView, 0, 300);
        assertEquals(1, plain.edgeCount());
    }
}
