package com.dalnono.elnero.webtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.views.collect.CollectionViewFactory;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.webtx.action.SendToUrlAction;
import com.dalnono.elnero.webtx.action.SendToUrlSettings;
import com.sun.net.httpserver.HttpServer;

import java.awt.Dialog;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.XMLFileSystem;

/**
 * The selected entities posted as XML to a URL the user chose (a local server here), and the
 * URL it returns opened in the browser (the tests' browser reads it).
 */
public class SendToUrlTest {
    private static HttpServer server;
    private static String base;
    private static GraphID graph;
    private static Set<EntityID> selection;
    private static String reply;
    private static final List<String> posted = new ArrayList<>();
    private static final List<String> opened = new ArrayList<>();

    @BeforeClass
    public static void graphAndServer() throws Exception {
        // A temporary user directory is set only when the runner supplies none.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Port 0 lets the system pick a free port; the real port is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler for every path: a POST is recorded with its content type, and any other
        // request by its path as an opened URL.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                posted.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
            } else {
                opened.add(exchange.getRequestURI().toString());
            }
            // A null reply answers 500 with no body; otherwise the answer is 200 with the reply
            // text.
            byte[] answer = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, so an empty answer sends none.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        EntityRegistry registry = new DefaultEntityRegistry(new XMLFileSystem(SendToUrlTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot());
        graph = GraphID.create();
        EntityRegistry.associate(graph, registry);
        LinkRegistry.associate(graph, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graph, false).open();
        // The wrapper exists before the transactions below run against the graph.
        ElneroGraphManager.createWrapper(graph, new CollectionViewFactory().create(graph));
        ElneroEntity[] entities = new ElneroEntity[3];
        // Three entities; the domain will be left out of the selection.
        String[][] typesAndValues = {{"elnero.Person", "Ann Lee"}, {"elnero.PhoneNumber", "+1 555 0100"}, {"elnero.Domain", "left-out.example"}};
        for (int i = 0; i < 3; i++) {
            entities[i] = EntityFactory.forGraphID(graph).createInstance(typesAndValues[i][0], false, true);
            InheritanceHelper.setValue(registry, entities[i], typesAndValues[i][1]);
        }
        LinkFactory links = LinkFactory.forGraphID(graph);
        // Two manual links: person to phone, and phone to domain.
        GraphTransactorRegistry.getDefault().get(graph).doTransactions(new GraphTransactionBatch(new SimilarStrings("Add"), true,
                GraphTransactions.addEntitiesAndLinks(Arrays.asList(entities), Map.of(
                        links.createInstance(ElneroLinkSpec.getManualSpec(), true), new LinkEntityIDs(entities[0].getID(), entities[1].getID()),
                        links.createInstance(ElneroLinkSpec.getManualSpec(), true), new LinkEntityIDs(entities[1].getID(), entities[2].getID())),
                        Collections.emptyMap(), false, false)));
        // Only the person and the phone are selected, so only the first link lies wholly inside
        // the selection.
        selection = Set.of((EntityID) entities[0].getID(), (EntityID) entities[1].getID());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Sends the selection as the action does after its dialog, on the event thread; returns the messages shown. */
    private static List<NotifyDescriptor> send(String answer) throws Exception {
        // The handler reads reply on the server's thread, so it is set before the send; both lists
        // are cleared so each call sees only its own requests.
        reply = answer;
        posted.clear();
        opened.clear();
        List<NotifyDescriptor> shown = new ArrayList<>();
        // Records every message and answers OK; createDialog throws, so a dialog opened here fails
        // the test.
        DialogDisplayer displayer = new DialogDisplayer() {
            @Override
            public Object notify(NotifyDescriptor descriptor) {
                shown.add(descriptor);
                return NotifyDescriptor.OK_OPTION;
            }

            @Override
            public Dialog createDialog(DialogDescriptor descriptor) {
                throw new UnsupportedOperationException();
            }
        };
        SwingUtilities.invokeAndWait(() -> SendToUrlAction.sendToUrl(graph, selection, base + "/receive", displayer, "Send to URL"));
        // the post runs on its own thread, not on the event thread
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The post thread is found by the name passed as the last argument and joined, so the
            // lists and messages are complete before they are read.
            if ("Send to URL".equals(thread.getName())) {
                thread.join();
            }
        }
        return shown;
    }

