/*
 * Edge-drawing mode for the 2D view that creates links in the graph's model store instead of
 * adding a view edge. When a drag ends, createEdge resolves the source and target view nodes to
 * model entities and builds one manual-spec link per distinct pair. It can let the user edit the
 * link properties in a dialog, then hands the links to the graph's transactor as one batch inside
 * a store update. Afterwards it runs label placement and returns null. The left-button drag and
 * release handlers swallow one specific IllegalStateException from the inherited mode.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.ui.graph.actions.PlaceLabelsAction;
import com.dalnono.elnero.ui.graph.analytics.AddLinkEvent;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.J.CC;
import dalrarel.A.J.SA;
import dalrarel.A.J.q;

/**
 * A modified edge creation mode that will create and add the edge
 * to the model store of the mapped graph.
 * 
 */
class CreateEdgeViewMode extends CC {
    /**
     * Preference key; a missing value reads as true, so the properties dialog appears until the
     * user ticks the checkbox and confirms.
     */
    private static final String SHOW_IN_FUTURE = "showEdgeCreationProperties";
    private static final boolean ALLOW_COLLECTION_LINKING = true;

    public CreateEdgeViewMode() {
        // Bends and self-loops are turned off in the inherited mode; getLinks separately drops
        // pairs of the same model entity.
        allowBendCreation(false);
        allowSelfloopCreation(false);
    }

    /**
     * Every source node is accepted, collection nodes included.
     */
    protected boolean acceptSourceNode(Y source, double x, double y) {
        return true;
    }

    /**
     * Linking is allowed to a collection node.
     */
    protected boolean acceptTargetNode(Y target, double x, double y) {
        return true;
    }

    protected H createEdge(SA gd, Y fromNode, Y toNode, q er) {
        GraphWrapper graphWrapper = ElneroGraphManager.getWrapper(gd);
        GraphID graphID = GraphIDProvider.forGraph(gd);
        GraphStoreView graphStoreView = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        // Read once per drag, before the store update starts.
        boolean showDialog = getShowDialogInFuture();

        // All work runs between beginUpdate and endUpdate(true); the finally block closes the
        // update only if the store was obtained, since a throwing forGraphID means no update was
        // begun.
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();

            Set<EntityID> toIDs;
            // The target set is either the model entities behind this one view node, which can be
            // several for a collection node, or the whole model-level graph selection, chosen by
            // g.
            if (!gd.g(toNode)) {
                // If it's not selected then only link to this one
                EntityID toID = graphWrapper.entityID(toNode);
                toIDs = graphStoreView.getModelViewMappings().getModelEntities(toID);
            } else {
                // If the to-node is selected, link to all selected
                GraphSelection selection = GraphSelection.forGraph(graphID);
                toIDs = selection.getSelectedModelEntities();
            }

            EntityID sourceID = graphWrapper.entityID(fromNode);
            // The source side always uses only the dragged-from node's mapped entities, never the
            // selection.
            Set<EntityID> fromIDs = graphStoreView.getModelViewMappings().getModelEntities(sourceID);

            // One link for every from/to pair of different entities; 2 sources and 3 other targets
            // give 6 links.
            Map<ElneroLink, LinkEntityIDs> links = getLinks(graphID, fromIDs, toIDs);
            if (showDialog) {
                // The dialog can return an empty map, which skips the transaction below.
                links = showPropertiesDialog(graphID, links);
            }

            // Analytics and the transaction run only when at least one link remains.
            if (!links.isEmpty()) {
                // Send to analytics
                AddLinkEvent.send();
                
                String description = "%s " + GraphTransactionHelper.getDescriptionForLinks(graphWrapper.getGraph(), links.keySet(), true);
                SimilarStrings descriptions = new SimilarStrings(description, "Add", "Delete");
                GraphTransaction transaction = GraphTransactions.addLinks(links);
                GraphTransactionBatch batch = new GraphTransactionBatch(descriptions, true, transaction);
                GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
            }
        } catch (GraphStoreException ex) {
            // Store errors are printed and swallowed; endUpdate still runs, and label placement
            // below still happens.
            Exceptions.printStackTrace(ex);
        } finally {
            if (graphStore != null) {
                graphStore.endUpdate(true);
            }
        }

        // Label placement runs after every drag, whether or not links were added.
        PlaceLabelsAction action = SystemAction.get(PlaceLabelsAction.class);
        if(action != null) {
            action.perform(gd, null);
        }
        
