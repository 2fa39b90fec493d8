package com.dalnono.elnero.transform.protocol;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.protocol.api.proxy.HttpProxy;
import com.dalnono.elnero.transform.repository.ListMapTransformSettings;
import com.dalnono.elnero.transform.runner.api.TransformCallback;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformsRunContext;
import com.dalnono.elnero.typing.DataSource;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.openide.filesystems.XMLFileSystem;

import stubs.server.TransformServer;

/**
 * What the protocol tests share: the free product chosen, HTTP servers allowed (the -s option), the
 * transform server stand-in on a free port, and a graph with one phrase to run transforms on.
 */
public class ProtocolTestSupport {
    /**
     * Static and shared by the protocol test classes; setUp does the work only once per
     * setUp/tearDown pair.
     */
    public static TransformServer server;
    public static GraphID graph;
    public static EntityRegistry registry;

    public static synchronized void setUp() throws Exception {
        // A non-null server means another class already set everything up in this JVM.
        if (server != null) {
            return;
        }
        // Set only when unset, so a user folder already given to the JVM is kept.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        LicenseManager.getInstance().setUnlicensed(true);
        HttpProxy.ALLOW_HTTP = true;
        server = new TransformServer(0);
        server.start();
        // Entity types such as elnero.Phrase are read from the layer on the test classpath.
        registry = new DefaultEntityRegistry(new XMLFileSystem(ProtocolTestSupport.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot());
        graph = GraphID.create();
        // The graph is tied to its registries and its store is opened before phrase() creates
        // entities in it.
        EntityRegistry.associate(graph, registry);
        LinkRegistry.associate(graph, LinkRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graph, false).open();
    }

    /** Back to no product chosen, HTTP servers refused, the server stopped. */
    public static synchronized void tearDown() {
        LicenseManager.getInstance().setUnlicensed(false);
        HttpProxy.ALLOW_HTTP = false;
        server.stop();
        // Cleared so the next setUp starts a new server.
        server = null;
    }

    public static String url(String path) {
        return "http://localhost:" + server.getPort() + path;
    }

    public static ElneroEntity phrase(String text) throws Exception {
        ElneroEntity phrase = EntityFactory.forGraphID(graph).createInstance("elnero.Phrase", false, true);
        InheritanceHelper.setValue(registry, phrase, text);
        return phrase;
    }

    public static String value(ElneroEntity entity) {
        // String.valueOf turns a missing value into "null" instead of throwing.
        return String.valueOf(InheritanceHelper.getValue(registry, entity));
    }

    /** The run context of a transform on the given input, its results collected in the list. */
    public static TransformRunContext context(TransformDescriptor transform, TransformServerInfo server, DataSource inputs,
            ElneroEntity input, List<TransformResult> results) {
        TransformsRunContext runs = new TransformsRunContext(graph, registry, EntityFactory.forGraphID(graph), LinkFactory.forGraphID(graph), false, null, null);
        TransformRunContext ctx = new TransformRunContext(runs, new TransformDefinition(transform, new ListMapTransformSettings()), server, inputs,
                Collections.singletonMap(input.getID(), input), Collections.emptyMap());
        ctx.setCallback(new TransformCallback() {
            @Override
            public void resultReceived(TransformResult result) {
                results.add(result);
            }

            @Override
            public boolean getIsCancelled() {
                // Never cancelled, so every run goes on to completion.
                return false;
            }
        });
        return ctx;
    }

    public static List<TransformResult> results() {
        // A copy-on-write list can take results from the run while the test reads or iterates it.
        return new CopyOnWriteArrayList<>();
    }
}
