package com.dalnono.elnero.entity.manager.imex;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.ElneroEntityEntry;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.entity.serializer.ElneroEntityEntryFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;

/**
 * Entity types exported and imported: the archive the export wizard writes (one entity
 * entry a type) is read back by the import wizard's reader with every type and property.
 */
public class EntityArchiveTest {

    private static ElneroEntitySpec spec(String id, String name) throws Exception {
        String xml = "<ElneroEntity id=\"" + id + "\" displayName=\"" + name + "\" category=\"Test\">"
                + "<Properties value=\"test.value\" displayValue=\"test.value\"><Fields>"
                + "<Field name=\"test.value\" type=\"string\" nullable=\"true\" hidden=\"false\" readonly=\"false\" displayName=\"Value\"/>"
                + "<Field name=\"test.count\" type=\"int\" nullable=\"true\" hidden=\"false\" readonly=\"false\" displayName=\"Count\"/>"
                + "</Fields></Properties></ElneroEntity>";
        return EntitySpecSerializer.getDefault().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void exportedEntityTypesAreImportedWhole() throws Exception {
        File archive = new File(Files.createTempDirectory("entities").toFile(), "types.mtz");
        // One entry is written for each type. The writer is closed before reading, since a zip
        // archive is complete only once it is closed.
        ElneroArchiveWriter writer = new ElneroArchiveWriter(MtzVersion.getMTZ(), new FileOutputStream(archive));
        writer.write(new ElneroEntityEntry(spec("test.PhoneBook", "Phone Book")));
        writer.write(new ElneroEntityEntry(spec("test.Ledger", "Ledger")));
        writer.close();

        try (ZipFile zip = new ZipFile(archive)) {
            List<ElneroEntitySpec> read = new ElneroArchiveReader(zip).readAll(new ElneroEntityEntryFactory(), null);
            assertEquals(2, read.size());
            // The types are not read back in any set order, so the test looks one up by its type
            // name.
            ElneroEntitySpec phoneBook = read.stream().filter(s -> s.getTypeName().equals("test.PhoneBook")).findFirst().get();
            assertEquals("Phone Book", phoneBook.getDisplayName());
            assertEquals(2, phoneBook.getProperties().size());
            assertEquals("test.value", phoneBook.getValueProperty().getName());
        }
    }
}
