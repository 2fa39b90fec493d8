package com.dalnono.elnero.tx.inputs.global.ui;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputDescriptor;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputGroup;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputSource;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.util.FastURL;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The inputs that the hub items' transforms mark as global are gathered into one group per
 * set of items that share them; an install of many transforms gathers them once, at its end.
 */
public class GlobalInputProviderTest {

    @Test
    public void inputsAreGroupedByTheItemsThatShareThemAndGatheredOnceAfterAPause() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Two hub items. The "shared" server serves t.shared for both, and the "acme" server
        // serves t.acme for acme alone, so the inputs fall into two groups.
        HubSeedDescriptor acme = seed("acme");
        HubSeedDescriptor beta = seed("beta");
        server("shared", "t.shared", acme, beta);
        server("acme", "t.acme", acme);
        TransformRepository remote = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Remote");
        // Inputs whose names start with "global#", in either case, count as global without the
        // flag. "query" has neither and is left out, while "acme.token" counts only through its
        // flag.
        remote.put(transform("t.shared", property("Global#ApiKey", false), property("global#region", false), property("query", false)));
        remote.put(transform("t.acme", property("acme.token", true)));

        // The registries are shared settings, so they are emptied even when an assertion fails.
        try {
            gatherAndPause(remote);
        } finally {
            // leave the user's settings as other tests expect them
            remote.remove("t.shared");
            remote.remove("t.acme");
            for (String name : new String[]{"shared", "acme"}) {
                TransformServerRegistry.getDefault().remove(new FastURL("http://127.0.0.1:9/servers/" + name));
            }
            HubSeedRegistry.getDefault().removeSeeds(List.of(acme, beta), true);
        }
    }

    private static void gatherAndPause(TransformRepository remote) throws Exception {
        DefaultGlobalTransformInputProvider provider = new DefaultGlobalTransformInputProvider();
        // Keys are the sorted item names. "[acme, beta]" sorts before "[acme]" because ',' comes
        // before ']'.
        assertEquals("{[acme, beta]=[Global#ApiKey, global#region], [acme]=[acme.token]}", groups(provider));

        AtomicInteger changes = new AtomicInteger();
        provider.addChangeListener(e -> changes.incrementAndGet());
        // While paused, replacing transforms neither fires a change nor alters the groups.
        // Resuming fires one change for both puts and gathers the groups again.
        provider.pauseUpdates();
        // t.acme gains a prefixed input, which joins the acme-only group. t.shared below drops
        // "global#region" and "query".
        remote.put(transform("t.acme", property("acme.token", true), property("global#acme.secret", false)));
        remote.put(transform("t.shared", property("Global#ApiKey", false)));
        assertEquals(0, changes.get());
        assertEquals("{[acme, beta]=[Global#ApiKey, global#region], [acme]=[acme.token]}", groups(provider));
        provider.resumeUpdates();
        assertEquals(1, changes.get());
        assertEquals("{[acme, beta]=[Global#ApiKey], [acme]=[acme.token, global#acme.secret]}", groups(provider));
    }

    private static String groups(DefaultGlobalTransformInputProvider provider) {
        Map<String, TreeSet<String>> groups = new TreeMap<>();
        for (GlobalTransformInputGroup group : provider.getGlobalInputs().getGroups()) {
            // Item and input names go into sorted sets, so the compared text does not depend on
            // the order the provider returns them in.
            TreeSet<String> sources = new TreeSet<>();
            for (GlobalTransformInputSource source : group.getSources().getSources()) {
                sources.add(source.getDisplayName());
            }
            TreeSet<String> inputs = new TreeSet<>();
            for (GlobalTransformInputDescriptor input : group.getInputs()) {
                inputs.add(input.getInput().getName());
            }
            groups.put(sources.toString(), inputs);
        }
        return groups.toString();
    }

    private static HubSeedDescriptor seed(String name) {
        HubSeedDescriptor seed = new HubSeedDescriptor();
        seed.setName(name);
        seed.setDisplayName(name);
        seed.setUrl(new HubSeedUrl("http://127.0.0.1:9/seeds/" + name));
        seed.setCustom(true);
        HubSeedRegistry.getDefault().addSeed(seed);
        HubSeedSettings.getDefault().setInstalled(seed, true);
        return seed;
    }

    private static void server(String name, String transform, HubSeedDescriptor... seeds) throws Exception {
        TransformServerInfo server = new TransformServerInfo(new FastURL("http://127.0.0.1:9/servers/" + name), name);
        for (HubSeedDescriptor seed : seeds) {
            // A server is tied to hub items by their seed URLs.
            server.addSeedUrl(seed.getHubSeedUrl().getUrl());
        }
        server.getTransforms().add(transform);
        TransformServerRegistry.getDefault().put(server);
    }

    private static TransformDescriptor transform(String name, TransformPropertyDescriptor... properties) {
        DisplayDescriptorList list = new DisplayDescriptorList();
        for (TransformPropertyDescriptor property : properties) {
            list.add(property);
        }
        TransformDescriptor transform = new TransformDescriptor(name, null, list, ProtocolVersion.V2_0);
        transform.setDisplayName(name);
        return transform;
    }

    private static TransformPropertyDescriptor property(String name, boolean global) {
        TransformPropertyDescriptor property = new TransformPropertyDescriptor(String.class, name, name);
        property.setGlobal(global);
        return property;
    }
}
