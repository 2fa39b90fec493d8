/*
 * Variant of NewGraphAction that fills a new graph with sample data: one central person entity,
 * joined by manual links to eleven further person entities. getDataObject lets the parent create
 * the data object, loads that object's graph through its GraphCookie, writes the entities and
 * links through GraphStoreWriter, and returns the same object. createPerson builds each entity
 * from the registered person type with a name, a country code and a photo URL. connectAndAdd adds
 * each entity to the graph and links it to the centre.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.util.FastURL;

import java.io.IOException;

import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

public class NewTestGraphAction extends NewGraphAction {
    @Override
    protected DataObject getDataObject() throws DataObjectNotFoundException, IOException {
        // The parent's data object is kept; its graph is loaded through its GraphCookie and filled.
        DataObject dataObj = super.getDataObject();
        GraphCookie cookie = dataObj.getCookie(GraphCookie.class);
        // The graph is filled before the data object is returned, so it already holds the sample
        // entities when the caller receives the object.
        createGraph(cookie.getOrLoadGraph());
        return dataObj;
    }
    
    private static void createGraph(GraphID graph) {
        ElneroEntity centre = createPerson("Adam Testperson", "ZA", "http://photos.example/profile/pic1.jpg");
        // The centre is written first, so it is already in the graph before any link that carries
        // its ID is added.
        GraphStoreWriter.addEntity(graph, centre);
        connectAndAdd(graph, centre, createPerson("Boris Sample", "RU", "http://photos.example/profile/pic2.jpg"));
        connectAndAdd(graph, centre, createPerson("Clara Muster", "AT", "http://photos.example/profile/pic3.jpg"));
        connectAndAdd(graph, centre, createPerson("Dana Example", "IL", "http://photos.example/profile/pic4.jpg"));
        connectAndAdd(graph, centre, createPerson("Emma Placeholder", "ZA", "http://photos.example/profile/pic5.jpg"));
        connectAndAdd(graph, centre, createPerson("Fiona Demo", "IR", "http://photos.example/profile/pic6.jpg"));
        connectAndAdd(graph, centre, createPerson("Greta Specimen", "DE", "http://photos.example/profile/pic7.jpg"));
        connectAndAdd(graph, centre, createPerson("Hanna Placeholder", "ZA", "http://photos.example/profile/pic8.jpg"));
        connectAndAdd(graph, centre, createPerson("Iris Fictional", "ZA", "http://photos.example/profile/pic9.jpg"));
        connectAndAdd(graph, centre, createPerson("Julia Mock", "ZA", "http://photos.example/profile/pic10.jpg"));
        connectAndAdd(graph, centre, createPerson("Karl Mustermann", "DE", "http://de.photos.example/profile/pic11.jpg"));
        connectAndAdd(graph, centre, createPerson("Lena Dummy", "ZA", "http://photos.example/profile/pic12.jpg"));
    }
    
    /**
     * Adds the entity before the link, so both endpoints are in the graph when the link arrives.
     * LinkEntityIDs takes the centre's ID first and the new entity's ID second.
     */
    private static void connectAndAdd(GraphID graph, ElneroEntity centre, ElneroEntity entity) {
            GraphStoreWriter.addEntity(graph, entity);
            // Each link is a new instance of the manual link spec, created by the link factory
            // bound to this particular graph.
            GraphStoreWriter.addLink(graph, LinkFactory.forGraphID(graph).createInstance(ElneroLinkSpec.getManualSpec(), true), new LinkEntityIDs(centre.getID(), entity.getID()));
    }
    
    /**
     * Builds an entity from the registered elnero.Person spec, with a name, a country code and a
     * photo URL. The photo property also becomes the entity's image. If the type cannot be
     * instantiated, the stack trace is printed and null is returned.
     */
    private static ElneroEntity createPerson(String name, String countryCode, String photo) {
        try {
            EntityFactory factory = EntityFactory.getDefault();
            EntityRegistry registry = EntityRegistry.getDefault();
            // The photo and country descriptors are built here from a value type, a property name
            // and a display name, rather than taken from the person type.
            PropertyDescriptor photoProp = new PropertyDescriptor(FastURL.class, "person.mugshot", "Image");
            PropertyDescriptor countryProp = new PropertyDescriptor(String.class, "elnero.countrycode", "Country");
            ElneroEntity entity = factory.createInstance(registry.get("elnero.Person"), true);
            // The name is set through InheritanceHelper, which is given the registry, instead of
            // through a named property descriptor.
            InheritanceHelper.setValue(registry, entity, name);
            // The photo property is added to the entity before its URL value is set.
            entity.addProperty(photoProp);
            entity.setValue(photoProp, new FastURL(photo));
            entity.setValue(countryProp, countryCode);
            // The image expression is the photo property's name, "person.mugshot", so the entity's
            // image comes from its photo URL.
            entity.setImageExpression(photoProp.getName());
            PropertyDescriptor titlePropTest = new PropertyDescriptor(String.class, "person.title", "Title");
            // The title property is marked non-nullable and is added without a value; the married
            // property below is also added without a value.
            titlePropTest.setNullable(false);
            entity.addProperty(titlePropTest);
            PropertyDescriptor marriedProp = new PropertyDescriptor(boolean.class, "person.married", "Married");
            entity.addProperty(marriedProp);
            return entity;
        }
        catch(TypeInstantiationException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

    @Override
    public String getName() {
        return "New Test";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/NewTest.png";
    }
}
