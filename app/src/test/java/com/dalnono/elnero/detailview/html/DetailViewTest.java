package com.dalnono.elnero.detailview.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.test.SimpleUserAgentContext;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.XMLFileSystem;
import org.w3c.dom.html2.HTMLElement;

/** The detail view's HTML of the hovered or selected entity or link. */
public class DetailViewTest {
    private static GraphID graphID;
    private static ElneroEntity person;
    private static ElneroEntity phone;
    private static ElneroLink link;

    /** Ann Lee (with notes) linked to her phone number; the HTML pieces of the main module's layer. */
    @BeforeClass
    public static void graph() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        FileObject layer = new XMLFileSystem(DetailViewTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot();
        FileObject pieces = FileUtil.createFolder(FileUtil.getConfigRoot(), "Elnero/DetailView");
        for (FileObject piece : layer.getFileObject("Elnero/DetailView").getChildren()) {
            if (pieces.getFileObject(piece.getNameExt()) == null) {
                FileUtil.copyFile(piece, pieces, piece.getName());
            }
        }
        EntityRegistry registry = new DefaultEntityRegistry(layer);
        graphID = GraphID.create();
        EntityRegistry.associate(graphID, registry);
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        person = EntityFactory.forGraphID(graphID).createInstance("elnero.Person", false, true);
        InheritanceHelper.setValue(registry, person, "Ann Lee");
        person.setNotes("Met <her> in Lisbon");
        phone = EntityFactory.forGraphID(graphID).createInstance("elnero.PhoneNumber", false, true);
        InheritanceHelper.setValue(registry, phone, "+1 555 0100");
        GraphStoreWriter.addEntities(graphID, List.of(person, phone));
        link = LinkFactory.forGraphID(graphID).createInstance(ElneroLinkSpec.getManualSpec(), true);
        GraphStoreWriter.addLink(graphID, link, new LinkEntityIDs(person.getID(), phone.getID()));
    }

    @Test
    public void entityShowsItsValueTypeNotesAndLinkedEntities() throws Exception {
        String html = HtmlDetailViewRenderer.getDefault().render(new GraphEntity(graphID, person.getID()));
        assertTrue(html.contains("Ann Lee"));
        assertTrue(html.contains(">Person<"));
        assertTrue(html.contains("Met &lt;her&gt; in Lisbon"));
        assertTrue(html.contains("href=\"http://localhost:1/elnero/navigateTo/" + phone.getID() + "\">+1 555 0100</a>"));
    }

    /** The linked entities stand two to a row; a lone one gets an empty cell beside it. */
    @Test
    public void loneLinkedEntityFillsItsRow() throws Exception {
        String html = HtmlDetailViewRenderer.getDefault().render(new GraphEntity(graphID, person.getID()));
        assertEquals(1, html.split("<a href=\"\"></a></td></tr>", -1).length - 1);
    }

    @Test
    public void linkShowsItsSourceAndTarget() throws Exception {
        String html = HtmlDetailViewRenderer.getDefault().render(new GraphLink(graphID, link.getID()));
        assertTrue(html.contains("navigateTo/" + person.getID() + "\">Ann Lee</a>"));
        assertTrue(html.contains("navigateTo/" + phone.getID() + "\">+1 555 0100</a>"));
    }

    /** A photo object tag whose data names a link gets that link's photo, not a missing entity's. */
    @Test
    public void photoTagOfALinkGetsTheLinksPhoto() throws Exception {
        GraphID photoGraphID = GraphID.create();
        EntityRegistry.associate(photoGraphID, EntityRegistry.forGraphID(graphID));
        LinkRegistry.associate(photoGraphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(photoGraphID, false).open();
        GraphStoreView view = new CollectionViewFactory().create(photoGraphID);
        view.open();
        ElneroGraphManager.createWrapper(photoGraphID, view);
        ElneroEntity from = EntityFactory.forGraphID(photoGraphID).createInstance("elnero.Person", false, true);
        ElneroEntity to = EntityFactory.forGraphID(photoGraphID).createInstance("elnero.PhoneNumber", false, true);
        GraphStoreWriter.addEntities(photoGraphID, List.of(from, to));
        ElneroLink photoLink = LinkFactory.forGraphID(photoGraphID).createInstance(ElneroLinkSpec.getManualSpec(), true);
        GraphStoreWriter.addLink(photoGraphID, photoLink, new LinkEntityIDs(from.getID(), to.getID()));

        DetailViewRenderContext context = new DetailViewRenderContext(new HtmlPanel(), new SimpleUserAgentContext());
        context.setSelectedPart(new GraphEntity(photoGraphID, from.getID()));
        // the tag as the HTML panel hands it over: <object classid=.. data=.. attid=..>
        Map<String, String> attributes = Map.of("classid", "elnero.photo.image", "data", photoLink.getID().toString(), "attid", "1");
        HTMLElement tag = (HTMLElement) Proxy.newProxyInstance(HTMLElement.class.getClassLoader(), new Class<?>[]{HTMLElement.class},
                (proxy, method, args) -> attributes.get((String) args[0]));
        assertNotNull(context.getHtmlObject(tag));
    }
}
