package com.dalnono.elnero.entity.manager.imex;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.entity.serializer.ElneroEntityEntryFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.openide.WizardDescriptor;

/**
 * Export in the entity manager: Finish on the file page writes the chosen entity types to
 * the chosen file. The wizard validates a page before it stores the page's settings, so the file
 * is taken from the page when Finish is pressed.
 */
public class EntityExportWizardTest {

    @Test
    public void finishWritesTheChosenTypesToTheChosenFile() throws Exception {
        String xml = "<ElneroEntity id=\"test.Ship\" displayName=\"Ship\" category=\"Test\">"
                + "<Properties value=\"test.name\" displayValue=\"test.name\"><Fields>"
                + "<Field name=\"test.name\" type=\"string\" nullable=\"true\" hidden=\"false\" readonly=\"false\" displayName=\"Name\"/>"
                + "</Fields></Properties></ElneroEntity>";
        ElneroEntitySpec ship = EntitySpecSerializer.getDefault().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The archive starts out not existing, in a fresh folder. Only the export can create it.
        File archive = new File(Files.createTempDirectory("entities").toFile(), "ships.mtz");

        // The wizard has only the file page, and the chosen types are put into its settings as the
        // earlier pages would have put them.
        ExportFileController filePage = new ExportFileController();
        WizardDescriptor wizard = new WizardDescriptor(new WizardDescriptor.Panel[]{filePage});
        wizard.putProperty(Constants.SELECTED_ENTITIES, new Object[]{ship});
        // readSettings queues a validation on the event thread that builds the chooser if the page
        // has none yet, so the page is read and the file chosen there, as in the wizard; otherwise
        // that validation may build a second, empty chooser that replaces the one chosen in
        SwingUtilities.invokeAndWait(() -> {
            ((WizardDescriptor.Panel) filePage).readSettings(wizard);
            ((JFileChooser) filePage.getComponent()).setSelectedFile(archive);
        });
        // Finish comes after that queued validation
        SwingUtilities.invokeAndWait(() -> { });
        // Finish calls validate on the page. The archive is written here with no storeSettings, so
        // the file has to come from the page itself.
        filePage.validate();

        try (ZipFile zip = new ZipFile(archive)) {
            List<ElneroEntitySpec> read = new ElneroArchiveReader(zip).readAll(new ElneroEntityEntryFactory(), null);
            // One entry is written for each chosen type.
            assertEquals(1, read.size());
            assertEquals("Ship", read.get(0).getDisplayName());
        }
    }
}
