package com.dalnono.elnero.transform.protocol.v3.api;

import static com.dalnono.elnero.transform.protocol.ProtocolTestSupport.*;
import static org.junit.Assert.*;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.ConditionalInputConstraint;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformInputType;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.protocol.ProtocolTestSupport;
import com.dalnono.elnero.transform.protocol.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.v3.api.proxy.V3HttpProxy;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.PromptControlFactory;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls.PromptControl;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.util.FastURL;
import com.elnero.tx3.java.api.execution.Entity;
import com.elnero.tx3.java.api.execution.Property;
import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunEntityEvent;
import com.elnero.tx3.java.api.execution.TransformRunEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.elnero.tx3.java.api.execution.TransformRunRequest;
import com.elnero.tx3.java.api.execution.TransformRunResponse;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.AfterClass;
import org.junit.Test;
import org.openide.DialogDescriptor;

/**
 * Version 3 (JSON): the program's client lists the stand-in server's transforms and runs one
 * on a phrase, which comes back as one entity per word (its setting sent along); a prompt is
 * answered through the program's prompt control; an error answer ends the run with its message.
 */
public class V3ProtocolTest {
    private static String app;
    private static TransformServerInfo server;

    @BeforeClass
    public static void setUpServer() throws Exception {
        ProtocolTestSupport.setUp();
        app = url("/v3/alpha");
        server = new TransformServerInfo(new FastURL(app), "alpha v3");
        server.setV3Url(new FastURL(app));
        TransformServerRegistry.getDefault().put(server);
    }

    @AfterClass
    public static void tearDown() {
        ProtocolTestSupport.tearDown();
    }

    private static List<TransformResult> run(TransformDescriptor transform, DataSources.Map inputs, ElneroEntity input) throws Exception {
        List<TransformResult> results = results();
        new RemoteTransformAdapterV3().run(context(transform, server, inputs, input, results));
        assertTrue(results.toString(), results.get(results.size() - 1).transformComplete());
        return results;
    }

    @Test
    public void listedTransformRunsAPhraseIntoOneEntityPerWord() throws Exception {
        TransformDescriptor upper = null;
        Set<String> names = new TreeSet<>();
        for (TransformInfo info : new V3TransformSource().getTransforms(app, 10000).getTransforms()) {
            names.add(info.getName());
            if (info.getName().equals("alpha.ToUpper")) {
                upper = new V3TransformTranslator(Collections.emptySet()).translate((V3TransformInfo) info, new URL(app));
            }
        }
        assertEquals("[alpha.Choose, alpha.ToLower, alpha.ToUpper]", names.toString());
        assertEquals("dalnono.v2.alpha.ToUpper", upper.getName());
        assertEquals(ProtocolVersion.V3_0, upper.getProtocolVersion());
        assertEquals(TransformInputType.ENTITY, ((ConditionalInputConstraint) upper.getInputConstraint()).getInputType());
        DisplayDescriptor minLength = upper.getProperties().get("minLength");
        assertEquals(int.class, minLength.getType());
        assertEquals(1, minLength.getDefaultValue());

        ElneroEntity phrase = phrase("Hello Big World");
        DataSources.Map inputs = new DataSources.Map();
        inputs.put(minLength, 4);
        List<TransformResult> results = run(upper, inputs, phrase);
        Set<String> values = new TreeSet<>();
        Set<String> labels = new TreeSet<>();
        for (TransformResult result : results) {
            if (result.getGraphID() != null) {
                for (ElneroEntity entity : GraphStoreHelper.getElneroEntities(result.getGraphID())) {
                    values.add(value(entity));
                }
                for (ElneroLink link : GraphStoreHelper.getLinks(result.getGraphID()).values()) {
                    labels.add(String.valueOf(link.getValue(link.getProperties().get("elnero.link.label"))));
                }
            }
        }
        // "Big" is shorter than the minLength setting sent with the run.
        assertTrue(values.toString(), values.containsAll(Arrays.asList("HELLO", "WORLD")) && !values.contains("BIG"));
        assertEquals("[word 1 of 2, word 2 of 2]", labels.toString());
        String done = results.get(results.size() - 1).getMessages().get(0).getText();
        assertTrue(done, done.startsWith("Transform alpha ToUpper completed in ") && done.endsWith(" with 2 entities returned"));
    }

    @Test
    public void promptIsAnsweredThroughItsControl() throws Exception {
        V3HttpProxy proxy = new V3HttpProxy(app);
        TransformRunRequest request = TransformRunRequest.builder(V3ProtocolTranslator.translate(Collections.singletonList(phrase("Ab Cd")), registry)).limits(12).build();
        TransformRunResponse started = proxy.doTransform("alpha.Choose", request, "");
        TransformRunChoicePromptEvent prompt = (TransformRunChoicePromptEvent) started.getResult().getEvents().get(0).getData();
        PromptControl control = PromptControlFactory.build("alpha Choose", prompt);
        JButton upperButton = null;
        for (Object option : control.getDialogDescriptor().getOptions()) {
            upperButton = "upper".equals(((JButton) option).getName()) ? (JButton) option : upperButton;
        }
        assertEquals(TransformRunPromptResponse.ResponseReason.CANCELLED, control.handleResponse(DialogDescriptor.CLOSED_OPTION).getReason());
        TransformRunPromptResponse answer = control.handleResponse(upperButton);
        assertEquals(TransformRunPromptResponse.ResponseReason.COMPLETED, answer.getReason());
        assertEquals(Collections.singletonMap("upper", "Upper case"), answer.getResults());

        String runId = started.getResult().getRunId();
        proxy.postPromptResponse(answer, "case", "alpha.Choose", runId, "");
        Set<String> words = new TreeSet<>();
        for (TransformRunEvent event : proxy.getTransformResults(1, 50, "alpha.Choose", runId, "").getResult().getEvents()) {
            if (event.getData() instanceof TransformRunEntityEvent) {
                words.add(String.valueOf(((TransformRunEntityEvent) event.getData()).getEntity().getProperties().get(0).getValue()));
            }
        }
        assertEquals("[AB, CD]", words.toString());
        proxy.deleteTransformRun("alpha.Choose", runId, "");
    }

    @Test
    public void returnedEntityWithATimeSpanIsRead() throws Exception {
        Entity word = new Entity(phrase("x").getID().toString(), null, null, null, Arrays.asList(
                new Property("hello", "text", "Text", Property.PropertyType.STRING),
                new Property("60000", "took", "Took", Property.PropertyType.TIME_SPAN)),
                null, "elnero.Phrase", null, null, null, null);
        ElneroEntity entity = V3ProtocolTranslator.translate(word, EntityFactory.forGraphID(graph), registry);
        assertEquals("hello", value(entity));
        assertEquals(60000, ((TimeSpan) entity.getValue(entity.getProperties().get("took"))).getMilliseconds());
    }

    @Test
    public void errorAnswerEndsTheRunWithItsMessage() throws Exception {
        TransformDescriptor missing = new TransformDescriptor("dalnono.v2.alpha.Nope", null, new DisplayDescriptorList(), ProtocolVersion.V3_0);
        List<TransformResult> results = run(missing, new DataSources.Map(), phrase("a"));
        TransformMessage error = results.get(0).getMessages().get(0);
        assertEquals(TransformMessage.Severity.Error, error.getSeverity());
        assertEquals(404, error.getCode());
        assertEquals("Transform alpha.Nope not found on alpha", error.getText());
    }
}
