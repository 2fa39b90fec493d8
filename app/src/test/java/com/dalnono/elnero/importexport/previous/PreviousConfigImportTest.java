package com.dalnono.elnero.importexport.previous;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.manager.imex.EntityImporter;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigFileSystem;
import com.dalnono.elnero.importexport.ConfigImporter;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Settings of an older version: beside the running version's user folder the newest older
 * one is found, and its entity types (stored encrypted, as that version kept its config) are
 * imported; directory names that are not older versions of the same distribution are passed over.
 */
public class PreviousConfigImportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes an entity type into a version folder's config the way that version stored it.
     */
    static void writeOldEntity(File versionDir, String typeName, String displayName) throws Exception {
        File config = new File(versionDir, "config");
        config.mkdirs();
        // Written through a ConfigFileSystem rooted at that folder, not with plain file writes, so
        // the content is stored in that file system's own format.
        ConfigFileSystem fs = new ConfigFileSystem();
        fs.setRootDirectory(config);
        FileObject fo = FileUtil.createData(fs.getRoot(), "Elnero/Entities/Finance/" + typeName + ".entity");
        // The category attribute matches the Finance folder above; the import test checks it as
        // the default category.
        String xml = "<ElneroEntity id=\"" + typeName + "\" displayName=\"" + displayName + "\" category=\"Finance\">"
                + "<Properties value=\"acme.account\" displayValue=\"acme.account\"><Fields>"
                + "<Field name=\"acme.account\" type=\"string\" nullable=\"true\" hidden=\"false\" readonly=\"false\" displayName=\"Account\"/>"
                + "</Fields></Properties></ElneroEntity>";
        try (OutputStream os = fo.getOutputStream()) {
            os.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String _userDir;

    @Before
    public void keepUserDir() {
        FileUtil.getConfigRoot(); // the config of this run stays where it is
        // Saved so that restoreUserDir puts the runner's value back, or clears the property if
        // there was none.
        _userDir = System.getProperty("netbeans.user");
    }

    @After
    public void restoreUserDir() {
        if (_userDir == null) {
            System.clearProperty("netbeans.user");
        } else {
            System.setProperty("netbeans.user", _userDir);
        }
    }

    /**
     * The running version's user folder; its parent holds the user folders of every version.
     */
    private File userDirs(String current) {
        // Only this folder's name matters; its siblings in the temporary root are the other
        // versions.
        File dir = new File(tmp.getRoot(), current);
        dir.mkdirs();
        // detectLatest searches beside the folder named by this property.
        System.setProperty("netbeans.user", dir.getAbsolutePath());
        return tmp.getRoot();
    }

    @Test
    public void olderVersionConfigIsFoundAndImported() throws Exception {
        File root = userDirs("v2.0.0");
        writeOldEntity(new File(root, "v1.2.0"), "acme.OldLedger", "Old Ledger");

        File latest = PreviousConfigDirs.detectLatest();
        assertEquals(new File(root, "v1.2.0").getAbsoluteFile(), latest);

        FileObject configRoot = PreviousConfigs.createConfigRoot(new File(latest, "config"));
        Map.Entry<Config, ConfigImporter> entry = PreviousConfigs.loadConfigs(
                new ConfigImporter[]{new EntityImporter()}, configRoot).firstEntry();
        // applyConfig reports how many entity types were applied: the single one written above.
        assertEquals(1, entry.getValue().applyConfig(entry.getKey()));
        assertEquals("Old Ledger", EntityRegistry.getDefault().get("acme.OldLedger").getDisplayName());
        assertEquals("Finance", EntityRegistry.getDefault().get("acme.OldLedger").getDefaultCategory());
    }

    @Test
    public void newestOlderVersionOfTheSameDistributionIsOffered() throws Exception {
        File root = userDirs("v2.0.0");
        // v1.10.0 must win over v1.2.0, so versions compare number by number, not as text. Names
        // with a suffix, v0.9.0 and dev are passed over or lose.
        for (String dir : new String[]{"v1.2.0", "v1.10.0", "v1.10.0BETA", "v0.9.0", "v3.0.0CE", "dev"}) {
            new File(root, dir + "/config/Elnero").mkdirs();
        }
        // the newest name, but without a config of this program
        new File(root, "v1.11.0/config").mkdirs();

        assertEquals(new File(root, "v1.10.0").getAbsoluteFile(), PreviousConfigDirs.detectLatest());
    }
}
