package com.dalnono.elnero.importexport.wizard.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.manager.imex.EntityExporter;
import com.dalnono.elnero.entity.manager.imex.EntityImporter;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigComparator;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.ui.PasswordUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.WizardDescriptor;

/**
 * Configuration archives: the export wizard's last step writes the chosen entity types
 * to a password-encrypted .mtz; the archive opens only with that password, and the import reads
 * every type back whole into the registry.
 */
public class ConfigArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptedArchiveIsWrittenAndImportedWhole() throws Exception {
        String xml = "<ElneroEntity id=\"acme.Invoice\" displayName=\"Invoice\" category=\"Billing\">"
                + "<Properties value=\"acme.number\" displayValue=\"acme.number\"><Fields>"
                + "<Field name=\"acme.number\" type=\"string\" nullable=\"true\" hidden=\"false\" readonly=\"false\" displayName=\"Number\"/>"
                + "<Field name=\"acme.total\" type=\"int\" nullable=\"true\" hidden=\"false\" readonly=\"false\" displayName=\"Total\"/>"
                + "</Fields></Properties></ElneroEntity>";
        EntityRegistry registry = EntityRegistry.getDefault();
        // Registered under Billing; after removal and import the same category must come back.
        registry.put(EntitySpecSerializer.getDefault().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), "Billing");

        // the properties ExportWizard and its earlier steps leave for the last step
        TreeMap<Config, ConfigExporter> configs = new TreeMap<>(new ConfigComparator());
        // The exporter's current config is taken now, while acme.Invoice is still registered.
        ConfigExporter exporter = new EntityExporter();
        configs.put(exporter.getCurrentConfig(), exporter);
        ExportProgressController lastStep = new ExportProgressController();
        WizardDescriptor wizard = new WizardDescriptor(new WizardDescriptor.Panel[]{lastStep});
        wizard.putProperty("configsMap", configs);
        wizard.putProperty("allConfigs", new AllConfigsNode(configs.keySet(), false));
        File file = new File(tmp.getRoot(), "config.mtz");
        wizard.putProperty("selectedFile", file);
        // The property names must match the ones the wizard uses, or the last step never sees the
        // password.
        wizard.putProperty("encrypt", true);
        wizard.putProperty("password", "s3cret");
        // For this step, reading the settings runs the export; the archive exists once this
        // returns.
        lastStep.readSettings((Object) wizard); // as the wizard calls it
        // Removed, so the lookup at the end can only succeed through the import.
        registry.remove("acme.Invoice");

        // Opening with the wrong password does not throw; only the password check tells it apart.
        try (ZipFile zip = new ZipFile(file, "wrong".toCharArray())) {
            assertTrue(zip.isEncrypted());
            assertFalse(PasswordUtil.isPasswordValid(zip));
        }
        try (ZipFile zip = new ZipFile(file, "s3cret".toCharArray())) {
            assertTrue(PasswordUtil.isPasswordValid(zip));
            EntityImporter importer = new EntityImporter();
            // One entity type is applied from the archive.
            assertEquals(1, importer.applyConfig(importer.loadConfig(new ElneroArchiveReader(zip))));
        }
        ElneroEntitySpec back = registry.get("acme.Invoice");
        assertEquals("Invoice", back.getDisplayName());
        assertEquals("Billing", back.getDefaultCategory());
        // Both fields, number and total, survive the round trip.
        assertEquals(2, back.getProperties().size());
    }
}
