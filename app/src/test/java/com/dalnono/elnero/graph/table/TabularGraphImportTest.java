package com.dalnono.elnero.graph.table;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphBuilder;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphConvertResult;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphImportOptions;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.graph.table.io.links.ConnectivityOptions;
import com.dalnono.elnero.graph.table.io.links.LinkConnector;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.mtgx.GraphFileTest;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * A CSV and an XLSX file become one graph through the mapping the wizard builds (columns
 * to entities, sequential connectivity, a column to the link label), read by the registered
 * importers; equal rows merge, and sampling and the entity limit cut the rows and entities.
 */
public class TabularGraphImportTest {
    /**
     * The last row repeats the first, so merging of equal rows shows in the counts.
     */
    private static final String[][] ROWS = {
        {"Name", "Phone", "Relation"},
        {"Ann Lee", "+27 21 555 0100", "calls"},
        {"Bob Ray", "+27 21 555 0199", "texts"},
        {"Ann Lee", "+27 21 555 0100", "calls"},
    };

    /**
     * Copies four entity type definitions from the test resources into the config tree so these
     * type names are defined when mappings use them; other test classes call this too.
     */
    @BeforeClass
    public static void userDir() throws Exception {
        GraphFileTest.userDir();
        for (String type : new String[]{"elnero.Person", "elnero.PhoneNumber", "elnero.Phrase", "elnero.Domain"}) {
            FileObject fo = FileUtil.createData(FileUtil.getConfigRoot(), "Elnero/Entities/Personal/" + type + ".entity");
            try (InputStream in = TabularGraphImportTest.class.getResourceAsStream("/com/dalnono/elnero/entity/registry/types/" + type + ".entity");
                    OutputStream out = fo.getOutputStream()) {
                in.transferTo(out);
            }
        }
    }

    /**
     * The import options are static and outlive a test, so each test starts from these values; the
     * tests that change them rely on this reset.
     */
    @Before
    public void options() {
        TabularGraphImportOptions.setSamplingEnabled(false);
        TabularGraphImportOptions.setEntityLimitEnabled(false);
        TabularGraphImportOptions.setBlankCellsIgnored(true);
        TabularGraphImportOptions.setMergeLinks(true);
    }

    @Test
    public void csvAndXlsxImportIntoOneGraph() throws Exception {
        GraphID graphID = build(csv(), xlsx());
        // The CSV's repeated row merges, and the XLSX repeat of its first data row merges with the
        // CSV entities, leaving six distinct values; the repeated "calls" link merges too.
        assertEquals("[+27 21 555 0100, +27 21 555 0142, +27 21 555 0199, Ann Lee, Bob Ray, Cara Diaz]", values(graphID));
        assertEquals("[calls, emails, texts]", labels(graphID));
    }

    @Test
    public void samplingAndEntityLimit() throws Exception {
        TabularGraphImportOptions.setSamplingEnabled(true);
        // With a rate of 2 only the pair of the first data row remains.
        TabularGraphImportOptions.setSamplingRate(2);
        assertEquals("[+27 21 555 0100, Ann Lee]", values(build(csv())));

        TabularGraphImportOptions.setSamplingEnabled(false);
        TabularGraphImportOptions.setEntityLimitEnabled(true);
        // The three rows would give four entities; the import stops at three and reports a warning
        // rather than failing.
        TabularGraphImportOptions.setEntityLimit(3);
        // The builder is called directly because build() drops the result and its errors.
        TabularGraphConvertResult result = new TabularGraphBuilder(graph(), mapping(), List.of(csv()), handle()).build();
        assertEquals(3, GraphStoreHelper.getElneroEntities(result.getGraphID()).size());
        assertEquals("[Warning: Entity limit of 3 reached]", result.getErrors().toString());
    }

