package com.dalnono.elnero.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GenericEntity;
import com.dalnono.elnero.core.GenericLink;
import com.dalnono.elnero.core.LinkID;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A graph built through the program's graph wrapper, on the graph library stand-in. */
public class GraphWrapperTest {

    @Test
    public void entitiesAndLinksAddedRemovedAndDirtyEventsSeen() {
        GraphWrapper graph = ElneroGraphManager.createWrapper();
        List<Object> dirty = new ArrayList<>();
        graph.addPropertyChangeListener(e -> {
            if (ElneroGraphManager.PROP_DIRTY.equals(e.getPropertyName())) {
                dirty.add(e.getNewValue());
            }
        });

        ElneroEntity person = new GenericEntity(EntityID.create(), "elnero.Person");
        ElneroEntity phone = new GenericEntity(EntityID.create(), "elnero.PhoneNumber");
        ElneroLink link = new GenericLink(LinkID.create(), "elnero.link.manual-link");
        graph.add(person);
        graph.connect(person, phone, link);

        assertEquals(2, graph.entityCount());
        assertEquals(1, graph.linkCount());
        assertSame(person, graph.source(link));
        assertSame(phone, graph.target(link));
        assertEquals(1, graph.outDegree(person));
        assertEquals(List.of(Boolean.TRUE), dirty);

        ElneroGraphManager.markClean(graph.getGraph());
        assertFalse(ElneroGraphManager.isDirty(graph.getGraph()));

        // removing an entity takes its links with it
        graph.remove(phone);
        assertEquals(1, graph.entityCount());
        assertEquals(0, graph.linkCount());
        assertNull(graph.getLink(link.getID()));
        assertTrue(ElneroGraphManager.isDirty(graph.getGraph()));
        assertEquals(List.of(Boolean.TRUE, Boolean.FALSE, Boolean.TRUE), dirty);
    }

    @Test
    public void graphListenersHearAddsAndRemoves() {
        GraphWrapper graph = ElneroGraphManager.createWrapper();
        List<ElneroGraphEvent> events = new ArrayList<>();
        graph.addElneroGraphListener(new ElneroGraphListener() {
            public void graphChanged(ElneroGraphEvent e) { events.add(e); }
            public void entitiesAdded(ElneroGraphEvent e) { }
        });

        ElneroEntity person = new GenericEntity(EntityID.create(), "elnero.Person");
        graph.add(person);
        assertEquals(1, events.size());
        assertSame(person, events.get(0).getEntity());
        graph.remove(person);
        assertEquals(2, events.size());
    }
}