    @Test
    public void selectionIsPostedAndTheReturnedUrlOpened() throws Exception {
        // The reply is a URL on the same server, so the browser's request lands in opened, and no
        // message is shown.
        assertTrue(send(base + "/graphs/7").isEmpty());
        assertEquals(1, posted.size());
        String request = posted.get(0);
        // The content type comes first, then a newline, then the body.
        assertTrue(request, request.startsWith("text/xml\n"));
        assertTrue(request, request.contains("Ann Lee") && request.contains("+1 555 0100"));
        // only the link between the two selected entities goes along
        assertFalse(request, request.contains("left-out.example"));
        // Split with limit -1 keeps trailing parts, so the number of parts minus one is the number
        // of "<link " occurrences.
        assertEquals(1, request.split("<link ", -1).length - 1);
        // Only the request path is recorded, so the opened URL appears as /graphs/7.
        assertEquals(List.of("/graphs/7"), opened);
    }

    @Test
    public void replyThatIsNoUrlIsAWarningAndAFailedPostAnError() throws Exception {
        List<NotifyDescriptor> shown = send("thanks");
        assertEquals(1, shown.size());
        assertEquals(NotifyDescriptor.WARNING_MESSAGE, shown.get(0).getMessageType());
        assertEquals("Returned URL is not valid: thanks", shown.get(0).getMessage());
        assertTrue(opened.isEmpty());

        // With no reply the server answers 500, and the action shows an error that starts with
        // "Error: ".
        shown = send(null);
        assertEquals(1, shown.size());
        assertEquals(NotifyDescriptor.ERROR_MESSAGE, shown.get(0).getMessageType());
        assertTrue(String.valueOf(shown.get(0).getMessage()), String.valueOf(shown.get(0).getMessage()).startsWith("Error: "));
    }

    /** The URLs typed in the dialog: newest added last, no blanks or repeats, cleared all at once. */
    @Test
    public void usedUrlsAreKeptOnceInOrder() {
        SendToUrlSettings settings = SendToUrlSettings.getDefault();
        // Cleared first, since the default settings are shared with other tests.
        settings.clearUrls();
        settings.addUrl("http://127.0.0.1/a");
        // Blanks are dropped.
        settings.addUrl("");
        settings.addUrl("http://127.0.0.1/b");
        // A repeat keeps its first position and is not added again.
        settings.addUrl("http://127.0.0.1/a");
        assertEquals(List.of("http://127.0.0.1/a", "http://127.0.0.1/b"), Arrays.asList(settings.getUrls()));
        settings.clearUrls();
        assertEquals(0, settings.getUrls().length);
    }

    /** A server slow to answer does not hold the event thread: the action returns before the answer. */
    @Test
    public void slowServerDoesNotHoldTheEventThread() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // This handler holds its answer for up to 3 s, until the test releases it.
        server.createContext("/slow", exchange -> {
            try {
                release.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
            }
            answered.set(true);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        DialogDisplayer quiet = new DialogDisplayer() {
            @Override
            public Object notify(NotifyDescriptor descriptor) {
                return NotifyDescriptor.OK_OPTION;
            }

            @Override
            public Dialog createDialog(DialogDescriptor descriptor) {
                throw new UnsupportedOperationException();
            }
        };
        SwingUtilities.invokeAndWait(() -> SendToUrlAction.sendToUrl(graph, selection, base + "/slow", quiet, "Send to URL"));
        // Read right after invokeAndWait returns; true would mean the event thread waited for the
        // answer.
        boolean heldTheEventThread = answered.get();
        // Releasing the handler lets it answer, so the post thread can end.
        release.countDown();
        assertFalse(heldTheEventThread);
    }
}
