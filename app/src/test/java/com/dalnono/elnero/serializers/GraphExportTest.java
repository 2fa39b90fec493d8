package com.dalnono.elnero.serializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.mtgx.GraphFileTest;
import com.dalnono.elnero.serializers.graphjson.GraphJSONWriter;
import com.dalnono.elnero.ui.graph.clipboard.GraphJSON;
import com.dalnono.elnero.ui.graph.clipboard.GraphJSONConverter;
import com.dalnono.elnero.ui.graph.clipboard.GraphMLConverter;
import com.dalnono.elnero.ui.graph.imex.GephiWriter;
import com.dalnono.elnero.ui.graph.imex.YEdWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * A graph exported as Elnero GraphML and as graph JSON is read back whole by the
 * program's own readers (those the paste uses); the yEd and Gephi flavours, which the program
 * only writes, are GraphML with a node a entity and an edge a link.
 */
public class GraphExportTest {
    private static GraphID graphID;

    @BeforeClass
    public static void graph() throws Exception {
        // The graph tests' user directory is set up before any graph is made.
        GraphFileTest.userDir();
        // the type colours of the yEd and Gephi flavours come from the look and feel's palette
        new com.dalnono.elnero.util.ui.laf.Installer().restored();
        // The graph holds a person and a phone number joined by a link labelled "calls", as the
        // expected contents below show.
        graphID = GraphFileTest.newGraph("Ann Lee", "+27 21 555 0100");
    }

    @Test
    public void exportsReadBack() throws Exception {
        // GraphML round trip: the graph is written out and read back into a second graph, then
        // compared by entity values and link labels.
        assertEquals("[+27 21 555 0100, Ann Lee, calls]", contents(GraphMLConverter.convert(null, GraphMLConverter.convert(graphID))));

        String json = GraphJSONWriter.getDefault().toString(graphID);
        // isGraphJson must accept what GraphJSONWriter produces, or the JSON reader below would
        // never be chosen for it.
        assertTrue(GraphJSONConverter.isGraphJson(json));
        assertEquals("[+27 21 555 0100, Ann Lee, calls]", contents(GraphJSONConverter.convert(null, new GraphJSON(json))));
        // a selection without links
        Set<EntityID> person = Set.of(GraphStoreHelper.getElneroEntities(graphID).stream()
                .filter(e -> e.getTypeName().equals("elnero.Person")).findFirst().get().getID());
        // With only the person selected, the read-back graph holds just its value and no link
        // label.
        assertEquals("[Ann Lee]", contents(GraphJSONConverter.convert(null, GraphJSONConverter.convert(graphID, person, false))));

        ByteArrayOutputStream yEd = new ByteArrayOutputStream();
        new YEdWriter().write(graphID, yEd, false);
        Document doc = parse(yEd);
        // Two entities give two node elements and one link gives one edge; "*" matches them
        // whatever namespace the flavour writes.
        assertEquals(2, doc.getElementsByTagNameNS("*", "node").getLength());
        assertEquals(1, doc.getElementsByTagNameNS("*", "edge").getLength());
        // ">Ann Lee<" checks that the value is written as element text, not only inside an
        // attribute.
        assertTrue(yEd.toString("UTF-8").contains(">Ann Lee<"));

        ByteArrayOutputStream gephi = new ByteArrayOutputStream();
        new GephiWriter().write(graphID, gephi, false);
        doc = parse(gephi);
        assertEquals(2, doc.getElementsByTagNameNS("*", "node").getLength());
        assertEquals(1, doc.getElementsByTagNameNS("*", "edge").getLength());
        assertTrue(gephi.toString("UTF-8").contains(">Ann Lee<"));
    }

    /** Entity values and link labels of a graph read back, sorted. */
    private static String contents(GraphID read) {
        List<String> values = new ArrayList<>();
        for (ElneroEntity e : GraphStoreHelper.getElneroEntities(read)) {
            // String.valueOf turns a missing value into "null" rather than failing.
            values.add(String.valueOf(e.getValue(e.getValueProperty())));
        }
        for (ElneroLink l : GraphStoreHelper.getElneroLinks(read)) {
            values.add(String.valueOf(l.getValue(l.getProperties().get("elnero.link.manual.type"))));
        }
        // Sorted in natural order so the result does not depend on the order the store returns
        // parts; "+" sorts before letters.
        values.sort(null);
        return values.toString();
    }

    private static Document parse(ByteArrayOutputStream xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS with "*" to match namespaced
        // GraphML elements.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.toByteArray()));
    }
}
