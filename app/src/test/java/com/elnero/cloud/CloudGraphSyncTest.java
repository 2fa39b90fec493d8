package com.elnero.cloud;

import static com.elnero.cloud.lock.CloudGraphQueryState.ERROR__GRAPH_DOES_NOT_EXIST_YET;
import static com.elnero.cloud.lock.CloudGraphQueryState.FIND__GRAPH_EXISTS_BUT_NOT_LOCKED;
import static com.elnero.cloud.lock.CloudGraphQueryState.GRAPH_EXISTS_AND_USER_HAS_LOCK;
import static com.elnero.cloud.lock.CloudGraphQueryState.GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.certificates.rest.MultipartWriter;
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
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.serializers.json.NeoJsonAttachmentsFactory;
import com.dalnono.elnero.serializers.json.NeoJsonReader;
import com.dalnono.elnero.serializers.json.NeoJsonWriter;
import com.dalnono.elnero.ui.graph.data.RecentCloudGraphs;
import com.elnero.cloud.lock.CloudGraphQueryUtils;
import com.elnero.cloud.ui.auth.DefaultCloudAuth;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.CloudGraphServer;
import stubs.server.SignInServer;

/**
 * Runs against the sign-in and cloud graph store stand-ins: the program's Keycloak client signs
 * in, a graph goes up as the cloud save sends it (graph JSON in a multipart POST), is listed among
 * the recent cloud graphs and comes back whole; the lock states the save and open decide by come
 * from CloudGraphQueryUtils.
 */
public class CloudGraphSyncTest {

    private static SignInServer signInA;
    private static SignInServer signInB;
    private static CloudGraphServer store;

