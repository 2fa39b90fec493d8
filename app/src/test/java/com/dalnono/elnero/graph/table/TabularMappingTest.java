package com.dalnono.elnero.graph.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.graph.table.io.EntityDetector;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.graph.table.io.links.ConnectivityOptions;
import com.dalnono.elnero.graph.table.io.links.LinkConnector;
import com.dalnono.elnero.graph.table.ui.DefaultMappingRegistry;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * The mapping rules the import wizard rests on: columns detected from a type row and a header row,
 * columns moved between entities, and the links each connectivity mode draws.
 */
public class TabularMappingTest {
    @BeforeClass
    public static void types() throws Exception {
        // Defines the entity types the type row names.
        TabularGraphImportTest.userDir();
    }

    @Test
    public void columnsToEntities() throws Exception {
        File file = File.createTempFile("typed", ".csv");
        // Row 0 names types with the third left empty, row 1 is the header, and data starts at row
        // 2.
        Files.writeString(file.toPath(), "elnero.Person,elnero.PhoneNumber,\nName,Phone,Note\nAnn Lee,+27 21 555 0100,met twice\n");
        DefaultTabularGraph mapping = new DefaultTabularGraph();
        EntityDetector.getInstance().detectEntities(mapping, file);
        assertEquals(HeaderTypeOptions.TYPE_THEN_HEAD, mapping.getHeaderTypeOption());
        // Past the type row and the header.
        assertEquals(2, mapping.getDataStartRowIndex());
        assertEquals("[Name, Phone, Note]", Arrays.toString(mapping.getColumnNames()));
        // a column the type row leaves open falls back to a phrase
        assertEquals("[elnero.Person {0=Full Name}, elnero.PhoneNumber {1=Phone Number}, elnero.Phrase {2=Text}]", mapping.getEntities().toString());

        // a column mapped again leaves its entity; an entity left without columns goes, and its links with it
        new LinkConnector().createLinks(mapping, ConnectivityOptions.SEQUENTIAL);
        // Column 1 moves to Phrase, which keeps column 2; PhoneNumber is left with no column.
        mapping.putEntity("elnero.Phrase", 1, 2);
        assertEquals("[elnero.Person {0=Full Name}, elnero.Phrase {1=Text, 2=null}]", mapping.getEntities().toString());
        // Both sequential links touched PhoneNumber, so none remain.
        assertEquals(0, mapping.getLinks().size());
    }

    @Test
    public void headerRowOfTypeNamesAndEmptyFile() throws Exception {
        File file = File.createTempFile("headed", ".csv");
        // Type display names in the first row still make only a header, not a type row.
        Files.writeString(file.toPath(), "Person,Phone Number\nAnn Lee,+27 21 555 0100\n");
        DefaultTabularGraph mapping = new DefaultTabularGraph();
        EntityDetector.getInstance().detectEntities(mapping, file);
        // the header names the columns and is not read as data
        assertEquals(HeaderTypeOptions.HEAD_ONLY, mapping.getHeaderTypeOption());
        assertEquals(1, mapping.getDataStartRowIndex());
        assertEquals("[Person, Phone Number]", Arrays.toString(mapping.getColumnNames()));

        // a file without rows gives an empty mapping
        Files.writeString(file.toPath(), "");
        mapping = new DefaultTabularGraph();
        EntityDetector.getInstance().detectEntities(mapping, file);
        // No columns, so no entities.
        assertEquals(0, mapping.getEntities().size());
        // Without entities even TREE draws no link.
        assertEquals("[]", links(mapping, ConnectivityOptions.TREE));
    }

    @Test
    public void connectivityModes() {
        DefaultTabularGraph mapping = new DefaultTabularGraph();
        // entities are linked in the order of their first column, not the order they were mapped
        mapping.putEntity("elnero.Domain", 3);
        mapping.putEntity("elnero.Person", 0);
        mapping.putEntity("elnero.Phrase", 2);
        mapping.putEntity("elnero.PhoneNumber", 1);
        // Neighbours in column order give 3 links for 4 entities; each call replaces the mapping's
        // links rather than adding to them.
        assertEquals("[Person-PhoneNumber, PhoneNumber-Phrase, Phrase-Domain]", links(mapping, ConnectivityOptions.SEQUENTIAL));
        // The first entity links to each of the others.
        assertEquals("[Person-PhoneNumber, Person-Phrase, Person-Domain]", links(mapping, ConnectivityOptions.TREE));
        // Every entity links to each later one: 4 × 3 / 2 = 6.
        assertEquals("[Person-PhoneNumber, Person-Phrase, Person-Domain, PhoneNumber-Phrase, PhoneNumber-Domain, Phrase-Domain]",
                links(mapping, ConnectivityOptions.SEQUENTIAL_TREE));
        links(mapping, ConnectivityOptions.FULLY_MESHED);
        // Every ordered pair, so both directions: 4 × 3 = 12.
        assertEquals(12, mapping.getLinks().size());
        // Manual draws nothing and clears the 12 links left by the previous mode.
        assertEquals("[]", links(mapping, ConnectivityOptions.MANUAL));
    }

    @Test
    public void savedMappingsLoadBesideABrokenMappingFile() throws Exception {
        // A memory file system keeps the saved mappings out of the real configuration.
        FileObject root = FileUtil.createMemoryFileSystem().getRoot();
        DefaultTabularGraph mapping = new DefaultTabularGraph();
        mapping.setName("People");
        mapping.setSavedDate(new Date());
        mapping.putEntity("elnero.Person", 0);
        new DefaultMappingRegistry(root).put(mapping);
        FileObject folder = root.getFileObject("Elnero/TabularMappings");
        // At this point the folder's only file is the mapping just saved.
        byte[] saved = folder.getChildren()[0].asBytes();
        // a mapping file cut short, as an interrupted save leaves it
        try (OutputStream out = folder.createData("broken", "tmapping").getOutputStream()) {
            // Half the bytes of a valid file.
            out.write(Arrays.copyOf(saved, saved.length / 2));
        }

        // A new registry reads the folder again; the cut file is skipped without failing the load
        // and is not counted.
        DefaultMappingRegistry registry = new DefaultMappingRegistry(root);
        assertTrue(registry.contains("People"));
        assertEquals(1, registry.getAll().size());
    }

    private static String links(DefaultTabularGraph mapping, ConnectivityOptions option) {
        new LinkConnector().createLinks(mapping, option);
        StringBuilder sb = new StringBuilder("[");
        for (TabularGraphLink link : mapping.getLinks()) {
            // substring(7) drops the "elnero." prefix, so every type name here must carry it.
            sb.append(sb.length() > 1 ? ", " : "").append(link.getSource().getEntitySpecName().substring(7))
                    .append('-').append(link.getTarget().getEntitySpecName().substring(7));
        }
        return sb.append(']').toString();
    }
}
