package com.dalnono.elnero.tx.inputs.global.ui.imex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.tx.inputs.global.registry.DefaultGlobalTransformInputsRepository;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;
import com.dalnono.elnero.typing.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * A global transform input (an API key) given once is stored in the user's settings, read
 * back on the next start, and carried to another installation in a configuration archive.
 */
public class GlobalInputsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The "global#" prefix marks the name as a global input. The display name is what the import
     * node shows.
     */
    private static final TransformPropertyDescriptor KEY = new TransformPropertyDescriptor(String.class, "global#acme.apikey", "Acme API Key");

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void inputIsStoredReadBackExportedAndImported() throws Exception {
        GlobalTransformInputsRepository repo = GlobalTransformInputsRepository.getDefault();
        List<String> changes = new ArrayList<>();
        repo.addPropertyChangeListener(e -> changes.add(e.getPropertyName() + "=" + e.getNewValue()));
        repo.getData().setValue(KEY, "k-123");
        // Setting the same value again fires nothing, so two calls give one change.
        repo.getData().setValue(KEY, "k-123");
        assertEquals(List.of("global#acme.apikey=k-123"), changes);

        // next start: read from the stored file
        assertEquals("k-123", new DefaultGlobalTransformInputsRepository(FileUtil.getConfigRoot()).get(KEY.getName()).getValue());

        File file = new File(tmp.getRoot(), "inputs.mtz");
        GlobalInputsExporter exporter = new GlobalInputsExporter();
        ElneroArchiveWriter writer = new ElneroArchiveWriter(MtzVersion.getMTZ(), new FileOutputStream(file));
        // Returns the number of inputs written to the archive.
        assertEquals(1, exporter.saveConfig(writer, exporter.getCurrentConfig()));
        writer.close();

        // A local value that differs from the archived one shows whether the import overwrites it.
        repo.getData().setValue(KEY, "changed");
        GlobalInputsConfigImporter importer = new GlobalInputsConfigImporter();
        GlobalInputsConfig config;
        try (ZipFile zip = new ZipFile(file)) {
            config = (GlobalInputsConfig) importer.loadConfig(new ElneroArchiveReader(zip));
        }
        // an input this installation has already starts unchosen, and is marked so
        SelectableGlobalInput imported = config.getSelectableGlobalInputs().get(0);
        assertFalse(imported.isSelected());
        assertEquals("<exist> Acme API Key", config.getConfigNode(true).getChildren().getNodes()[0].getDisplayName());
        // applyConfig returns the number of inputs applied. None are applied while the existing
        // input is unchosen, so the local value stays.
        assertEquals(0, importer.applyConfig(config));
        assertEquals("changed", repo.get(KEY.getName()).getValue());

        imported.setSelected(true);
        // Once the input is chosen, the archived value replaces the local one.
        assertEquals(1, importer.applyConfig(config));
        assertEquals("k-123", repo.getData().getValue(KEY));
    }

    /** A removed input keeps its file, holding no value. */
    @Test
    public void removedInputsKeepNoValue() throws Exception {
        // An in-memory filesystem keeps this repository apart from the user's settings.
        FileObject root = FileUtil.createMemoryFileSystem().getRoot();
        DefaultGlobalTransformInputsRepository repo = new DefaultGlobalTransformInputsRepository(root);
        TransformPropertyDescriptor other = new TransformPropertyDescriptor(String.class, "global#other.token", "Other Token");
        DataSource data = repo.getData();
        data.setValue(KEY, "k-1");
        data.setValue(other, "t-1");
        repo.remove(repo.get(KEY.getName()));
        // A second repository on the same root reads the files back as the next start would.
        DefaultGlobalTransformInputsRepository again = new DefaultGlobalTransformInputsRepository(root);
        assertNull(again.get(KEY.getName()).getValue());
        assertEquals("t-1", again.get(other.getName()).getValue());
        // Both inputs still have a file under Elnero/Inputs, two in all, though one file holds no
        // value.
        assertEquals(2, root.getFileObject("Elnero/Inputs").getChildren().length);
    }
}
