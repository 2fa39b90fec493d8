package com.dalnono.elnero.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.msg.ChatMessageTranslator;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.collab.graph.serialization.GraphTransactionSerializer;
import com.dalnono.elnero.collab.session.CollaborationSession;
import com.dalnono.elnero.collab.session.CollaborationSessionInfo;
import com.dalnono.elnero.collab.session.CollaborationSessionManager;
import com.dalnono.elnero.collab.session.PayloadHelper;
import com.dalnono.elnero.collab.ui.PortInfo;
import com.dalnono.elnero.collab.ui.PortType;
import com.dalnono.elnero.collab.ui.ReconnectControllers;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.output.OutputMessage;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the XMPP server on this machine (prosody, see prosody.cfg.lua beside this test's
 * resources): two sessions, each registering its own account, join one multi-user chat room; a
 * graph transaction sent by one is merged into the other's graph, and a chat line arrives.
 */
public class SharedGraphSessionTest {

    @BeforeClass
    public static void serverAndUserDir() throws Exception {
        // A probe with a 2 second timeout. When nothing listens on 5222, the failed assumption
        // marks every test in this class as skipped rather than failed.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("localhost", 5222), 2000);
        } catch (Exception ex) {
            assumeTrue("no XMPP server on localhost:5222", false);
        }
        // The user directory is set only when absent, so one passed in by the build is kept.
        // Otherwise a fresh temporary directory is used.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void transactionAndChatReachTheOtherSession() throws Exception {
        // The first 8 characters of a random UUID make the account names and the room name new on
        // each run. Auto-registration then creates fresh accounts, and no earlier run's room is
        // joined.
        String run = UUID.randomUUID().toString().substring(0, 8);
        CollaborationSessionManager manager = CollaborationSessionManager.getDefault();
        CollaborationSession ann = manager.createSession(info("Ann", "ann" + run, "case" + run), CALLBACK);
        manager.openSession(ann, CALLBACK);
        // Only Ann's session is configured. Bob only opens his and joins the room Ann set up.
        manager.configureSession(ann, CALLBACK);
        CollaborationSession bob = manager.createSession(info("Bob", "bob" + run, "case" + run), CALLBACK);
        manager.openSession(bob, CALLBACK);
        // The listener is added before anything is sent, so no payload can slip past it. "*" takes
        // every type, and next() picks out the one it wants.
        BlockingQueue<Payload> atBob = new LinkedBlockingQueue<>();
        bob.addPayloadListener("*", payloads -> payloads.forEach(atBob::add));

        GraphID annGraph = newGraph();
        GraphID bobGraph = newGraph();
        PropertyDescriptor name = new PropertyDescriptor(String.class, "person.fullname", "Full Name");
        ElneroEntity person = new GenericEntity(EntityID.create(), "elnero.Person");
        person.addProperty(name);
        person.setValue(name, "Ann Lee");
        // The person is added to Ann's graph before the batch describing it is serialized against
        // that graph.
        GraphStoreWriter.addEntities(annGraph, List.of(person));
        GraphTransactionBatch batch = new GraphTransactionBatch(new SimilarStrings("Add Ann Lee"), true,
                GraphTransactions.addEntities(List.of(person), Collections.emptyMap(), false));
        ann.sendPayloadXml(new GraphTransactionSerializer().toString(batch, annGraph));
        ann.sendPayloadXml(PayloadHelper.createPayload("chat",
                ChatMessageTranslator.getDefault().translate(null, new OutputMessage("see {the} new person"))));

        // next() drops every payload that is not the wanted type. So the transaction, sent first,
        // must be read before the chat line, or the chat line would be discarded and its wait
        // would fail.
        Payload xaction = next(atBob, "xaction");
        assertEquals("Ann", xaction.getFrom().getName());
        // The batch is rebuilt for Bob's graph, but receiving it changes nothing. Only the
        // transactor run below merges it.
        GraphTransactionBatch received = new GraphTransactionSerializer().readBatch(xaction.getBody(), bobGraph);
        GraphTransactorRegistry.getDefault().get(bobGraph).doTransactions(received);
        // The entity is looked up by Ann's ID, which the batch carries over unchanged.
        ElneroEntity merged = GraphStoreHelper.getEntity(bobGraph, person.getID());
        assertNotNull(merged);
        assertEquals("Ann Lee", merged.getValue(merged.getProperties().get("person.fullname")));

