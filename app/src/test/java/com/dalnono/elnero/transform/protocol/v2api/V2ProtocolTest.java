package com.dalnono.elnero.transform.protocol.v2api;

import static com.dalnono.elnero.transform.protocol.ProtocolTestSupport.*;
import static org.junit.Assert.*;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.transform.descriptor.EntityConstraint;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.discovery.TransformServerDetail;
import com.dalnono.elnero.transform.protocol.DefaultTransformFinder;
import com.dalnono.elnero.transform.protocol.ProtocolTestSupport;
import com.dalnono.elnero.transform.protocol.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.api.DiscoveryServer;
import com.dalnono.elnero.transform.protocol.api.DiscoveryStrategy;
import com.dalnono.elnero.transform.protocol.api.TransformApplicationDescriptor;
import com.dalnono.elnero.transform.protocol.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.api.TransformListInfo;
import com.dalnono.elnero.transform.protocol.api.TransformSource;
import com.dalnono.elnero.transform.protocol.api.TransformSourceFactory;
import com.dalnono.elnero.transform.protocol.v2api.api.CodedTransformRunException;
import com.dalnono.elnero.transform.protocol.v2api.api.InvalidKeyException;
import com.dalnono.elnero.transform.protocol.v2api.api.TransformInput;
import com.dalnono.elnero.transform.protocol.v2api.api.V2TransformInfo;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.EntityDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.MessagingHelper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ProxyFactory;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformRequest;
import com.dalnono.elnero.transform.protocol.v2api.remote.ValueConverter;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.transform.runner.api.TransformRunRestrictedException;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.util.FastURL;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Version 2 (XML): the program's client lists the stand-in server's transforms and runs one
 * on a phrase, which comes back as one entity per word; the key and error answers become coded
 * exceptions; messages are written and read.
 */
public class V2ProtocolTest {
    private static String tas;

    @BeforeClass
    public static void setUpServer() throws Exception {
        ProtocolTestSupport.setUp();
        tas = url("/tas/alpha");
        TransformServerRegistry.getDefault().put(new TransformServerInfo(new FastURL(tas), "alpha"));
    }

    @AfterClass
    public static void tearDown() {
        ProtocolTestSupport.tearDown();
    }

    /** The remote adapter's runner, as it makes it just past its licence check, reporting to the adapter's result handler. */
    static List<TransformResult> runPastTheGate(AbstractTransformAdapterV2 adapter, TransformRunnerV2 runner, TransformRunContext ctx,
            List<TransformResult> results, ElneroEntity input) throws Exception {
        TransformRunnerV2.CallbackV2 handler = (TransformRunnerV2.CallbackV2) adapter.createDoneMutex(ctx);
        synchronized (handler) {
            runner.run(input, handler);
            handler.wait(30000);
        }
        assertTrue(results.toString(), results.get(results.size() - 1).transformComplete());
        return results;
    }

    private static RemoteTransformRunner runner(TransformDescriptor transform, String name, String key) {
        TransformInput input = new TransformInput();
        input.setKey(key);
        input.setSoftLimit(12);
        input.setHardLimit(12);
        return new RemoteTransformRunner(graph, transform, EntityFactory.forGraphID(graph), registry,
                ProxyFactory.getDefault().createProxy(tas), name, input, null);
    }

    @Test
    public void listedTransformRunsAPhraseIntoOneEntityPerWord() throws Exception {
        TransformListInfo list = new V2TransformSource(ProtocolVersion.V2_0).getTransforms(tas, 10000);
        Set<String> names = new TreeSet<>();
        V2TransformInfo lowerInfo = null;
        for (TransformInfo info : list.getTransforms()) {
            names.add(info.getName());
            lowerInfo = info.getName().equals("alpha.ToLower") ? (V2TransformInfo) info : lowerInfo;
        }
        assertEquals("[alpha.ToLower, alpha.ToUpper]", names.toString());
        TransformDescriptor lower = new V2TransformTranslator(Collections.emptySet()).translate(lowerInfo, new URL(tas));
        assertEquals("dalnono.v2.alpha.ToLower", lower.getName());
        assertEquals("alpha.ToLower", V2TransformTranslator.getV2Name(lower.getName()));
        assertEquals("elnero.Phrase", ((EntityConstraint) lower.getInputConstraint()).getTypeName());

        ElneroEntity phrase = phrase("Hello Big World");
        List<TransformResult> results = results();
        TransformRunContext ctx = context(lower, TransformServerRegistry.getDefault().get(new FastURL(tas)), new DataSources.Map(), phrase, results);
        RemoteTransformAdapterV2 adapter = new RemoteTransformAdapterV2();
        // The free offline product may not run remote transforms: the adapter refuses.
        try {
            adapter.run(ctx);
            fail();
        } catch (TransformRunRestrictedException expected) {
        }
        runPastTheGate(adapter, runner(lower, "alpha.ToLower", null), ctx, results, phrase);

        TransformResult progress = results.stream().filter(r -> r.getGraphID() != null).findFirst().get();
        Set<String> values = new TreeSet<>();
        for (ElneroEntity entity : GraphStoreHelper.getElneroEntities(progress.getGraphID())) {
            values.add(value(entity));
        }
        assertEquals("[Hello Big World, big, hello, world]", values.toString());
        Set<String> labels = new TreeSet<>();
        for (ElneroLink link : GraphStoreHelper.getLinks(progress.getGraphID()).values()) {
            labels.add(String.valueOf(link.getValue(link.getProperties().get("elnero.link.label"))));
        }
        assertEquals("[word 1 of 3, word 2 of 3, word 3 of 3]", labels.toString());
        assertEquals(3, progress.getInputToOutputEntities().get(phrase.getID()).size());
        assertTrue(results.stream().anyMatch(r -> r.getMessages() != null && r.getMessages().stream().anyMatch(m -> "3 words".equals(m.getText()))));
    }

