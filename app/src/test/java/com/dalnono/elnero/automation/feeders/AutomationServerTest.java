package com.dalnono.elnero.automation.feeders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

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
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.XMLFileSystem;

/**
 * The automation port (--automationPort): graph text sent to the port is handed whole to
 * the request handlers, and the paste handler merges it into the top graph.
 */
public class AutomationServerTest {
    /**
     * Two phrase nodes joined by one edge. "the harbour" is the same text as the entity the second
     * test puts in the top graph first, so pasting has something to merge into. The first test
     * compares this text exactly, so the handler must get it as one whole message.
     */
    private static final String GRAPH = "<graphml><graph edgedefault=\"directed\">"
            + "<node id=\"n0\"><data><ElneroEntity type=\"elnero.Phrase\"><Properties><Property name=\"text\" type=\"string\"><Value>the harbour</Value></Property></Properties></ElneroEntity></data>"
            + "<data><EntityRenderer><Position x=\"0.0\" y=\"0.0\"/></EntityRenderer></data></node>"
            + "<node id=\"n1\"><data><ElneroEntity type=\"elnero.Phrase\"><Properties><Property name=\"text\" type=\"string\"><Value>the boat</Value></Property></Properties></ElneroEntity></data>"
            + "<data><EntityRenderer><Position x=\"100.0\" y=\"0.0\"/></EntityRenderer></data></node>"
            + "<edge id=\"e0\" source=\"n0\" target=\"n1\"/></graph></graphml>";

    private static EntityRegistry registry;

    /** Registered for the tests (test META-INF/services): keeps what the server hands on. */
    public static class Recorder extends AutomationRequestHandler {
        /**
         * Static because the server, not the test, creates the handler instance. A blocking queue
         * lets the test thread wait for what the server's thread adds.
         */
        static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

        @Override
        public void handleRequest(String message) {
            RECEIVED.add(message);
        }
    }

    @BeforeClass
    public static void userDir() throws Exception {
        // An existing user directory is kept. Otherwise a fresh temporary one gives the platform a
        // configuration folder of its own for this run.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // The main module's layer defines the entity types, such as elnero.Phrase, that the graph
        // text and the entities below use.
        registry = new DefaultEntityRegistry(new XMLFileSystem(AutomationServerTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot());
    }

    @Test
    public void graphTextSentToThePortReachesTheHandlers() throws Exception {
        int port;
        // Port 0 asks the system for a free port. It is closed again so the automation server can
        // bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AutomationServerManager.getDefault().startServer(port);
        // Closing the connection after the write ends the request, and the whole text must arrive
        // as one message.
        try (Socket client = new Socket("localhost", port); OutputStream out = client.getOutputStream()) {
            out.write(GRAPH.getBytes(StandardCharsets.UTF_8));
        }
        // A lost message fails the test after 20 seconds with a null instead of blocking forever.
        assertEquals(GRAPH, Recorder.RECEIVED.poll(20, TimeUnit.SECONDS));

        AutomationServerManager.getDefault().stopAllServers();
        // Once all servers are stopped, a connection to the port must be refused.
        try {
            new Socket("localhost", port).close();
            fail("the automation port is still open");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void pastedGraphTextIsMergedIntoTheTopGraph() throws Exception {
        GraphID top = GraphID.create();
        EntityRegistry.associate(top, registry);
        LinkRegistry.associate(top, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(top, false).open();
        GraphStoreView view = new CollectionViewFactory().create(top);
        view.open();
        ElneroGraphManager.createWrapper(top, view);
        ElneroEntity harbour = EntityFactory.forGraphID(top).createInstance("elnero.Phrase", false, true);
        InheritanceHelper.setValue(registry, harbour, "the harbour");
        GraphStoreWriter.addEntities(top, Collections.singleton(harbour));

        // what the handler does with a request once it has the top graph (a graph window is needed
        // to find that graph, so its steps are called directly)
        PasteRequestHandler handler = new PasteRequestHandler();
        // The steps are private, so names and parameter types here must match the handler's
        // methods exactly.
        Method read = PasteRequestHandler.class.getDeclaredMethod("getPasteGraphID", GraphID.class, String.class);
        Method paste = PasteRequestHandler.class.getDeclaredMethod("pasteGraph", GraphID.class, GraphID.class);
        read.setAccessible(true);
        paste.setAccessible(true);
        Exception[] failure = new Exception[1];
        // The paste runs on the event thread. Its exception is kept and rethrown here, because the
        // lambda cannot throw a checked one and the test would otherwise pass silently.
        SwingUtilities.invokeAndWait(() -> {
            try {
                paste.invoke(handler, top, read.invoke(handler, top, GRAPH));
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }

        // Sorted, so the comparison does not depend on the order the store returns entities in.
        Set<String> values = new TreeSet<>();
        for (ElneroEntity entity : GraphStoreHelper.getElneroEntities(top)) {
            values.add((String) InheritanceHelper.getValue(registry, entity));
        }
        // the pasted harbour is merged into the one the graph had; the boat and the link are added
        assertEquals(new TreeSet<>(java.util.Arrays.asList("the boat", "the harbour")), values);
        // The one link is the pasted edge from the harbour to the boat.
        assertEquals(1, GraphStoreHelper.getElneroLinks(top).size());
    }
}
