package com.dalnono.elnero.ui.graph.nodes;

import static com.dalnono.elnero.ui.graph.GraphEditingTest.entity;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.link;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.newGraph;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.registry;
import static com.dalnono.elnero.ui.graph.GraphEditingTest.transact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.GraphEditingTest;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.TopGraphViewRegistry;
import com.dalnono.elnero.ui.graph.actions.LinksRibbonBand;
import com.dalnono.elnero.ui.graph.actions.PrivacyModeToolbar;
import com.dalnono.elnero.ui.graph.actions.SelectByTypeAction;
import com.dalnono.elnero.ui.graph.data.RecentFiles;
import com.dalnono.elnero.ui.graph.data.RecentFilesRolloverProvider;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.ui.graph.view2d.LinkEdgeRealizer;
import com.dalnono.elnero.util.ui.privacymode.PrivacyMode;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeSettings;
import com.dalnono.elnero.view.ball.BallCustomizableView;
import com.dalnono.elnero.view.ball.customization.EntityColorCustomizable;
import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.ViewletRegistry;
import com.dalnono.elnero.view.customization.ui.binding.BindingImpl;
import com.dalnono.elnero.view.customization.ui.main.ViewletController;
import com.dalnono.elnero.view.customization.ui.main.ViewletImpl;
import com.dalnono.elnero.view.customization.ui.main.ViewletPanel;
import com.dalnono.elnero.view.customization.ui.main.ViewletTableModel;
import com.dalnono.elnero.view.customization.ui.script.BindingScriptImpl;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.swing.etable.ETable;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;

/**
 * The code's ribbon entries, headless: what their buttons, bands and application menu panel do.
 * The ribbon itself needs a display (checked in a run).
 */
public class RibbonTest {

    @BeforeClass
    public static void setUp() throws Exception {
        GraphEditingTest.userDir();
        // Installed once, before any test builds Swing or ribbon components.
        new com.dalnono.elnero.util.ui.laf.Installer().restored();
    }

    /** The graph as the top graph view, the way a graph window announces itself. */
    private static void showOnTop(GraphID graphID) {
        Object graph = ElneroGraphManager.getWrapper(graphID).getGraph();
        // Only getViewGraph is answered, with the wrapper's graph. Other methods return null.
        GraphView view = (GraphView) Proxy.newProxyInstance(GraphView.class.getClassLoader(), new Class<?>[]{GraphView.class},
                (proxy, method, args) -> "getViewGraph".equals(method.getName()) ? graph : null);
        TopGraphViewRegistry.getDefault().onTopGraphViewChanged(null, view);
    }