    @Test
    public void listedTransformTellsItsListenersOnceWhenDisabled() throws Exception {
        TransformInfo info = new V2TransformSource(ProtocolVersion.V2_0).getTransforms(tas, 10000).getTransforms().get(0);
        List<String> events = new ArrayList<>();
        info.addPropertyChangeListener(e -> events.add(e.getPropertyName() + " " + e.getOldValue() + " -> " + e.getNewValue()));
        info.setEnabled(false);
        info.setEnabled(false);
        assertEquals("[enabled true -> false]", events.toString());
    }

    @Test
    public void errorAnswersBecomeCodedErrors() throws Exception {
        TransformDescriptor upper = new TransformDescriptor("dalnono.v2.alpha.ToUpper", null, new DisplayDescriptorList(), ProtocolVersion.V2_0);
        ElneroEntity phrase = phrase("a b");
        try {
            runner(upper, "alpha.ToUpper", "wrong").doRunTransform(phrase);
            fail();
        } catch (InvalidKeyException ex) {
            assertEquals(500, ex.getCode());
        }
        try {
            runner(upper, "alpha.Nope", null).doRunTransform(phrase);
            fail();
        } catch (TransformRunException ex) {
            assertFalse(ex instanceof CodedTransformRunException);
            assertEquals("Transform alpha.Nope not found on alpha", ex.getMessage());
        }
        // Through the result handler the code reaches the run's messages, and the run still ends.
        List<TransformResult> results = results();
        TransformRunContext ctx = context(upper, null, new DataSources.Map(), phrase, results);
        runPastTheGate(new RemoteTransformAdapterV2(), runner(upper, "alpha.ToUpper", "wrong"), ctx, results, phrase);
        TransformMessage error = results.get(0).getMessages().get(0);
        assertEquals(TransformMessage.Severity.Error, error.getSeverity());
        assertEquals(500, error.getCode());
    }

    @Test
    public void messagesAreWrittenAndRead() throws Exception {
        ElneroEntity phrase = phrase("x = y # z");
        EntityDescriptor desc = EntityTranslator.instance().translate(phrase, registry);
        assertEquals("elnero.Phrase[x = y # z]", desc.toString());
        TransformRequest request = new TransformRequest();
        request.getEntities().add(desc);
        request.setLimits(new TransformRequest.Limit(12, 50));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MessagingHelper.write(new ElneroMessageWrapper(request), out);
        ElneroMessageWrapper back = MessagingHelper.read(out.toString(StandardCharsets.UTF_8));
        EntityDescriptor read = back.getTransformRequest().getEntities().iterator().next();
        ElneroEntity entity = EntityTranslator.instance().toEntities(Collections.singleton(read), EntityFactory.forGraphID(graph), registry).get(0);
        assertEquals("x = y # z", value(entity));
        assertEquals(50, back.getTransformRequest().getLimits().getHardLimit());

        // A body that does not read as a message still gives the errors it names, with their code.
        ElneroMessageWrapper cut = MessagingHelper.read("<ElneroMessage><ElneroTransformExceptionMessage><Exceptions><Exception code=\"600\">Key required</Exception>");
        assertEquals(600, cut.getExceptionResponse().getExceptions().get(0).getCode());
    }

    @Test
    public void discoveryQueriesTheServersASeedLists() throws Exception {
        // The seed lists one more server, which lists one application.
        URL next = new URL(url("/tas/beta"));
        TransformSource source = new TransformSource() {
            @Override
            public DiscoveryInfo getDiscoveryInfo(String seed, String url, boolean partial, int timeout) {
                DiscoveryInfo info = new DiscoveryInfo(url);
                if (url.equals(seed)) {
                    info.getServers().add(new DiscoveryServer(next));
                } else {
                    info.getApplications().add(new TransformApplicationDescriptor("beta", url, seed, "1", null, ProtocolVersion.V2_0));
                }
                return info;
            }

            @Override
            public TransformListInfo getTransforms(String url, int timeout) { return null; }
        };
        TransformSourceFactory factory = new TransformSourceFactory() {
            @Override
            public TransformSource get(String url, List<Exception> errors) { return source; }

            @Override
            public TransformSource get(ProtocolVersion version) { return source; }
        };
        List<DiscoveryServer> seeds = Collections.singletonList(new DiscoveryServer(new URL(tas)));
        assertEquals(1, new DiscoveryStrategy().doDiscovery(factory, seeds).getApplications().size());
    }

    @Test
    public void listingTheTransformsOfNoServersFindsNone() throws Exception {
        assertEquals(0, new DefaultTransformFinder().listTransforms(new TransformServerDetail[0]).getData().length);
    }

    @Test
    public void dateRangesAreSentWithADecimalPointInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1.000-2.500", ValueConverter.write(new DateRange(new Date(1000), new Date(2500)), DateRange.class));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
