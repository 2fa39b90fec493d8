package com.dalnono.elnero.transform.finder.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.seeds.api.serialize.HubSeedReader;
import com.dalnono.elnero.seeds.api.test.TestHubXml;
import com.dalnono.elnero.seeds.ui.imex.HubSeedExporter;
import com.dalnono.elnero.seeds.ui.imex.HubSeedImporter;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.protocol.api.proxy.HttpProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import net.lingala.zip4j.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;

import stubs.server.TransformServer;

/**
 * Hub items in configuration archives: an installed hub item goes into the archive with its
 * transform seed, server and transforms, and an import where the hub lists it but it is not
 * installed (a fresh user folder) installs it again. The hub item is installed past the free
 * offline mode's refusal, as in TransformHubJobTest.
 */
public class HubItemArchiveTest {
    private static TransformServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Set only when unset, so a user folder already given to the JVM is kept; otherwise
        // settings the run writes go to a new temporary folder.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // Unlicensed mode with plain http allowed lets the client reach the local server over an
        // http URL.
        LicenseManager.getInstance().setUnlicensed(true);
        HttpProxy.ALLOW_HTTP = true;
        // Port 0 lets the system pick a free port, so every URL below is built from getPort().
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
    public void installedHubItemIsExportedAndImportedInstalled() throws Exception {
        TestHubXml.setUrlString("http://localhost:" + server.getPort() + "/hub?items=harbour");
        HubSeedRegistry registry = HubSeedRegistry.getDefault();
        new HubSeedReader().read(TestHubXml.loadXml()).getSeeds().forEach(registry::addSeed);
        HubSeedDescriptor harbour = registry.getHubSeed("http://localhost:" + server.getPort() + "/seed/harbour");
        HubSeedSettings.getDefault().setInstalled(harbour, true);
        WizardDescriptor wizard = DiscoveryWizard.install(harbour, registry.getTransformSeeds(harbour));
        ProgressHandle progress = ProgressHandle.createHandle("hub items");
        progress.start();
        new UpdateTransformsFetchController().doProcessing(wizard, progress);
        // Set between fetch and install, so the install step accepts each fetched transform's
        // disclaimer without asking.
        wizard.putProperty("autoAcceptDisclaimers", true);
        new UpdateTransformsInstallController().doProcessing(wizard, progress);

        // the export wizard asks every registered exporter for its items
        ConfigExporter exporter = Lookup.getDefault().lookupAll(ConfigExporter.class).stream()
                .filter(HubSeedExporter.class::isInstance).findFirst().get();
        File file = Files.createTempFile("hub", ".mtz").toFile();
        ElneroArchiveWriter writer = new ElneroArchiveWriter(MtzVersion.getMTZ(), new FileOutputStream(file));
        // One item, since the hub URL lists only harbour and only harbour is marked installed.
        assertEquals(1, exporter.saveConfig(writer, exporter.getCurrentConfig()));
        // Closed before the file is opened as a zip at 103, so the archive is complete when read.
        writer.close();

        // a fresh user folder: the hub lists the item, nothing of it is installed
        TransformServerInfo tas = registry.getServers(harbour).iterator().next();
        // The hub seed stays registered while its transforms, server and installed flag go, which
        // is what a fresh user folder looks like when the hub still lists the item.
        TransformRepository remote = TransformRepositoryRegistry.getDefault().getRepository("Remote");
        tas.getTransforms().forEach(remote::remove);
        TransformServerRegistry.getDefault().remove(tas.getUrl());
        HubSeedSettings.getDefault().setInstalled(harbour, false);
        assertTrue(registry.getServers(harbour).isEmpty());

        ConfigImporter importer = Lookup.getDefault().lookupAll(ConfigImporter.class).stream()
                .filter(HubSeedImporter.class::isInstance).findFirst().get();
        try (ZipFile zip = new ZipFile(file)) {
            Config config = importer.loadConfig(new ElneroArchiveReader(zip));
            // One applied item: harbour, the only one in the archive.
            assertEquals(1, importer.applyConfig(config));
        }
        assertTrue(HubSeedSettings.getDefault().isInstalled(harbour));
        // The server comes back under the same URL it had before the export.
        assertEquals(tas.getUrl(), registry.getServers(harbour).iterator().next().getUrl());
        assertNotNull(remote.get("dalnono.v2.harbour.ToUpper"));
        // The same two transforms the install produced.
        assertEquals(2, registry.getTransforms(harbour).size());
    }
}
