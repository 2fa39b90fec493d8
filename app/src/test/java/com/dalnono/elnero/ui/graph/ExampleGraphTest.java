package com.dalnono.elnero.ui.graph;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.mtgx.imex.MtgxSerializer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** The example graph that "Open an example graph" copies opens through the graph file loader. */
public class ExampleGraphTest {

    @Test
    public void theExampleGraphOpensWithItsEntitiesAndLinks() throws Exception {
        GraphEditingTest.userDir();
        // The loader takes a File, so the resource is copied out first.
        File file = Files.createTempFile("example", ".mtgx").toFile();
        try (InputStream in = getClass().getResourceAsStream("/com/dalnono/elnero/ui/graph/data/ExampleDalnonoVelnoren.mtgx")) {
            // REPLACE_EXISTING is needed because createTempFile has already made the empty file.
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        GraphID graphID = GraphID.create();
        // The file type is taken from the file itself, here the .mtgx copy.
        new MtgxSerializer().loadGraph(graphID, file, null, GraphFileType.forFile(file));

        Set<String> types = new TreeSet<>();
        for (ElneroEntity entity : GraphStoreHelper.getElneroEntities(graphID)) {
            types.add(entity.getTypeName());
        }
        // A set of type names, so repeated types collapse to one each.
        assertEquals(Set.of("elnero.Domain", "elnero.Person", "elnero.PhoneNumber", "elnero.Phrase", "elnero.URL"), types);
        // Four links join the entities of the example.
        assertEquals(4, GraphStoreHelper.getLinkIDs(graphID).size());
    }
}
