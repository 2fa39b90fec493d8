package com.dalnono.elnero.serializers.compact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.serializers.GraphConnectionSource;
import com.dalnono.elnero.serializers.compact.stubs.GraphSnippetStub;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** Entities and links written in the compact XML graph form and read back into a graph. */
public class CompactGraphTest {

    @BeforeClass
    public static void userDir() throws Exception {
        // A user directory is set only when none is given, so a runner's own setting is kept.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Test
    public void graphSurvivesWriteAndRead() throws Exception {
        // The value holds <, > and &, so the round trip covers XML escaping and unescaping.
        GenericEntity person = new GenericEntity(EntityID.create(), "elnero.Person");
        set(person, new PropertyDescriptor(String.class, "person.name", "Name"), "Ann <Lee> & co");
        // Notes and the bookmark are written and checked along with the properties.
        person.setNotes("met at the conference");
        person.setBookmark(2);
        // assertEquals(7, ...) below only passes if the int property comes back as an Integer, not
        // as the text "7".
        GenericEntity counter = new GenericEntity(EntityID.create(), "test.Counter");
        set(counter, new PropertyDescriptor(int.class, "test.count", "Count"), 7);
        GenericLink link = new GenericLink(LinkID.create(), "elnero.link.manual-link");
        set(link, new PropertyDescriptor(String.class, "elnero.link.manual.type", "Label"), "knows");

        SerializedGraph written = new SerializedGraph();
        // The writer fills the graph object of written, so a stub has to be set first.
        written.setGraph(new GraphSnippetStub());
        // Every link gets person as source and counter as target; with one link that fixes its
        // direction.
        new CompactGraphWriter(new LinkNameMappings()).copy(List.of(person, counter), List.of(link), null, new GraphConnectionSource() {
            public EntityID getSource(LinkID id) { return person.getID(); }
            public EntityID getTarget(LinkID id) { return counter.getID(); }
        }, null, null, written, false, null);
        StringWriter xml = new StringWriter();
        new Persister().write(written.getGraph(), xml);
        // The manual link type is written under its short name "manual".
        assertTrue(xml.toString().contains("type=\"manual\""));

        // The reading graph gets the default registries before translate is called.
        GraphID graphID = GraphID.create();
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        GraphSnippetStub stub = new Persister().read(GraphSnippetStub.class, xml.toString());
        DeserializedGraph read = new CompactGraphReader(new LinkNameMappings()).translate(stub, graphID, false, false);

        Map<EntityID, ElneroEntity> entities = new HashMap<>();
        read.getEntities().forEach(e -> entities.put(e.getID(), e));
        ElneroEntity readPerson = entities.get(person.getID());
        assertEquals("elnero.Person", readPerson.getTypeName());
        assertEquals("Ann <Lee> & co", value(readPerson, "person.name"));
        assertEquals("met at the conference", readPerson.getNotes());
        assertEquals(2, readPerson.getBookmark());
        assertEquals(7, value(entities.get(counter.getID()), "test.count"));

        ElneroLink readLink = read.getLinks().iterator().next();
        // The link keeps its ID and gets its long type name back from "manual".
        assertEquals(link.getID(), readLink.getID());
        assertEquals("elnero.link.manual-link", readLink.getTypeName());
        assertEquals("knows", value(readLink, "elnero.link.manual.type"));
        // Connections are keyed by link ID and keep source and target the right way round.
        assertEquals(person.getID(), read.getConnections().get(link.getID()).getSourceID());
        assertEquals(counter.getID(), read.getConnections().get(link.getID()).getTargetID());
    }

    /** A link type that only the graph's own link registry knows, as a graph file brings it. */
    @Test
    public void linkOfTheGraphsOwnTypeKeepsItsProperties() throws Exception {
        GraphID graphID = GraphID.create();
        // The call type lives only in this memory registry, composed before the default one, as a
        // graph file's own types are.
        LinkRegistry.Memory own = new LinkRegistry.Memory();
        DisplayDescriptorList callProperties = new DisplayDescriptorList();
        callProperties.add(new DisplayDescriptor(int.class, "test.call.minutes", "Minutes"));
        own.put(new ElneroLinkSpec("test.link.call", callProperties));
        LinkRegistry graphLinks = new LinkRegistry.Composite(own, LinkRegistry.getDefault());
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, graphLinks);
        GenericEntity ann = new GenericEntity(EntityID.create(), "elnero.Person");
        GenericEntity bob = new GenericEntity(EntityID.create(), "elnero.Person");
        GenericLink call = new GenericLink(LinkID.create(), "test.link.call");
        set(call, new PropertyDescriptor(int.class, "test.call.minutes", "Minutes"), 42);

        SerializedGraph written = new SerializedGraph();
        written.setGraph(new GraphSnippetStub());
        // Here the registries are handed to the writer, so it can find the property list of
        // test.link.call.
        new CompactGraphWriter(new LinkNameMappings()).copy(List.of(ann, bob), List.of(call), null, new GraphConnectionSource() {
            public EntityID getSource(LinkID id) { return ann.getID(); }
            public EntityID getTarget(LinkID id) { return bob.getID(); }
        }, EntityRegistry.getDefault(), graphLinks, written, false, null);
        StringWriter xml = new StringWriter();
        new Persister().write(written.getGraph(), xml);

        GraphSnippetStub stub = new Persister().read(GraphSnippetStub.class, xml.toString());
        // The reading graph's link registry includes own, so the int property comes back as 42.
        DeserializedGraph read = new CompactGraphReader(new LinkNameMappings()).translate(stub, graphID, false, false);
        ElneroLink readCall = read.getLinks().iterator().next();
        assertEquals(42, value(readCall, "test.call.minutes"));
    }

    /**
     * The property is added before its value is set; used for both entities and links.
     */
    private static void set(ElneroPart<?> part, PropertyDescriptor property, Object value) {
        part.addProperty(property);
        part.setValue(property, value);
    }

    private static Object value(ElneroPart<?> part, String property) {
        return part.getValue(part.getProperties().get(property));
    }
}
