package com.dalnono.elnero.transform.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.transform.descriptor.CompositeInputConstraint;
import com.dalnono.elnero.transform.descriptor.ConditionalInputConstraint;
import com.dalnono.elnero.transform.descriptor.ConstraintStringMatchTypeEnum;
import com.dalnono.elnero.transform.descriptor.ConstraintTargetTypeEnum;
import com.dalnono.elnero.transform.descriptor.ConstraintTypeEnum;
import com.dalnono.elnero.transform.descriptor.ExecutionInputConstraint;
import com.dalnono.elnero.transform.descriptor.InputConstraint;
import com.dalnono.elnero.transform.descriptor.LogicalOperation;
import com.dalnono.elnero.transform.descriptor.PersistenceMode;
import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.StringMatchConstraint;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformInputType;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformPropertyInputType;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformServerAuthentication;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.repository.serializer.TransformDescriptorSerializer;
import com.dalnono.elnero.transform.repository.serializer.TransformSeedSerializer;
import com.dalnono.elnero.transform.repository.serializer.TransformServerInfoSerializer;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.util.FastURL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/** The transform descriptor, server and seed files: what is written is read back the same. */
public class TransformSerializersTest {

    /**
     * One descriptor is written and read back twice: first with a conditional graph constraint and
     * an auth property, then with a tree of string matches.
     */
    @Test
    public void descriptorWithConstraintsAndPropertiesRoundTrips() throws Exception {
        DisplayDescriptorList props = new DisplayDescriptorList();
        TransformPropertyDescriptor key = new TransformPropertyDescriptor(String.class, "api.key", "API key");
        // The persistence mode and the auth flag must both survive the file.
        key.setPersistence(PersistenceMode.NoExport);
        key.setAuth(true);
        props.add(key);
        TransformDescriptor d = new TransformDescriptor("test.ToPhrase", null, props, ProtocolVersion.V3_0);
        d.setDisplayName("To phrase");
        d.setAuthenticator("oauth-service");
        // Graph input, limited to two entity types.
        ConditionalInputConstraint c = new ConditionalInputConstraint(TransformInputType.GRAPH, Arrays.asList("elnero.Person", "elnero.Phrase"));
        c.setPropertyConstraintsType(TransformPropertyInputType.ANY);
        c.setPropertyConstraints(Arrays.asList("fullname"));
        d.setInputConstraint(c);

        TransformDescriptor back = roundTrip(d);
        assertEquals(ProtocolVersion.V3_0, back.getProtocolVersion());
        assertEquals("oauth-service", back.getAuthenticator());
        ConditionalInputConstraint cb = (ConditionalInputConstraint) back.getInputConstraint();
        // The property constraint type and list are also asserted on their own below, not left to
        // equals alone.
        assertEquals(c, cb);
        assertEquals(TransformPropertyInputType.ANY, cb.getPropertyConstraintsType());
        assertEquals(Arrays.asList("fullname"), cb.getPropertyConstraints());
        TransformPropertyDescriptor kb = (TransformPropertyDescriptor) back.getProperties().get("api.key");
        assertEquals(PersistenceMode.NoExport, kb.getPersistence());
        assertTrue(kb.isAuth());

        // a tree of string matches under an OR group; a file without a protocol version reads as 2.0
        InputConstraint tree = new CompositeInputConstraint(Arrays.<InputConstraint>asList(
                new StringMatchConstraint("elnero.", ConstraintStringMatchTypeEnum.STARTS_WITH, false, ConstraintTargetTypeEnum.ENTITY_TYPE, ConstraintTypeEnum.STRING_MATCH_CONSTRAINT),
                new StringMatchConstraint("EXAMPLE", ConstraintStringMatchTypeEnum.CONTAINS, true, ConstraintTargetTypeEnum.ENTITY_VALUE, ConstraintTypeEnum.STRING_MATCH_CONSTRAINT)),
                LogicalOperation.OR, ConstraintTypeEnum.STRING_MATCH_CONSTRAINT);
        // The string-match tree is wrapped in an execution constraint on entity input.
        d.setInputConstraint(new ExecutionInputConstraint(TransformInputType.ENTITY, tree));
        ExecutionInputConstraint eb = (ExecutionInputConstraint) roundTrip(d).getInputConstraint();
        assertEquals(LogicalOperation.OR, eb.getInputConstraint().getConstraintOperation());
        // Index 1 checks that the inner constraints keep their order through the file.
        StringMatchConstraint second = (StringMatchConstraint) eb.getInputConstraint().getInnerConstraints().get(1);
        assertEquals("EXAMPLE", second.getValue());
        assertTrue(second.getIgnoreCase());
        assertEquals(ConstraintTargetTypeEnum.ENTITY_VALUE, second.getConstraintTargetType());
        String noVersion = "<ElneroTransform name=\"test.Old\" displayName=\"Old\"/>";
        assertEquals(ProtocolVersion.V2_0, new TransformDescriptorSerializer().read(new ByteArrayInputStream(noVersion.getBytes("UTF-8"))).getProtocolVersion());
    }