        // No view edge is created here; the new links are only sent through the transaction batch.
        return null;
    }
    
    /**
     * Example: sources {A, B} and targets {B, C} give A-B, A-C and B-C, with B-B skipped. An empty
     * side gives an empty map.
     */
    private Map<ElneroLink, LinkEntityIDs> getLinks(GraphID graphID, Collection<EntityID> fromIDs, Collection<EntityID> toIDs) {
        Map<ElneroLink, LinkEntityIDs> links = new HashMap<>();
        for (EntityID fromID : fromIDs) {
            for (EntityID toID : toIDs) {
                if (fromID.equals(toID)) {
                    continue;
                }
                ElneroLink link = LinkFactory.forGraphID(graphID).createInstance(ElneroLinkSpec.getManualSpec(), true);
                LinkEntityIDs entityIDs = new LinkEntityIDs(fromID, toID);
                links.put(link, entityIDs);
            }
        }
        return links;
    }
    
    /**
     * Builds one template link for the form. On OK, each entity pair gets its own copy of the
     * edited template in place of the link getLinks made, and the checkbox choice is saved. Any
     * other result returns an empty map and leaves the preference unchanged, so cancelling adds no
     * links.
     */
    private Map<ElneroLink, LinkEntityIDs> showPropertiesDialog(GraphID graphID, Map<ElneroLink, LinkEntityIDs> links) {
        ElneroLinkSpec spec = ElneroLinkSpec.getManualSpec();
        ElneroLink link = LinkFactory.forGraphID(graphID).createInstance(spec, true);

        EdgeCreationForm form = new EdgeCreationForm(link, spec);
        DialogDescriptor dd = new DialogDescriptor(form, "Properties");
        // Returns the option the user closed the dialog with.
        Object result = DialogDisplayer.getDefault().notify(dd);

        Map<ElneroLink, LinkEntityIDs> addLinks = new HashMap<>(links.size());
        if (DialogDescriptor.OK_OPTION.equals(result)) {
            setShowDialogInFuture(form.getShowInFuture());

            // Use a copy of the edited link for each entity pair
            for (Map.Entry<ElneroLink, LinkEntityIDs> entry : links.entrySet()) {
                ElneroLink linkCopy = link.createCopy();
                LinkEntityIDs entityIDs = entry.getValue();
                addLinks.put(linkCopy, entityIDs);
            }
        }
        return addLinks;
    }

    /**
     * Stored per module through NetBeans preferences, so the choice carries over to later drags.
     */
    private static boolean getShowDialogInFuture() {
        Preferences settings = NbPreferences.forModule(CreateEdgeViewMode.class);
        return settings.getBoolean(SHOW_IN_FUTURE, true);
    }

    private static void setShowDialogInFuture(boolean show) {
        Preferences settings = NbPreferences.forModule(CreateEdgeViewMode.class);
        settings.putBoolean(SHOW_IN_FUTURE, show);
    }

    @Override
    public void mouseDraggedLeft(double x, double y) {
        // Ignore the exception thrown when no edge realizer has been created yet
        ignoreSpecificException(() -> {
            super.mouseDraggedLeft(x, y);
        });
    }

    @Override
    public void mouseReleasedLeft(double x, double y) {
        // Ignore the same exception here too
        ignoreSpecificException(() -> {
            super.mouseReleasedLeft(x, y);
        });
    }

    /**
     * Only an IllegalStateException whose message is exactly this text is dropped; any other
     * message, including null, is rethrown unchanged.
     */
    private void ignoreSpecificException(Runnable runnable) {
        try {
            runnable.run();
        } catch(IllegalStateException ex) {
            String message = ex.getMessage();

            if("EdgeRealizer not yet created!".equals(message)) {
                // Ignore this specific exception
            } else {
                throw ex;
            }
        }
    }


    /**
     * Dialog body: the editing component for the link's spec properties in the centre and a
     * right-aligned opt-out checkbox at the bottom.
     */
    private static class EdgeCreationForm extends JPanel {

        private JCheckBox _doNotShowInFuture = null;

        public EdgeCreationForm(ElneroLink link, ElneroLinkSpec spec) {
            setLayout(new BorderLayout());
            Component component = ComponentFactories.form().createEditingComponent(link, spec.getProperties(), spec.getPropertyGroups());
            add(component, BorderLayout.CENTER);

            JPanel checkBoxPanel = new JPanel();
            checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));

            _doNotShowInFuture = new JCheckBox("Do not show this dialog again");
            _doNotShowInFuture.setAlignmentX(JCheckBox.RIGHT_ALIGNMENT);

            checkBoxPanel.add(Box.createHorizontalGlue());
            checkBoxPanel.add(_doNotShowInFuture);
            checkBoxPanel.add(Box.createRigidArea(new Dimension(15, 0)));

            add(checkBoxPanel, BorderLayout.SOUTH);
        }

        /**
         * True when the checkbox is unticked; the null branch answers true if the box was never
         * built.
         */
        public boolean getShowInFuture() {
            if (_doNotShowInFuture != null) {
                return !_doNotShowInFuture.isSelected();
            }
            return true;
        }
    }
}