        Payload chat = next(atBob, "chat");
        OutputMessage text = ChatMessageTranslator.getDefault().translate(null, PayloadHelper.parsePayload("chat", chat.getBody()));
        // The braces come back as plain text of the first chunk after the round trip through the
        // chat payload.
        assertEquals("see {the} new person", text.getChunks().get(0).getText());

        // Each session is closed even though the room is shared, so no connection outlives the
        // test.
        manager.closeSession(bob);
        manager.closeSession(ann);
    }

    /** The ribbon's collaboration button: a shared graph taken offline and reconnected by its room. */
    @Test
    public void sharedGraphDisconnectedAndReconnected() throws Exception {
        String run = UUID.randomUUID().toString().substring(0, 8);
        GraphChatRoom room = new GraphChatRoom();
        room.connect(info("Cy", "cy" + run, "case" + run), CALLBACK);
        // The room reports Connected only after initializationComplete, not after connect alone.
        room.initializationComplete();
        assertEquals(ConnectionStatus.Connected, room.getConnectionStatus());
        room.disconnect();
        assertEquals(ConnectionStatus.Offline, room.getConnectionStatus());
        ReconnectControllers.get(room).start();
        // Polls every 100 ms, 200 times at most: about 20 seconds for the reconnect.
        for (int i = 0; i < 200 && room.getConnectionStatus() != ConnectionStatus.Connected; i++) {
            Thread.sleep(100);
        }
        assertEquals(ConnectionStatus.Connected, room.getConnectionStatus());
        room.close();
    }

    /**
     * Both sessions of a test go to the local server, with the server and service both
     * "localhost", on the normal port with auto-registration. The password is derived from the
     * user name, so each run's new account gets one.
     */
    private static CollaborationSessionInfo info(String alias, String user, String room) {
        CollaborationSessionInfo info = new CollaborationSessionInfo();
        info.setUseDefaultServer(false);
        info.setUsePrivateDalnonoServer(false);
        info.setServer("localhost");
        info.setService("localhost");
        PortInfo port = new PortInfo();
        port.setSelectedType(PortType.NORMAL);
        info.setPortInfo(port);
        info.setAutoRegister(true);
        info.setUsername(user);
        info.setPassword("secret-" + user);
        info.setRoomName(room);
        // The key is derived from the room name, so every session in the same room shares it.
        // Packets cannot be decoded under another key.
        info.setSecurityKey("shared key " + room);
        info.setAlias(alias);
        return info;
    }

    /**
     * The registries are associated before the store is created. The view is opened and wrapped so
     * the transactor has a graph to update.
     */
    private static GraphID newGraph() throws Exception {
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, false).open();
        // the graph view's main store view, which the transactor updates with the store
        GraphStoreView view = new CollectionViewFactory().create(graphID);
        view.open();
        ElneroGraphManager.createWrapper(graphID, view);
        return graphID;
    }

    private static Payload next(BlockingQueue<Payload> queue, String type) throws InterruptedException {
        // Each poll waits up to 20 seconds and restarts after every payload of another type. A
        // stream of unrelated payloads can therefore stretch the wait.
        for (Payload p = queue.poll(20, TimeUnit.SECONDS); p != null; p = queue.poll(20, TimeUnit.SECONDS)) {
            if (p.isType(type)) {
                return p;
            }
        }
        throw new AssertionError("no " + type + " payload arrived");
    }

    /**
     * Progress is ignored and the attempt is never cancelled.
     */
    private static final ConnectionInitiationCallback CALLBACK = new ConnectionInitiationCallback() {
        public void progress(LogMessageLevel level, String msg, int percent) {
        }

        public void progress(LogMessageLevel level, String msg) {
        }

        public boolean isCancelled() {
            return false;
        }

        public void debug(String msg) {
        }
    };
}
