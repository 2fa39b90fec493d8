package com.dalnono.elnero.transform.protocol.v2api;

import static com.dalnono.elnero.transform.protocol.ProtocolTestSupport.*;
import static org.junit.Assert.*;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.protocol.ProtocolTestSupport;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunRestrictedException;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptorList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Local transforms: a script on this machine run by the program's local executor on a
 * phrase; its answer, one entity per word, is read and merged like a server's.
 */
public class LocalTransformTest {

    @AfterClass
    public static void tearDown() {
        ProtocolTestSupport.tearDown();
    }

    @Test
    public void scriptTurnsAPhraseIntoOneEntityPerWord() throws Exception {
        // Called per test and not in a @BeforeClass; setUp returns at once if it already ran.
        ProtocolTestSupport.setUp();
        File dir = Files.createTempDirectory("local-transform").toFile();
        // The script writes a version 2 answer with one entity per word of $1 (left unquoted so it
        // splits on spaces), then a message made of $0 and $PWD. That shows the parameters and
        // working directory reached the process.
        Files.write(new File(dir, "words.sh").toPath(), ("printf '<ElneroMessage><ElneroTransformResponseMessage><Entities>'\n"
                + "for w in $1; do printf '<Entity Type=\"elnero.Phrase\"><Value>%s</Value></Entity>' \"$w\"; done\n"
                + "printf '</Entities><UIMessages><UIMessage MessageType=\"Inform\">%s</UIMessage></UIMessages>' \"$0 in $PWD\"\n"
                + "printf '</ElneroTransformResponseMessage></ElneroMessage>'\n").getBytes(StandardCharsets.UTF_8));
        TransformDescriptor words = new TransformDescriptor("local.Words", null, new DisplayDescriptorList(), ProtocolVersion.V2_0);
        ElneroEntity phrase = phrase("one two three");
        List<TransformResult> results = results();
        TransformRunContext ctx = context(words, null, new DataSources.Map(), phrase, results);
        LocalTransformAdapterV2 adapter = new LocalTransformAdapterV2();
        // The free offline product may not run local transforms: the adapter refuses.
        try {
            adapter.run(ctx);
            fail();
        } catch (TransformRunRestrictedException expected) {
        }
        // The command is /bin/sh and the parameter is words.sh, so the script sees words.sh as $0.
        LocalTransformRunner runner = new LocalTransformRunner(graph, ctx.getTransform(), EntityFactory.forGraphID(graph), registry, "/bin/sh");
        runner.setParameters("words.sh");
        runner.setWorkingDir(dir);
        V2ProtocolTest.runPastTheGate(adapter, runner, ctx, results, phrase);

        // The first result that carries a graph holds the merged entities.
        TransformResult progress = results.stream().filter(r -> r.getGraphID() != null).findFirst().get();
        Set<String> values = new TreeSet<>();
        for (ElneroEntity entity : GraphStoreHelper.getElneroEntities(progress.getGraphID())) {
            values.add(value(entity));
        }
        // The input phrase plus its three words, in TreeSet order.
        assertEquals("[one, one two three, three, two]", values.toString());
        // One link from the input to each word.
        assertEquals(3, GraphStoreHelper.getLinkIDs(progress.getGraphID()).size());
        // The text the script prints from $0 and $PWD.
        String shown = "words.sh in " + dir.getCanonicalPath();
        assertTrue(results.toString(), results.stream().anyMatch(r -> r.getMessages() != null && r.getMessages().stream().anyMatch(m -> shown.equals(m.getText()))));
    }
}
