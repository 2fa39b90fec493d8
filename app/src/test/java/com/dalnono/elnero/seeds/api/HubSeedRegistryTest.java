package com.dalnono.elnero.seeds.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.dalnono.elnero.seeds.api.registry.DefaultHubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.repository.FSTransformSeedRepository;
import com.dalnono.elnero.util.FastURL;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * The hub seed registry (the licence wizard's and hub's list of hub items) when the hub cannot be
 * reached: custom items are kept in Elnero/Seeds and come back on the next start, duplicates are
 * refused, hub items not installed are dropped, and an item's transform seed starts disabled.
 */
public class HubSeedRegistryTest {

    @Test
    public void offlineRegistryKeepsCustomItemsAndRefusesDuplicates() throws Exception {
        assertNotNull(HubSeedRegistry.getDefault());
        FileObject root = FileUtil.createMemoryFileSystem().getRoot();
        DefaultHubSeedRegistry registry = new DefaultHubSeedRegistry(root);
        assertEquals(0, registry.getSeeds(false).getSeeds().size());
        assertFalse(registry.isOnline());

        HubSeedDescriptor custom = seed("custom.item", "http://localhost:8081/seed", true);
        registry.addSeed(custom);
        registry.addSeed(seed("hub.item", "http://localhost:8081/hubseed", false));
        try {
            registry.addSeed(seed("other.name", "http://localhost:8081/seed", true));
            fail("a second item for the same seed URL was accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(2, root.getFileObject("Elnero/Seeds").getChildren().length);

        // next start, still offline: the custom item is back, the hub item (not installed) is not
        DefaultHubSeedRegistry again = new DefaultHubSeedRegistry(root);
        assertEquals(1, again.getSeeds(false).getSeeds().size());
        HubSeedDescriptor back = again.getHubSeed("http://localhost:8081/seed");
        assertEquals("custom.item", back.getName());

        TransformSeed ts = again.getTransformSeed(back);
        assertFalse(ts.isEnabled());
        assertSame(ts, again.getTransformSeed(back));
        FastURL url = new FastURL("http://localhost:8081/seed");
        assertNotNull(new FSTransformSeedRepository(root).get(url));

        again.removeSeed(back, true);
        assertNull(new FSTransformSeedRepository(root).get(url));
        assertEquals(0, new DefaultHubSeedRegistry(root).getSeeds(false).getSeeds().size());
    }

    @Test
    public void offlineRegistryKeepsInstalledHubItems() throws Exception {
        FileObject root = FileUtil.createMemoryFileSystem().getRoot();
        HubSeedDescriptor installed = seed("installed.item", "http://localhost:8081/installedseed", false);
        new DefaultHubSeedRegistry(root).addSeed(installed);
        HubSeedSettings.getDefault().setInstalled(installed, true);
        try {
            // next start, still offline: the installed hub item is still listed and its file kept
            assertNotNull(new DefaultHubSeedRegistry(root).getHubSeed("http://localhost:8081/installedseed"));
            assertEquals(1, root.getFileObject("Elnero/Seeds").getChildren().length);
        } finally {
            HubSeedSettings.getDefault().setInstalled(installed, false);
        }
    }

    private static HubSeedDescriptor seed(String name, String url, boolean custom) {
        HubSeedDescriptor d = new HubSeedDescriptor();
        d.setName(name);
        d.setDisplayName(name);
        d.setUrl(new HubSeedUrl(url));
        d.setCustom(custom);
        return d;
    }
}
