/*
 * Runs a manual graph action that checks whether an entity image expression finds the same icon
 * when a property holds "category/name" as when it holds only the icon's name or alias.
 * actionPerformed calls testCategoryNameVsAliasMappings, which opens a data-store update and walks
 * every registry icon and its aliases, calling addEntities for each. addEntities adds two person
 * entities and asks getImage for both of their images. The two callbacks share arrays, and
 * isSameIcon compares the pair once both images have arrived, printing a line when they differ.
 * getModelEntities maps a view entity ID to its model entities for getImage and getTypeName.
 */
package com.dalnono.elnero.view.customization.ui.binding;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.SlownessDetector;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

import dalrarel.A.J.SA;

public class ImagePropertyTest extends TopGraphAction {
    @Override
    public String getName() {
        return "ImagePropertyTest";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected void actionPerformed(TopComponent tc) {
        // Slowness detection is switched off before the run and is not turned back on in this
        // method.
        SlownessDetector.setEnabled(false);
        testCategoryNameVsAliasMappings();
    }

    private void testCategoryNameVsAliasMappings() {
        try {
            SA viewGraph = getTopViewGraph();
            // The top view graph yields the graph ID, and the ID yields the store whose writer
            // brackets all entity additions below.
            final GraphID graphID = GraphViewManager.getDefault().getGraphID(viewGraph);
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            final GraphDataStoreWriter writer = graphStore.getGraphDataStore().getDataStoreWriter();
            // beginUpdate here is paired with endUpdate after the loop, so every entity the loop
            // adds falls between the two calls.
            writer.beginUpdate();
            viewGraph.Ì();
            final EntityFactory entityFactory = EntityFactory.forGraphID(graphID);
            final DefaultEntityRegistry entityRegistry = new DefaultEntityRegistry();
            final String testCase = "testCategoryNameVsAliasMappings";
            final IconRegistry registry = IconRegistry.getDefault();
            // Flattens the icons of all categories into one list, in the order getCategories
            // returns the categories.
            List<RegistryIcon> icons = registry.getCategories().stream().map(registry::getIcons)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());

            // A one-element array lets addEntities raise a counter that the caller sees across
            // calls.
            final Integer[] count = {0};
            for (RegistryIcon icon : icons) {
                // Each call for a non-Flags icon adds one pair of entities and raises count by
                // one. The call returns true once count exceeds 5, so the sixth pair ends the run.
                boolean breakToNext = addEntities(icon, entityRegistry, entityFactory, testCase, icon.getName(), graphID, count);
                if(breakToNext) {
                    break;
                }
                for (String iconAlias : icon.getAliases()) {
                    breakToNext  = addEntities(icon, entityRegistry, entityFactory, testCase, iconAlias, graphID, count);
                    if(breakToNext) {
                        // This break leaves only the alias loop. The outer loop then calls
                        // addEntities for the next non-Flags icon's name, which adds one more pair
                        // and, because count is still above 5, returns true and stops the outer
                        // loop.
                        break;
                    }
                }
            }

            System.out.println("Commiting...");
            viewGraph.D(false);
            writer.endUpdate();
            viewGraph.ÿ();
            System.out.println("Done");
        } catch (GraphStoreException | TypeInstantiationException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private boolean addEntities(RegistryIcon icon,
                                DefaultEntityRegistry entityRegistry,
                                EntityFactory entityFactory,
                                String testCase,
                                String iconNameOrAlias,
                                GraphID graphID,
                                Integer[] count) throws TypeInstantiationException {
        // Icons whose category equals "Flags" in any letter case are skipped: no entity is added
        // and count is not raised.
        String category = icon.getCategory();
        if (category.equalsIgnoreCase("Flags")) {
            // skip flags
            return false;
        }

        //first, with category name to see if the image set to the icon
        ElneroEntitySpec personSpec1 = entityRegistry.get("elnero.Person");
        // The new person entity gets an image expression that reads person.lastname, so its image
        // depends on the value set in the loop below.
        ElneroEntity personEntity1 = entityFactory.createInstance(personSpec1, true, true);
        String imgExp = "$property(person.lastname)";
        personEntity1.setImageExpression(imgExp);
        PropertyDescriptorCollection properties1 = personEntity1.getProperties();
        for (PropertyDescriptor property : properties1) {
            // Every property whose display name contains "surname", ignoring case, gets the test
            // value; for category "Animals" and name "cat" the value is "Animals/cat".
            if (property.getDisplayName().toLowerCase().contains("surname")) {
                personEntity1.setValue(property, category + "/" + iconNameOrAlias);
            }
        }
        // The entity is added before getImage is called, because getImage finds it through the
        // default view's model-view mappings.
        GraphStoreWriter.addEntity(graphID, personEntity1);
        EntityID personEntityId1 = personEntity1.getID();
        // Both callbacks share these two-slot arrays. Slot 0 holds the "category/name" image and
        // slot 1 the bare name-or-alias image. The flags tell an image that arrived as null apart
        // from one that has not arrived yet.
        final Image[] img = {null, null};
        final Boolean[] imgSet = {false, false};
        ImageCallback cb1 = new ImageCallback() {
            @Override
            public void imageReady(Image image) {
                img[0] = image;
                imgSet[0] = true;
                // Until both flags are set, isSameIcon returns true, so only the callback that
                // fires second actually compares the images and may print.
                if (!isSameIcon(img[0], imgSet[0], img[1], imgSet[1])) {
                    //Log failure message here.
                    System.out.println("  " + testCase + " --> " + category + "/" + iconNameOrAlias + " != " + iconNameOrAlias);
                }
            }
        };
        getImage(graphID, personEntityId1, cb1);

        //second, just with icon name or alias to see if the image set to the icon
        ElneroEntitySpec personSpec2 = entityRegistry.get("elnero.Person");
        ElneroEntity personEntity2 = entityFactory.createInstance(personSpec2, true, true);
        personEntity2.setImageExpression(imgExp);
        PropertyDescriptorCollection properties2 = personEntity2.getProperties();
        for (PropertyDescriptor property : properties2) {
            if (property.getDisplayName().toLowerCase().contains("surname")) {
                // The second entity gets only the name or alias, such as "cat", with no category
                // prefix.
                personEntity2.setValue(property, iconNameOrAlias);
            }
        }
        GraphStoreWriter.addEntity(graphID, personEntity2);
        EntityID personEntityId2 = personEntity2.getID();
        ImageCallback cb2 = new ImageCallback() {
            @Override
            public void imageReady(Image image) {
                img[1] = image;
                imgSet[1] = true;
                if (!isSameIcon(img[0], imgSet[0], img[1], imgSet[1])) {
                    //Log failure message here.
                    System.out.println("  " + testCase + " --> " + category + "/" + iconNameOrAlias + " != " + iconNameOrAlias);
                }
            }
        };
        getImage(graphID, personEntityId2, cb2);
        // count is raised only after both entities are added, so it counts pairs, not entities.
        count[0]++;
        if (count[0] > 5) {
            return true;
        }
        return  false;
    }

    /**
     * Reports a mismatch only when both images have been delivered and either one is null or
     * ImageUtils.equals finds their BufferedImage forms unequal; before both arrive, it reports a
     * match.
     */
    private static boolean isSameIcon(Image img1, boolean img1Set, Image img2, boolean img2Set) {
        if (img1Set && img2Set) {
            if (img1 == null || img2 == null) {
                return false;
            } else {
                BufferedImage bIcon1 = ImageUtils.createBufferedImage(img1);
                BufferedImage bIcon2 = ImageUtils.createBufferedImage(img2);
                if (!ImageUtils.equals(bIcon1, bIcon2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requests an image only when the view entity maps to exactly one model entity; for zero or
     * several, this method never invokes the callback, so that pair is never compared.
     */
    public void getImage(GraphID graphID, EntityID entityID, ImageCallback cb) {
        try {
            Set<EntityID> modelEntities = getModelEntities(graphID, entityID);
            int modelEntityCount = modelEntities.size();

            if (modelEntityCount == 1) {
                //get the entity's image
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                // Reads the single model entity back from the store and hands it, with the
                // callback, to the graph's image factory.
                ElneroEntity entity = graphStore.getGraphDataStore().getDataStoreReader().getEntity(modelEntities.iterator().next());
                EntityImageFactory entityImageFactory = EntityImageFactory.forGraph(graphID);
                // The image comes from the entity's image expression; the factory calls back once
                // it has loaded, and not at all for a key it cannot resolve.
                entityImageFactory.getImage(entity, cb);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }


    /**
     * Returns the type of the first model entity behind the given view entity.
     * @return the entity's type, or null if it could not be read
     */
    public String getTypeName(GraphID graphID, EntityID entityID) {
        String typeName = null;
        try {
            Set<EntityID> modelEntities = getModelEntities(graphID, entityID);
            // Takes whichever model entity the set's iterator yields first.
            EntityID entity = modelEntities.iterator().next();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
            typeName = dataReader.getEntityType(entity);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return typeName;
    }

    /**
     * Translates a view entity ID into the model entity IDs behind it, using the graph's default
     * view.
     */
    private Set<EntityID> getModelEntities(GraphID graphID, EntityID entityID) throws GraphStoreException {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        return mappings.getModelEntities(entityID);
    }

}