    @BeforeClass
    public static void startServers() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        signInA = new SignInServer(0, "analyst@example.org");
        signInB = new SignInServer(0, "reviewer@example.org");
        store = new CloudGraphServer(0);
        signInA.start();
        signInB.start();
        store.start();
    }

    @AfterClass
    public static void stopServers() {
        // The default auth is reset so its signed-in state does not carry into other test classes.
        CloudAuth.getDefault().reset();
        signInA.stop();
        signInB.stop();
        store.stop();
    }

    /**
     * Points the cloud sign-in at a stand-in through the user directory's cloud debug settings, then
     * signs in as a browser would: the login page sends it back to the program with a code.
     */
    private static CloudAuth signIn(CloudAuth auth, SignInServer signIn) throws Exception {
        File conf = new File(System.getProperty("netbeans.user"), "etc/cloud-debug.conf");
        conf.getParentFile().mkdirs();
        Files.writeString(conf.toPath(), "cloud-sync-url=http://localhost:" + store.getPort() + "/cloud/sync\n"
                + "keycloak-issuer-url-prefix=http://localhost:" + signIn.getPort() + "/auth\n");
        // HttpURLConnection follows redirects by default, so this request walks the login page
        // back to the program as a browser would. A 200 means the round trip finished.
        HttpURLConnection browser = (HttpURLConnection) new URL(auth.getAuthUrl(false, false, false)).openConnection();
        assertEquals(200, browser.getResponseCode());
        // The login comes after the browser step, once the code has been delivered.
        auth.login(true, false, false, false);
        assertTrue(auth.isAuthorized());
        return auth;
    }

    private static GraphID newGraphID() {
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        return graphID;
    }

    /** Sends the graph as SaveToCloudAction does when it is not in the cloud yet. */
    private static void saveToCloud(CloudAuth auth, GraphID graphID, String name) throws Exception {
        // The graph JSON carries the graph's attachments, as the cloud save sends it.
        String json = new NeoJsonWriter(graphID, name, new NeoJsonAttachmentsFactory().getAttachments(graphID)).writeToString();
        // Saving and opening both use this blob path under the graph's id.
        try (MultipartWriter writer = new MultipartWriter(new URL(auth.getCloudSyncUrl() + "/graphs/" + graphID + "/content/blob"))) {
            // The upload carries the saver's token, so the lock after the first save belongs to
            // that user.
            writer.getHttpAgent().setAccessToken(auth.getAccessTokenString());
            writer.queueText("graph", name, json);
            writer.send(true);
        }
        // The recent list is kept locally; the upload alone does not add the graph to it.
        RecentCloudGraphs.getDefault().addCloudGraph(graphID.toString(), name);
    }

    @Test
    public void graphSavedToTheCloudIsListedAndOpensAgain() throws Exception {
        CloudAuth auth = signIn(CloudAuth.getDefault(), signInA);
        assertEquals("analyst@example.org", auth.getAccessToken().getEmail());

        GraphID graphID = newGraphID();
        GraphStoreFactory.getDefault().create(graphID, false).open();
        ElneroEntity person = new GenericEntity(EntityID.create(), "elnero.Person");
        ElneroEntity phone = new GenericEntity(EntityID.create(), "elnero.PhoneNumber");
        ElneroLink link = new GenericLink(LinkID.create(), "elnero.link.manual-link");
        GraphStoreWriter.addEntities(graphID, List.of(person, phone));
        GraphStoreWriter.addLink(graphID, link, new LinkEntityIDs(person.getID(), phone.getID()));

        // Before any save, the store does not know this id.
        assertEquals(ERROR__GRAPH_DOES_NOT_EXIST_YET, CloudGraphQueryUtils.findGraph(auth, graphID).getQueryState());
        saveToCloud(auth, graphID, "Harbour");
        // the first save leaves the graph locked by its saver, so the next save may overwrite it
        assertEquals(GRAPH_EXISTS_AND_USER_HAS_LOCK, CloudGraphQueryUtils.findGraph(auth, graphID).getQueryState());

        // the Open From Cloud list holds it, with its name, while cloud graphs are on
        auth.setCloudAuthEnabled(true);
        List<String> ids = List.of(RecentCloudGraphs.getDefault().getCloudGraphIds());
        // The names array runs parallel to the ids array. A missing id gives indexOf −1, which
        // fails with an index error.
        assertEquals("Harbour", RecentCloudGraphs.getDefault().getCloudGraphNames()[ids.indexOf(graphID.toString())]);

        // opened as OpenFromCloudAction opens it: the content read into a new local graph
        HttpAgent agent = new HttpAgent(new URL(auth.getCloudSyncUrl() + "/graphs/" + graphID + "/content/blob"));
        agent.setAccessToken(auth.getAccessTokenString());
        agent.doGet();
        GraphID openedID = newGraphID();
        // The content is read into a new local id, with the cloud id passed alongside. Entity ids
        // are kept, which the lookup below relies on.
        NeoJsonReader reader = new NeoJsonReader(openedID, graphID, false, null);
        reader.readFromString(new String(agent.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("Harbour", reader.getGraphName());
        // The reader registers its store under the new id, so the registry can find it.
        GraphDataStoreReader data = GraphStoreRegistry.getDefault().forGraphID(openedID).getGraphDataStore().getDataStoreReader();
        assertEquals(2, data.getEntityCount());
        assertEquals("elnero.Person", data.getEntity(person.getID()).getTypeName());
        assertEquals(1, GraphStoreRegistry.getDefault().forGraphID(openedID).getGraphStructureStore().getStructureReader().getLinkCount());
    }

    @Test
    public void lockOfAnotherUserKeepsTheGraphFromBeingSavedOrEdited() throws Exception {
        CloudAuth owner = signIn(CloudAuth.getDefault(), signInA);
        // A separate DefaultCloudAuth keeps both users signed in at once. Its sign-in rewrites the
        // debug file, but the owner is already signed in.
        CloudAuth other = signIn(new DefaultCloudAuth(), signInB);
        GraphID graphID = newGraphID();
        // An empty graph is enough for the lock checks.
        GraphStoreFactory.getDefault().create(graphID, false).open();
        saveToCloud(owner, graphID, "Shared");

        // the other user finds it locked and cannot take the lock: the open gives a read-only copy
        assertEquals(GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK, CloudGraphQueryUtils.findGraph(other, graphID).getQueryState());
        // A lock attempt on a graph locked by someone else returns that same state and takes
        // nothing.
        assertEquals(GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK, CloudGraphQueryUtils.lock(other, graphID).getQueryState());

        // closing the graph releases the owner's lock; then the other user can take it
        assertTrue(CloudGraphQueryUtils.removeLock(graphID));
        assertEquals(FIND__GRAPH_EXISTS_BUT_NOT_LOCKED, CloudGraphQueryUtils.findGraph(other, graphID).getQueryState());
        assertEquals(GRAPH_EXISTS_AND_USER_HAS_LOCK, CloudGraphQueryUtils.lock(other, graphID).getQueryState());
        assertEquals(GRAPH_EXISTS_BUT_ANOTHER_USER_HAS_LOCK, CloudGraphQueryUtils.findGraph(owner, graphID).getQueryState());
        // With the other user now holding the lock, a removal by graph id alone reports false.
        assertFalse(CloudGraphQueryUtils.removeLock(graphID));

        // This id was never saved, so it has no registry association and no store.
        GraphID unknown = GraphID.create();
        assertEquals(ERROR__GRAPH_DOES_NOT_EXIST_YET, CloudGraphQueryUtils.lock(owner, unknown).getQueryState());
        assertFalse(CloudGraphQueryUtils.removeLock(unknown));
    }
}
