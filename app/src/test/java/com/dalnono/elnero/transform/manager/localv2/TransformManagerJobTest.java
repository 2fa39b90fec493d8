package com.dalnono.elnero.transform.manager.localv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.manager.imex.localtx.LocalTransformConfig;
import com.dalnono.elnero.transform.manager.imex.localtx.LocalTransformExporter;
import com.dalnono.elnero.transform.manager.imex.localtx.LocalTransformImporter;
import com.dalnono.elnero.transform.repository.FSTransformRepositoryRegistry;
import com.dalnono.elnero.transform.repository.FSTransformServerRegistry;
import com.dalnono.elnero.transform.repository.serializer.TransformDescriptorSerializer;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.util.FastURL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import net.lingala.zip4j.ZipFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;


/**
 * Transforms, sets and servers added, edited, listed and removed through the registered
 * repositories and registries (as the manager's windows do), and a local transform made by the
 * local transform wizard's factory, exported and imported back; a transform set found on a version
 * 3 server from its JSON list.
 */
public class TransformManagerJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void repositoryFolders() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // the layer gives the program Elnero/TransformRepositories/{Local,Remote} and the local server
        FileUtil.createFolder(FileUtil.getConfigRoot(), "Elnero/TransformRepositories/Remote");
        FileObject tas = FileUtil.createData(FileUtil.getConfigRoot(), "Elnero/Servers/elnero.LocalTAS.tas");
        try (InputStream in = TransformManagerJobTest.class.getResourceAsStream("/com/dalnono/elnero/transform/repository/elnero.LocalTAS.tas");
                OutputStream out = tas.getOutputStream()) {
            in.transferTo(out);
        }
    }

    @Test
    public void transformSetAndServerAddedEditedListedRemoved() throws Exception {
        FileObject config = FileUtil.getConfigRoot();
        TransformRepository local = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Local");
        TransformDescriptor d = new TransformDescriptor("test.PersonToPhrase", null, new DisplayDescriptorList(), ProtocolVersion.V2_0);
        d.setDisplayName("Person to phrase");
        d.setInputConstraint(new EntityConstraint("elnero.Person"));
        local.put(d);
        TransformDefinition def = TransformRepositoryRegistry.getDefault().findTransform("test.PersonToPhrase");
        assertEquals("Person to phrase", def.getDisplayName());
        def.setEnabled(false);
        local.updateSettings(def);
        TransformDefinition reread = new FSTransformRepositoryRegistry(config).getRepository("Local").get("test.PersonToPhrase");
        assertFalse(reread.isEnabled());
        assertEquals("elnero.Person", reread.getInputConstraint().getDisplay());

        TransformSetRepository sets = TransformSetRepository.getDefault();
        TransformSet set = new TransformSet("Test Set");
        set.addTransform("test.PersonToPhrase");
        sets.put(set);
        assertTrue(sets.contains("Test Set"));
        set.setDescription("edited");
        sets.put(set);
        assertEquals("edited", sets.get("Test Set").getDescription());
        assertTrue(sets.allSets().contains(set));
        sets.remove("Test Set");
        assertFalse(sets.contains("Test Set"));

        TransformServerRegistry servers = TransformServerRegistry.getDefault();
        FastURL url = new FastURL("http://localhost:8081/tas");
        TransformServerInfo server = new TransformServerInfo(url, "Local test server");
        server.getTransforms().add("test.PersonToPhrase");
        servers.put(server);
        // the local server lists it too: it is in the Local repository
        assertEquals(2, servers.findServers("test.PersonToPhrase", true).size());
        server.setDisplayName("Renamed server");
        servers.put(server);
        assertEquals("Renamed server", new FSTransformServerRegistry(config).get(url).getDisplayName());
        servers.remove(url);
        assertNull(servers.get(url));
        assertNull(new FSTransformServerRegistry(config).get(url));

        assertTrue(local.remove("test.PersonToPhrase"));
        assertNull(TransformRepositoryRegistry.getDefault().findTransform("test.PersonToPhrase"));
    }

    @Test
    public void transformWhoseInputOnlyBecameAnAuthInputIsStoredAgain() throws Exception {
        TransformRepository local = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Local");
        DisplayDescriptorList inputs = new DisplayDescriptorList();
        inputs.add(new TransformPropertyDescriptor(String.class, "api.key", "API key"));
        TransformDescriptor d = new TransformDescriptor("test.KeyedLookup", null, inputs, ProtocolVersion.V2_0);
        d.setDisplayName("Keyed lookup");
        local.put(d);
        DisplayDescriptorList changed = new DisplayDescriptorList();
        TransformPropertyDescriptor key = new TransformPropertyDescriptor(String.class, "api.key", "API key");
        key.setAuth(true);
        changed.add(key);
        TransformDescriptor edited = new TransformDescriptor("test.KeyedLookup", null, changed, ProtocolVersion.V2_0);
        edited.setDisplayName("Keyed lookup");
        local.put(edited);

        assertTrue(((TransformPropertyDescriptor) TransformRepositoryRegistry.getDefault().findTransform("test.KeyedLookup").getProperties().get("api.key")).isAuth());
        FileObject file = FileUtil.getConfigRoot().getFileObject("Elnero/TransformRepositories/Local/test.KeyedLookup.transform");
        try (InputStream in = file.getInputStream()) {
            assertTrue(((TransformPropertyDescriptor) new TransformDescriptorSerializer().read(in).getProperties().get("api.key")).isAuth());
        }
    }

    @Test
    public void localTransformDefinitionFromWizardSettings() throws Exception {
        TransformRepository local = TransformRepositoryRegistry.getDefault().getOrCreateRepository("Local");
        TransformSet set = new TransformSet("Local Set");
        WizardDescriptor wd = new WizardDescriptor(new WizardDescriptor.Panel[0]);
        wd.putProperty("TransformRepository", local);
        wd.putProperty("SelectedSet", set);
        wd.putProperty("ID", "test.LocalScript");
        wd.putProperty("DisplayName", "Local script");
        wd.putProperty("Description", "runs a script");
        wd.putProperty("Author", "me");
        wd.putProperty("InputEntity", new ElneroEntitySpec("elnero.Domain", new DisplayDescriptorList()));
        wd.putProperty("Command", " /bin/echo ");
        wd.putProperty("Parameters", "");
        wd.putProperty("WorkingDirectory", "/tmp");

        TransformDefinition def = new LocalTransformFactory().putTransform(wd);

        TransformDefinition stored = new FSTransformRepositoryRegistry(FileUtil.getConfigRoot()).getRepository("Local").get("test.LocalScript");
        assertNotNull(stored);
        assertEquals("Local script", stored.getDisplayName());
        assertEquals("elnero.Domain", stored.getInputConstraint().getDisplay());
        assertEquals("/bin/echo", stored.getValue(stored.getProperties().get("transform.local.command")));
        assertEquals("/tmp", def.getValue(def.getProperties().get("transform.local.working-directory")));
        assertTrue(TransformSetRepository.getDefault().get("Local Set").contains("test.LocalScript"));
    }

    @Test
    public void localTransformExportedAndImportedBackWhole() throws Exception {
        WizardDescriptor wd = new WizardDescriptor(new WizardDescriptor.Panel[0]);
        wd.putProperty("TransformRepository", TransformRepositoryRegistry.getDefault().getOrCreateRepository("Local"));
        wd.putProperty("ID", "test.Words");
        wd.putProperty("DisplayName", "Words");
        wd.putProperty("InputEntity", new ElneroEntitySpec("elnero.Phrase", new DisplayDescriptorList()));
        wd.putProperty("Command", "/bin/sh");
        wd.putProperty("Parameters", "words.sh");
        wd.putProperty("WorkingDirectory", "/tmp");
        new LocalTransformFactory().putTransform(wd);

        File file = new File(tmp.getRoot(), "local.mtz");
        LocalTransformExporter exporter = new LocalTransformExporter();
        LocalTransformConfig exported = (LocalTransformConfig) exporter.getCurrentConfig();
        ElneroArchiveWriter writer = new ElneroArchiveWriter(MtzVersion.getMTZ(), new FileOutputStream(file));
        assertEquals(exported.getAll().length, exporter.saveConfig(writer, exported));
        writer.close();
        assertTrue(TransformRepositoryRegistry.getDefault().getRepository("Local").remove("test.Words"));

        LocalTransformImporter importer = new LocalTransformImporter();
        LocalTransformConfig imported;
        try (ZipFile zip = new ZipFile(file)) {
            imported = (LocalTransformConfig) importer.loadConfig(new ElneroArchiveReader(zip));
        }
        // only what this installation lacks starts chosen
        assertEquals(1, importer.applyConfig(imported));
        TransformDefinition back = new FSTransformRepositoryRegistry(FileUtil.getConfigRoot()).getRepository("Local").get("test.Words");
        assertEquals("Words", back.getDisplayName());
        assertEquals("elnero.Phrase", back.getInputConstraint().getDisplay());
        assertEquals("/bin/sh", back.getValue(back.getProperties().get("transform.local.command")));
        assertEquals("words.sh", back.getValue(back.getProperties().get("transform.local.parameters")));
        assertEquals("/tmp", back.getValue(back.getProperties().get("transform.local.working-directory")));
        assertTrue(LocalTransformExporter.getLocalTransformServerInfo().getTransforms().contains("test.Words"));
    }
}