    /** The first component of the type under the component, with the given text if one is given. */
    private static <T extends Component> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : ((AbstractCommandButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void selectByTypeListsTheTypesOnTheTopGraph() throws Exception {
        GraphID graphID = newGraph();
        transact(graphID, "Add", GraphTransactions.addEntities(List.of(entity(graphID, "elnero.Phrase", "hello"),
                entity(graphID, "elnero.Person", "Ann Lee"), entity(graphID, "elnero.Person", "Bob Ray")), Collections.emptyMap(), false));
        // The presenter is made before the graph is on top. The type list is read only when the
        // popup panel is requested below.
        JCommandButton button = (JCommandButton) SystemAction.get(SelectByTypeAction.class).getRibbonButtonPresenter();
        showOnTop(graphID);

        // picking one selects those entities (checked in a run: selecting shows the wait cursor)
        List<String> types = new ArrayList<>();
        for (Component item : ((JCommandPopupMenu) button.getPopupCallback().getPopupPanel(button)).getMenuComponents()) {
            types.add(((AbstractCommandButton) item).getText());
        }
        // Two persons still give one entry per type, and the types come in this order.
        assertEquals(List.of("Person", "Phrase"), types);
    }

    @Test
    public void linkLabelsTurnedOffAndOnInTheLinksBand() throws Exception {
        ElneroLink link = link(newGraph());
        // The value "owns" is the link's custom label. The link is never added to a graph.
        InheritanceHelper.setValue(LinkRegistry.getDefault(), link, "owns");
        LinkEdgeRealizer realizer = new LinkEdgeRealizer();
        // Found by its visible text, so renaming the check box breaks this lookup.
        JCheckBox custom = find(new LinksRibbonBand(), JCheckBox.class, "Show Custom Link Labels");
        custom.setSelected(false);
        // update is called again after each toggle, because the label is checked only after an
        // update.
        realizer.update(link);
        assertEquals(0, realizer.labelCount());
        custom.setSelected(true);
        realizer.update(link);
        assertEquals("owns", realizer.getLabelText());
    }

    @Test
    public void viewletManagerEditsCopiesOfTheViewsViewlets() throws Exception {
        Viewlet viewlet = new ViewletImpl("Persons");
        Binding binding = new BindingImpl();
        binding.setCustomizable(new EntityColorCustomizable());
        binding.setScript(new BindingScriptImpl("JavaScript", "isType('elnero.Person') ? '#ff0000' : null"));
        viewlet.getBindings().add(binding);
        // Replaces the ball view's viewlets with this single one, so state left by other tests
        // cannot change the counts.
        ViewletRegistry.getDefault().setAll(BallCustomizableView.CUSTOMIZABLE_VIEW_ID, Set.of(viewlet));
        BallCustomizableView view = new BallCustomizableView(newGraph());
        view.setActiveViewlet("Persons");

        // the manager's tables are built and used on the event thread, as in its dialog
        SwingUtilities.invokeAndWait(() -> {
            ViewletController manager = new ViewletController(view);
            ViewletPanel panel = (ViewletPanel) manager.getComponent();
            assertEquals("Persons", panel.getActiveViewlet().getName());
            // an edit in the dialog reaches the registry only when the dialog is confirmed
            panel.getViewlets().get(0).getBindings().clear();
            // The registry still holds the binding, and the manager sees the cleared list. The
            // dialog therefore edits copies.
            assertEquals(1, ViewletRegistry.getDefault().getAll(BallCustomizableView.CUSTOMIZABLE_VIEW_ID).iterator().next().getBindings().size());
            assertEquals(0, manager.getViewlet().getBindings().size());
        });
    }

    @Test
    public void copiedWithChildrenToANewGraph() throws Exception {
        GraphID source = newGraph();
        ElneroEntity person = entity(source, "elnero.Person", "Ann Lee");
        ElneroEntity phone = entity(source, "elnero.PhoneNumber", "+1 555 0100");
        ElneroEntity url = entity(source, "elnero.URL", "http://localhost/ann");
        transact(source, "Add", GraphTransactions.addEntitiesAndLinks(List.of(person, phone, url), Map.of(
                link(source), new LinkEntityIDs(person.getID(), phone.getID()),
                link(source), new LinkEntityIDs(phone.getID(), url.getID())), Collections.emptyMap(), false, false));

        CopyToNewGraphWithNeighboursAction action = SystemAction.get(CopyToNewGraphWithNeighboursAction.class);
        // Depth 1 with children: the phone is copied, but the URL two links away is not. That
        // gives two values and the one person-to-phone link.
        action.setDepth(1);
        action.setFamily(CopyToNewGraphWithNeighboursAction.Family.CHILDREN);
        GraphID copy = newGraph();
        action.performCopy(source, copy, Set.of((EntityID) person.getID()));
        Set<Object> values = new HashSet<>();
        for (ElneroEntity entity : GraphStoreHelper.getElneroEntities(copy)) {
            values.add(InheritanceHelper.getValue(registry, entity));
        }
        assertEquals(Set.of("Ann Lee", "+1 555 0100"), values);
        assertEquals(1, GraphStoreHelper.getLinkIDs(copy).size());
    }

    @Test
    public void privacyModeChangedInTheRibbon() {
        // Starts from NORMAL, so the switch to STEALTH is visible whatever an earlier test left.
        PrivacyModeSettings.getInstance().setPrivacyMode(PrivacyMode.NORMAL);
        find(new PrivacyModeToolbar(), JComboBox.class, null).setSelectedItem(PrivacyMode.STEALTH);
        assertEquals(PrivacyMode.STEALTH, PrivacyModeSettings.getInstance().getPrivacyMode());
    }

    @Test
    public void recentGraphsListedBesideTheApplicationMenu() throws Exception {
        File saved = File.createTempFile("recent", ".mtgl");
        RecentFiles.getInstance().addFile(Utilities.toURI(saved).toURL().toString());
        // a new graph lives in memory until it is saved
        RecentFiles.getInstance().addFile("memory://fs1/New Graph (1).mtgl");
        assertEquals(List.of(Utilities.toURI(saved).toURL().toString()), RecentFiles.getInstance().getMRUFileList());

        JPanel panel = new JPanel();
        // The rollover provider fills the given panel on the event thread. Its entry is found by
        // file name.
        SwingUtilities.invokeAndWait(() -> new RecentFilesRolloverProvider().menuEntryActivated(panel));
        assertNotNull(find(panel, AbstractCommandButton.class, saved.getName()));
    }

    @Test
    public void activeViewletIsSelectedInTheSortedManagerTable() throws Exception {
        BallCustomizableView view = new BallCustomizableView(newGraph());
        SwingUtilities.invokeAndWait(() -> {
            ViewletPanel panel = new ViewletPanel(view);
            Viewlet first = new ViewletImpl("A");
            panel.setViewlets(List.of(first, new ViewletImpl("B"), new ViewletImpl("C")));
            // Sorted by name, descending, as the primary sort key. The active viewlet's view row
            // then differs from its model row.
            find(panel, ETable.class, null).setColumnSorted(ViewletTableModel.COLUMN_NAME, false, 1);
            panel.setActiveViewlet(first);
            // The same instance must come back through the sorted table.
            assertSame(first, panel.getSelectedViewlet());
        });
    }
}