    @Test
    public void mergedLinksStayOnePerEntityPair() throws Exception {
        // two pairs with the same link label, one of them on two rows
        File file = File.createTempFile("calls", ".csv");
        Files.write(file.toPath(), ("Name,Phone,Relation\r\nAnn Lee,+27 21 555 0100,calls\r\n"
                + "Bob Ray,+27 21 555 0199,calls\r\nAnn Lee,+27 21 555 0100,calls\r\n").getBytes(StandardCharsets.UTF_8));
        // With merging the repeated row adds no link, leaving one link per entity pair.
        assertEquals("[calls, calls]", labels(build(file)));
        TabularGraphImportOptions.setMergeLinks(false);
        // Without merging each row makes its own link.
        assertEquals("[calls, calls, calls]", labels(build(file)));
    }

    /** The mapping the wizard makes: a header row, Person and PhoneNumber, a link labelled from column 2. */
    static DefaultTabularGraph mapping() {
        DefaultTabularGraph mapping = new DefaultTabularGraph();
        // The first row is a header and is not read as data.
        mapping.setHeaderTypeOptions(HeaderTypeOptions.HEAD_ONLY);
        // Three columns although only two map to entities; column 2 feeds the link label.
        mapping.setColumnCount(3);
        mapping.setColumnNames(ROWS[0]);
        mapping.putEntityWithProperty("elnero.Person", new int[]{0}, new PropertyDescriptor[]{new PropertyDescriptor(String.class, "person.fullname")});
        mapping.putEntityWithProperty("elnero.PhoneNumber", new int[]{1}, new PropertyDescriptor[]{new PropertyDescriptor(String.class, "phonenumber")});
        // Sequential connectivity over two entities gives the single link taken below.
        new LinkConnector().createLinks(mapping, ConnectivityOptions.SEQUENTIAL);
        TabularGraphLink link = mapping.getLinks().get(0);
        // labels() reads the label back under this property name.
        link.put(2, new PropertyDescriptor(String.class, "elnero.link.manual.type"));
        return mapping;
    }

    /**
     * Returned already started; public because tests in other packages use it.
     */
    public static ProgressHandle handle() {
        ProgressHandle handle = ProgressHandle.createHandle("import");
        handle.start();
        return handle;
    }

    private static GraphID graph() throws Exception {
        // A fresh graph per build, so an import never adds to an earlier result.
        return GraphFactory.getDefault().createInvisibleInMemoryGraph();
    }

    private static GraphID build(File... files) throws Exception {
        GraphID graphID = graph();
        new TabularGraphBuilder(graphID, mapping(), List.of(files), handle()).build();
        return graphID;
    }

    static File csv() throws Exception {
        File file = File.createTempFile("people", ".csv");
        StringBuilder sb = new StringBuilder();
        for (String[] row : ROWS) {
            // CRLF line ends; no cell here needs quoting.
            sb.append(String.join(",", row)).append("\r\n");
        }
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static File xlsx() throws Exception {
        File file = File.createTempFile("people", ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("people");
            // The header and first data row repeat the CSV's, so they merge into the same
            // entities; the third row is new.
            String[][] rows = {ROWS[0], ROWS[1], {"Cara Diaz", "+27 21 555 0142", "emails"}};
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            workbook.write(out);
        }
        return file;
    }

    /** Entity values, sorted. */
    static String values(GraphID graphID) {
        List<String> values = new ArrayList<>();
        for (ElneroEntity e : GraphStoreHelper.getElneroEntities(graphID)) {
            // The first property's value; an entity without properties would throw
            // NoSuchElementException here.
            values.add(String.valueOf(e.getValue(e.getProperties().iterator().next())));
        }
        // Sorted so the comparison does not depend on store order.
        Collections.sort(values);
        return values.toString();
    }

    static String labels(GraphID graphID) {
        List<String> labels = new ArrayList<>();
        for (ElneroLink l : GraphStoreHelper.getElneroLinks(graphID)) {
            // String.valueOf turns a null value into "null" instead of failing.
            labels.add(String.valueOf(l.getValue(l.getProperties().get("elnero.link.manual.type"))));
        }
        Collections.sort(labels);
        return labels.toString();
    }
}
