/*
 * Builds a small fixed star of Person entities in the graph it is given. One root entity is
 * created and added first, then each further person is created, added and linked from the root.
 * createPerson assembles each entity from the default factory and registry and sets its label,
 * mugshot URL and country code, while connectAndAdd does the add-then-connect pair. Nothing is
 * read from the incoming graph or from the context inputs; the context is used only for one debug
 * log line.
 */
package com.dalnono.elnero.transform.runner.test;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.Transform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.net.MalformedURLException;
import java.net.URL;

import org.openide.util.Exceptions;

public class ChrisFriendsTransform implements Transform {
    @Override
    public void transform(ElneroGraph graph, TransformContext context) throws TransformException {
        context.log("Hello! This transform add Sam and his friends to the graph", TransformMessage.Severity.Debug);
        // The root is added on its own before any connectAndAdd call, so it is already in the
        // graph each time a later connect names it as the source.
        ElneroEntity root = createPerson("Sam Example", "ZA", "http://photos.example/profile/pic.php?oid=person01&size=normal");
        graph.add(root);
        // Eleven friends follow, each a separate entity linked only to the root and never to one
        // another; every country code is a two-letter string stored as given.
        connectAndAdd(graph, root, createPerson("Ivan Sample", "RU", "http://photos.example/profile/pic.php?oid=person02&size=normal"));
        connectAndAdd(graph, root, createPerson("Anna Muster", "AT", "http://photos.example/profile/pic.php?oid=person03&size=normal"));
        connectAndAdd(graph, root, createPerson("Noa Placeholder", "IL", "http://photos.example/profile/pic.php?oid=person04&size=normal"));
        connectAndAdd(graph, root, createPerson("Lena Testa", "ZA", "http://photos.example/profile/pic.php?oid=person05&size=normal"));
        connectAndAdd(graph, root, createPerson("Mara Demo", "IR", "http://photos.example/profile/pic.php?oid=person06&size=normal"));
        connectAndAdd(graph, root, createPerson("Klara Beispiel", "DE", "http://photos.example/profile/pic.php?oid=person07&size=normal"));
        connectAndAdd(graph, root, createPerson("Greta Fictive", "ZA", "http://photos.example/profile/pic.php?oid=person08&size=normal"));
        connectAndAdd(graph, root, createPerson("Ilse Invented", "ZA", "http://photos.example/profile/pic.php?oid=person09&size=normal"));
        connectAndAdd(graph, root, createPerson("Mia Madeup", "ZA", "http://photos.example/profile/pic.php?oid=person10&size=normal"));
        connectAndAdd(graph, root, createPerson("Jonas Sampleman", "DE", "http://de.photos.example/profile/pic.php?oid=person11&size=normal"));
        connectAndAdd(graph, root, createPerson("Zoe Dummy", "ZA", "http://photos.example/profile/pic.php?oid=person12&size=normal"));
    }

    /**
     * The target is added before the edge is made, so both endpoints are in the graph at connect
     * time; the caller must already have added the source.
     */
    private static void connectAndAdd(ElneroGraph graph, ElneroEntity source, ElneroEntity target){
        graph.add(target);
        graph.connect(source, target);
    }

    /**
     * Builds one entity from the registry's Person spec. The name goes through the single-argument
     * setValue, and the mugshot becomes a URL property that also serves as the image property. The
     * country code becomes a string property. The factory and registry are fetched again on every
     * call.
     */
    private static ElneroEntity createPerson(String name, String countryCode, String mugshotURL) {
        try {
            EntityFactory f = EntityFactory.getDefault();
            EntityRegistry r = EntityRegistry.getDefault();
            // Both descriptors are rebuilt on each call from a type and a key, and the same
            // urlProp object is later passed to both setValue and setImageProperty.
            PropertyDescriptor urlProp = new PropertyDescriptor(URL.class, "person.mugshot");
            PropertyDescriptor cProp = new PropertyDescriptor(String.class, "elnero.countrycode");
            ElneroEntity p = f.createInstance((ElneroEntitySpec) r.get("dalnono.Person"));
            p.setValue(name);
            // The URL constructor parses the string at this point, so a malformed address jumps to
            // the first catch before the country code or the image property are set.
            p.setValue(urlProp, new URL(mugshotURL));
            p.setValue(cProp, countryCode);
            p.setImageProperty(urlProp);
            return p;
        } catch (MalformedURLException e) {
            Exceptions.printStackTrace(e);
        } catch (TypeInstantiationException e){
            Exceptions.printStackTrace(e);
        }
        return null;
    }
}
