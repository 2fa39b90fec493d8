/*
 * Adds a new property, chosen in a dialog, to every entity and link selected in the active graph
 * view and gives each a default value, as one undoable batch. The dialog's unique name, type and
 * display name build a PropertyDescriptor. The selection, found through the graph's ID, is
 * resolved into entities and links. Each gets two updates: one that only adds the property, and
 * one that adds it, sets the type's default value and records the user as modifier. Both sets go
 * into one batch with descriptions for doing and undoing.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkUpdate;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.editing.AddPropertyFormController;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.actions.TopGraphSelectionContextAction;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.util.Map;
import java.util.Set;

import org.openide.DialogDisplayer;

import dalrarel.A.J.SA;

public class AddDynamicPropertyAction extends TopGraphSelectionContextAction {

    public AddDynamicPropertyAction() {
    }

    public String getName() {
        return "Add Property...";
    }

    @Override
    protected void actionPerformed(GraphView graphView) {
        EditDialogDescriptor vd = new EditDialogDescriptor("Add New Property", new AddPropertyFormController());

        // Cancelling or closing the dialog leaves the graph untouched.
        if(DialogDisplayer.getDefault().notify(vd) == EditDialogDescriptor.OK_OPTION){
            String name = (String) vd.getProperty("uniqueName");
            TypeDescriptor type = (TypeDescriptor) vd.getProperty("typeDescriptor");
            String displayName = (String) vd.getProperty("displayName");
            
            PropertyDescriptor pd = new PropertyDescriptor(type.getType(), name, displayName);
            
            // The view graph supplies the graph ID, the acting user and the lookups of selected
            // entities and links used below.
            SA viewGraph = graphView.getViewGraph();
            GraphID graphID = GraphIDProvider.forGraph(viewGraph);
            GraphSelection actualSelection = GraphSelection.forGraph(graphID);
            
            String user = GraphUser.getUser(viewGraph);
            
            Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(viewGraph, actualSelection.getSelectedModelEntities());
            // Two separate update maps are built from the same entities, so the add-only updates
            // and the add-and-set updates can go into separate transactions.
            Map<EntityUpdate, ElneroEntity> entityAddPropertyUpdates = GraphTransactionHelper.createEntityUpdates(entities);
            Map<EntityUpdate, ElneroEntity> entitySetPropertyUpdates = GraphTransactionHelper.createEntityUpdates(entities);
            
            for(Map.Entry<EntityUpdate, ElneroEntity> entry : entityAddPropertyUpdates.entrySet()){
                EntityUpdate entityUpdate = entry.getKey();
                entityUpdate.addProperty(pd);
            }

            for(Map.Entry<EntityUpdate, ElneroEntity> entry : entitySetPropertyUpdates.entrySet()){
                EntityUpdate entityUpdate = entry.getKey();
                entityUpdate.addProperty(pd);
                // Every entity gets the same default value, taken from the chosen type.
                entityUpdate.setValue(pd, type.getDefaultValue());
                // The user is recorded on the value update only, paired with the entity that
                // update belongs to.
                ModifiedHelper.addToUpdate(user, entry.getValue(), entityUpdate);
            }

            Set<ElneroLink> links = GraphStoreHelper.getElneroLinks(viewGraph, actualSelection.getSelectedModelLinks());
            // Links follow the same two-map pattern as entities, with the same default value and
            // modifier handling.
            Map<LinkUpdate, ElneroLink> linkAddPropertyUpdates = GraphTransactionHelper.createLinkUpdates(links);
            Map<LinkUpdate, ElneroLink> linkSetPropertyUpdates = GraphTransactionHelper.createLinkUpdates(links);
            
            for(Map.Entry<LinkUpdate, ElneroLink> entry : linkAddPropertyUpdates.entrySet()){
                LinkUpdate linkUpdate = entry.getKey();
                linkUpdate.addProperty(pd);
            }
            for(Map.Entry<LinkUpdate, ElneroLink> entry : linkSetPropertyUpdates.entrySet()){
                LinkUpdate linkUpdate = entry.getKey();
                linkUpdate.addProperty(pd);
                linkUpdate.setValue(pd, type.getDefaultValue());
                ModifiedHelper.addToUpdate(user, entry.getValue(), linkUpdate);
            }

            // The two %s slots are filled by the word pairs below. For example, "Add dynamic
            // property "Size" to ..." when doing, and "Remove dynamic property "Size" from ..."
            // when undoing.
            String description = "%s dynamic property \"" + SimilarStrings.escape(displayName) + "\" %s ";
            // When any entity is selected, the description names only the entities, even if links
            // are selected too. Otherwise it names the links.
            if(entities.size() > 0){
                description += GraphTransactionHelper.getDescriptionForEntities(viewGraph, entities, true);
            }
            else{
                description += GraphTransactionHelper.getDescriptionForLinks(viewGraph, links, true);
            }
            
            SimilarStrings descriptions = new SimilarStrings(description, new Object[]{"Add", "to"}, new Object[]{"Remove", "from"});
            GraphTransactionBatch batch = new GraphTransactionBatch(descriptions, true);
            // Queued first, so the batch adds the property to all items before the transaction
            // that sets its default value.
            batch.add(GraphTransactions.addProperties(entityAddPropertyUpdates.keySet(), linkAddPropertyUpdates.keySet()));
            batch.add(GraphTransactions.updateEntitiesAndLinks(entitySetPropertyUpdates.keySet(), linkSetPropertyUpdates.keySet()));
            // The batch runs through the transactor registered for this graph's ID.
            GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
        }
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/propertyview/Add.png";
    }

}
