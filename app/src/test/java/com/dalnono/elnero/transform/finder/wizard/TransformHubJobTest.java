package com.dalnono.elnero.transform.finder.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.seeds.api.serialize.HubSeedReader;
import com.dalnono.elnero.seeds.api.test.TestHubXml;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.finder.SeedDiscoveryManager;
import com.dalnono.elnero.transform.protocol.api.proxy.HttpProxy;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;

import stubs.server.TransformServer;

/**
 * Hub items listed by the transform hub stand-in (the --hub test XML) are installed through
 * the discovery wizard's fetch and install steps, updated and uninstalled by the seed discovery
 * manager. The free offline mode refuses hub installs (HubSeedHoverPanel), so the test runs the
 * steps past that check.
 */
public class TransformHubJobTest {
    private static TransformServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Set only when unset, so a user folder already given to the JVM is kept.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Unlicensed mode with plain http allowed lets the client reach the local server over an
        // http URL.
        LicenseManager.getInstance().setUnlicensed(true);
        HttpProxy.ALLOW_HTTP = true;
        server = new TransformServer(0);
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
        // Static state is put back so later classes in the same JVM start from the defaults.
        TestHubXml.setUrlString(null);
        HttpProxy.ALLOW_HTTP = false;
        LicenseManager.getInstance().setUnlicensed(false);
    }

    @Test
    public void hubItemsAreDiscoveredInstalledUpdatedAndUninstalled() throws Exception {
        // items=alpha,beta makes the hub list two seeds, which 179 checks.
        TestHubXml.setUrlString("http://localhost:" + server.getPort() + "/hub?items=alpha,beta");
        HubSeeds hub = new HubSeedReader().read(TestHubXml.loadXml());
        assertEquals(2, hub.getSeeds().size());
        HubSeedRegistry registry = HubSeedRegistry.getDefault();
        hub.getSeeds().forEach(registry::addSeed);
        // Seeds are looked up by URL, and that URL holds the server's port.
        HubSeedDescriptor alpha = registry.getHubSeed("http://localhost:" + server.getPort() + "/seed/alpha");
        assertEquals("alpha", alpha.getName());

        HubSeedSettings.getDefault().setInstalled(alpha, true);
        WizardDescriptor wizard = DiscoveryWizard.install(alpha, registry.getTransformSeeds(alpha));
        ProgressHandle progress = ProgressHandle.createHandle("hub items");
        progress.start();
        new UpdateTransformsFetchController().doProcessing(wizard, progress);
        // Set between fetch and install; 196 depends on it.
        wizard.putProperty("autoAcceptDisclaimers", true);
        new UpdateTransformsInstallController().doProcessing(wizard, progress);

        TransformRepository remote = TransformRepositoryRegistry.getDefault().getRepository("Remote");
        TransformDefinition upper = remote.get("dalnono.v2.alpha.ToUpper");
        assertNotNull(upper);
        assertTrue(upper.isDisclaimerAccepted());
        Set<TransformServerInfo> servers = registry.getServers(alpha);
        assertEquals(1, servers.size());
        // The seed's server answers on /tas/alpha, the same path V2ProtocolTest runs against.
        assertTrue(servers.iterator().next().getUrl().toString().endsWith("/tas/alpha"));
        assertEquals(2, registry.getTransforms(alpha).size());

        SeedDiscoveryManager manager = SeedDiscoveryManager.getDefault();
        // Updating an installed seed must leave the count at 2: nothing lost and nothing added
        // twice.
        manager.updateInstalledSeed(alpha);
        assertNotNull(manager.getLastUpdateDate());
        assertEquals(2, registry.getTransforms(alpha).size());

        // uninstalling shows the wait cursor on the main window, which a headless run has not
        if (!GraphicsEnvironment.isHeadless()) {
            manager.uninstall(alpha);
            HubSeedSettings.getDefault().setInstalled(alpha, false);
            assertTrue(registry.getServers(alpha).isEmpty());
            // This holds only if alpha's server was the only one registered.
            assertTrue(TransformServerRegistry.getDefault().getAll().isEmpty());
        }
    }
}