    @Test
    public void serverAndSeedRoundTrip() throws Exception {
        TransformServerInfo s = new TransformServerInfo(Arrays.asList(" https://localhost:8081/seed ", "", "https://localhost:8081/seed2"),
                new FastURL("https://localhost:8081/tas"), new FastURL("https://localhost:8081/v3"), "Local TAS", "test");
        s.setAuthentication(TransformServerAuthentication.License);
        s.setEnabled(false);
        s.getTransforms().add("test.ToPhrase");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformServerInfoSerializer.write(s, out);
        TransformServerInfo back = new TransformServerInfoSerializer().read(new ByteArrayInputStream(out.toByteArray()));
        // The server read back equals the one written, even though its seed URL list differs.
        assertEquals(s, back);
        assertEquals(Arrays.asList("https://localhost:8081/seed", "https://localhost:8081/seed2"), back.getSeedUrls());
        assertEquals("https://localhost:8081/v3", back.getV3Url().toString());
        assertEquals(TransformServerAuthentication.License, back.getAuthentication());
        assertFalse(back.isEnabled());
        // A server freshly read from a file is not dirty, although the written one had setters
        // called on it.
        assertFalse(back.isDirty());
        assertTrue(back.getTransforms().contains("test.ToPhrase"));

        DisplayDescriptorList global = new DisplayDescriptorList();
        global.add(new TransformPropertyDescriptor(String.class, "api.key", "API key"));
        TransformSeed seed = new TransformSeed(new FastURL("https://localhost:8081/seed"), "Local seed", "desc", global, null);
        seed.setEnabled(false);
        // The stream is reset so the seed's bytes do not follow the server's.
        out.reset();
        TransformSeedSerializer.getDefault().write(seed, out, false);
        TransformSeed seedBack = TransformSeedSerializer.getDefault().read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(seed.getUrl(), seedBack.getUrl());
        assertEquals("Local seed", seedBack.getName());
        assertFalse(seedBack.isEnabled());
        assertEquals("api.key", seedBack.getGlobalTxProperties().get(0).getName());
        // A name that is not in the list gives null.
        assertNull(seedBack.getGlobalTxProperties().get("missing"));
    }

    /**
     * A string match with a null match type is written and read back with the type still null.
     */
    @Test
    public void stringMatchWithoutMatchTypeIsSaved() throws Exception {
        TransformDescriptor d = new TransformDescriptor("test.NoMatchType", null, new DisplayDescriptorList(), ProtocolVersion.V3_0);
        d.setDisplayName("No match type");
        d.setInputConstraint(new ExecutionInputConstraint(TransformInputType.ENTITY, new StringMatchConstraint("elnero.", null, false,
                ConstraintTargetTypeEnum.ENTITY_TYPE, ConstraintTypeEnum.STRING_MATCH_CONSTRAINT)));
        StringMatchConstraint back = (StringMatchConstraint) ((ExecutionInputConstraint) roundTrip(d).getInputConstraint()).getInputConstraint();
        assertEquals("elnero.", back.getValue());
        assertNull(back.getMatchType());
    }

    /**
     * A property of unknown type does not stop the seed being read, and a settings block is
     * accepted alongside it.
     */
    @Test
    public void seedWithUnknownPropertyTypeAndSettingsIsRead() throws Exception {
        String xml = "<TransformSeed url=\"https://localhost:8081/seed\" name=\"Local seed\" enabled=\"true\">"
                + "<GlobalTransformProperties><Fields><Property name=\"api.key\" type=\"no.such.type\"/></Fields></GlobalTransformProperties>"
                + "<GlobalTransformSettings><Property name=\"api.key\" type=\"string\">k</Property></GlobalTransformSettings></TransformSeed>";
        TransformSeed seed = TransformSeedSerializer.getDefault().read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals("Local seed", seed.getName());
    }

    /**
     * Every step uses a new registry over the same root, so the assertion reads what was stored,
     * not what one object holds in memory.
     */
    @Test
    public void removedSeedUrlIsSavedWhenServerKeepsOthers() throws Exception {
        FileObject root = FileUtil.createMemoryFileSystem().getRoot();
        FastURL url = new FastURL("https://localhost:8081/tas");
        new FSTransformServerRegistry(root).put(new TransformServerInfo(Arrays.asList("https://localhost:8081/seed", "https://localhost:8081/seed2"),
                url, null, "Local TAS", "test"));
        new FSTransformServerRegistry(root).removeSeedUrl("https://localhost:8081/seed");
        assertEquals(Arrays.asList("https://localhost:8081/seed2"), new FSTransformServerRegistry(root).get(url).getSeedUrls());
    }

    /**
     * Changing the URL replaces the seed instead of adding a second one; a fresh repository over
     * the root sees one seed at the new URL.
     */
    @Test
    public void seedUrlUpdateLeavesOneSeed() throws Exception {
        FileObject root = FileUtil.createMemoryFileSystem().getRoot();
        new FSTransformSeedRepository(root).add(new TransformSeed(new FastURL("https://localhost:8081/seed"), "Local seed", "desc", new DisplayDescriptorList(), null));
        new FSTransformSeedRepository(root).updateUrl("https://localhost:8081/seed", "https://localhost:8081/seed-new");
        TransformSeed[] seeds = new FSTransformSeedRepository(root).getAll();
        assertEquals(1, seeds.length);
        assertEquals("https://localhost:8081/seed-new", seeds[0].getUrl().toString());
    }

    /**
     * Writes and reads with separate serializer instances, so only what is in the bytes comes
     * back.
     */
    private static TransformDescriptor roundTrip(TransformDescriptor d) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TransformDescriptorSerializer().write(d, out);
        return new TransformDescriptorSerializer().read(new ByteArrayInputStream(out.toByteArray()));
    }
}
