/*
 * Offers a popup-only ribbon button whose menu lists the entity types present in the top graph and
 * selects entities of a chosen type. Each time the popup opens, createPopup gathers the type names
 * and arranges known types into an inheritance tree through createTreeStructure, fillSelfNodes and
 * sortTreeStructure. addTreeItems then turns that tree into nested menus, and types without a
 * registry spec are appended as flat entries. Every menu button ends in selectByType, which
 * matches either the exact type or any type whose inheritance list contains it, sets the model
 * selection, zooms to it and reactivates the graph window.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.imgfactory.parts.EntityImageFactory;
import com.dalnono.elnero.ui.graph.util.GraphUtils;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;

public class SelectByTypeAction extends TopGraphAction implements RibbonPresenter.Button
{
    private static final Logger LOG = Logger.getLogger(SelectByTypeAction.class.getName());
    /**
     * Created once by getRibbonButtonPresenter; only its popup content is rebuilt on each open.
     */
    private JCommandButton _button;

    @Override
    public void setEnabled(boolean value)
    {
        super.setEnabled(value);
        // Forces the lazily built button into existence so its enabled state always follows the
        // action.
        getRibbonButtonPresenter().setEnabled(value);
    }
    
    @Override
    public String getName() {
        return "Select by Type";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/impl/Unknown.png";
    }

    @Override
    public AbstractCommandButton getRibbonButtonPresenter() {
        if(_button == null){
            _button = new JCommandButton(getName(), ResizableIcons.fromResource(iconResource()));
            _button.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
            RichTooltip tooltip = new RichTooltip(getName(), "Select entities by type");
            // Loads the large tooltip image by inserting 48 before the extension, so Unknown.png
            // becomes Unknown48.png.
            tooltip.setMainImage(ImageUtilities.loadImage(iconResource().replace(".png", "48.png")));
            tooltip.addFooterSection("Click the help button to get more help on Elnero features");
            tooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
            _button.setActionRichTooltip(tooltip);
            
            // The popup is regenerated on every open, so it reflects the current top graph and the
            // types it holds at that moment.
            _button.setPopupCallback(ignored -> createPopup());
        }
        return _button;
    }

    private JCommandPopupMenu createPopup()
    {
        JCommandPopupMenu specMenu = new JCommandPopupMenu();
        // Longer menus scroll once 20 entries are visible.
        specMenu.setMaxVisibleMenuButtons(20);

        GraphID graphID = getTopGraphID();
        // With no top graph nothing is added and the placeholder below is shown.
        if (graphID != null) {
            LOG.log(Level.FINE, "Create popup for {0}", graphID);
            EntityRegistry registry = EntityRegistry.forGraphID(graphID);
            EntityImageFactory imageFactory = EntityImageFactory.forGraph(graphID);

            Set<String> typeNames = GraphUtils.getTypeNames(graphID, registry);
            LOG.log(Level.FINE, "Type names: {0}", typeNames);
            List<ElneroEntitySpec> sortedSpecs = GraphUtils.getSortedSpecs(registry, typeNames);
            DefaultMutableTreeNode baseEntity = createTreeStructure(sortedSpecs, registry);

            // Walks the tree in preorder and logs each node's depth (path length minus one, so the
            // root is 0) with its name. The guard skips the whole walk unless FINE logging is
            // enabled.
            if (LOG.isLoggable(Level.FINE)) {
                Enumeration e = baseEntity.preorderEnumeration();
                LOG.fine("Tree");
                while (e.hasMoreElements()) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                    TreeNode[] path = node.getPath();
                    LOG.log(Level.FINE, "   {0} {1}", new Object[]{path.length - 1, path[path.length - 1]});
                }
            }

            addTreeItems(baseEntity, specMenu, registry, imageFactory);

            // Types that have no spec in the registry are not in the tree. They are appended as
            // flat entries after it, with isLeafNode false, so their selection goes through the
            // inheritance check.
            List<String> sortedUnknownTypes = getSortedUnknownTypes(registry, typeNames);
            LOG.log(Level.FINE, "Sorted unknown types: {0}", sortedUnknownTypes);
            for (String typeName : sortedUnknownTypes) {
                addMenuButton(specMenu, typeName, false, registry, imageFactory);
            }
        }
        // Covers both a missing top graph and a graph that yields no entries; the disabled button
        // keeps the popup from opening empty.
        if(specMenu.getMenuComponents().isEmpty()){
            JCommandMenuButton button = new JCommandMenuButton("Graph is empty...", null);
            button.setEnabled(false);
            specMenu.addMenuButton(button);
        }
        return specMenu;
    }
    
    /**
     * Builds a tree rooted at a node named Unknown, in which each spec's inheritance chain becomes
     * a path that shares nodes with chains already inserted.
     */
    private DefaultMutableTreeNode createTreeStructure(List<ElneroEntitySpec> sortedSpecs, EntityRegistry registry) {
        DefaultMutableTreeNode rootEntity = new DefaultMutableTreeNode("Unknown");
        Set<String> typesPresent = new HashSet<String>();
        for(ElneroEntitySpec spec : sortedSpecs){
            List<String> specInheritance = InheritanceHelper.getInheritanceList(registry, spec.getTypeName());
            DefaultMutableTreeNode currentNode = rootEntity;
            // Records which types actually occur in the graph, so fillSelfNodes can tell real
            // types from ancestors that exist only as tree nodes.
            typesPresent.add(spec.getTypeName());
            int specTypeNameIndex;
            int specInheritanceSize;
            // Walks the inheritance list backwards from its second-to-last element to index 0, so
            // the last element never becomes a node and the root stands in its place. For a list
            // [A, B, C] the path is root, B, A; a list of one or zero entries adds nothing.
            for(specInheritanceSize = specInheritance.size(), specTypeNameIndex = specInheritanceSize - 2; specTypeNameIndex >= 0; --specTypeNameIndex){
                String specTypeName = specInheritance.get(specTypeNameIndex);
                // Reuses an existing child with the same name so chains with common ancestors
                // merge. Otherwise a new child is created and the walk continues down from it.
                int childIndex = getTreeNodeChildIndex(currentNode, specTypeName);
                if(childIndex < 0){
                    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(specTypeName);
                    currentNode.add(newNode);
                    currentNode = newNode;
                } else{
                    currentNode = (DefaultMutableTreeNode) currentNode.getChildAt(childIndex);
                }            
            }
        }
        // Self nodes are added before sorting so they are ordered among their siblings too.
        return sortTreeStructure(fillSelfNodes(rootEntity, typesPresent), registry);
    }

    /**
     * Post-order pass that finds each type occurring in the graph that also has subtypes in the
     * tree, and appends a leaf with the same name to it. That leaf lets the menu select exactly
     * that type, while the branch selects it together with its subtypes. hasChildren is computed
     * before the leaf is added, and the loop never visits the new leaf.
     */
    private DefaultMutableTreeNode fillSelfNodes(DefaultMutableTreeNode root, Set<String> typesPresent) {
        String name = root.toString();
        Enumeration children = root.children();
        boolean hasChildren = false;
        while(children.hasMoreElements()){
            fillSelfNodes((DefaultMutableTreeNode)children.nextElement(), typesPresent);
            hasChildren = true;
        }
        if(typesPresent.contains(name) && hasChildren){
            root.add(new DefaultMutableTreeNode(name));
        }
        return root;
    }

    /**
     * Linear search by each child's string form, with the index advanced after every comparison.
     * For children [A, B, C], searching B ends with index 1; a miss returns -1.
     */
    private int getTreeNodeChildIndex(DefaultMutableTreeNode node, String nodeName) {
        boolean found = false;
        int index = -1;
        Enumeration children = node.children();
        while(children.hasMoreElements() && !found){
            if(((TreeNode)children.nextElement()).toString().equals(nodeName)){
                found = true;
            }
            ++index;
        }
        return found ? index : -1;
    }

    /**
     * Bubble-sorts each node's children by display name, ignoring case, then recurses into
     * children that have children of their own. A swap re-inserts the later node at j, and insert
     * detaches it from its old position first, so the earlier node shifts to j+1 and the second
     * insert leaves it there. Equal names are never swapped and keep their order.
     */
    private DefaultMutableTreeNode sortTreeStructure(DefaultMutableTreeNode entity, EntityRegistry registry) {
        for(int i = 1; i < entity.getChildCount(); ++i){
            for(int j = 0; j < entity.getChildCount() - i; ++j){
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)entity.getChildAt(j + 1);
                String childName = getDisplayName(child.getUserObject().toString(), registry);
                DefaultMutableTreeNode prevNode = (DefaultMutableTreeNode)entity.getChildAt(j);
                String prevName = getDisplayName(prevNode.getUserObject().toString(), registry);
                if(childName.compareToIgnoreCase(prevName) < 0){
                    entity.insert(child, j);
                    entity.insert(prevNode, j + 1);
                }
            }        
        }
        
        for(int i = 0; i < entity.getChildCount(); ++i){
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)entity.getChildAt(i);
            if(child.getChildCount() > 0){
                this.sortTreeStructure(child, registry);
            }
        }
        return entity;
    }
    
    /**
     * Falls back to the raw type name when the registry has no spec, so such types still sort.
     */
    private String getDisplayName(String typeName, EntityRegistry registry) {
        ElneroEntitySpec spec = registry.get(typeName);
        return spec != null ? spec.getDisplayName() : typeName;
    }

    /**
     * Adds one menu button per child. A child without children selects only its exact type. A
     * child with children selects the type and its subtypes from its main area and opens a
     * sideward submenu from its popup part.
     */
    private void addTreeItems(DefaultMutableTreeNode entity, JCommandPopupMenu specMenu, final EntityRegistry registry, final EntityImageFactory imageFactory) {
        Enumeration entityChildren = entity.children();
        while(entityChildren.hasMoreElements()){
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)entityChildren.nextElement();
            JCommandMenuButton button = this.addMenuButton(specMenu, node.toString(), node.getChildCount() == 0, registry, imageFactory);
            if(node.getChildCount() != 0){
                button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
                button.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);
                // Built anew each time the submenu opens, by recursing on the same tree node, so
                // deeper levels are only constructed when browsed.
                button.setPopupCallback(ignored -> {
                    JCommandPopupMenu subMenu = new JCommandPopupMenu();
                    subMenu.setMaxVisibleMenuButtons(20);
                    addTreeItems(node, subMenu, registry, imageFactory);
                    return subMenu;
                });
            }
        }
    }

    private JCommandMenuButton addMenuButton(JCommandPopupMenu specMenu, final String typeName, final boolean isLeafNode, final EntityRegistry registry, final EntityImageFactory imageFactory)
    {
        String name = typeName;
        ElneroEntitySpec spec = registry.get(typeName);
        if (spec != null) {
            name = spec.getDisplayName();
        }
        // When the factory has no small image for the type, the button gets no icon.
        Image image = imageFactory.getSmallTypeImage(typeName, null);
        JCommandMenuButton b = new JCommandMenuButton(name, image == null ? null : ResizableIcons.fromImage(image));
        // Registry and type name are captured when the popup is built. A GraphStoreException
        // during selection is passed to the platform's exception reporter.
        b.addActionListener(ignored -> {
            try {
                selectByType(registry, typeName, isLeafNode);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        });
        specMenu.addMenuButton(b);
        return b;
    }

    /**
     * Sorted in natural String order, which is case-sensitive, unlike the case-insensitive tree
     * sort.
     */
    private List<String> getSortedUnknownTypes(EntityRegistry registry, Set<String> typeNames)
    {
        List<String> unknownTypeNames = new ArrayList<String>();
        for (String typeName : typeNames) {
            ElneroEntitySpec spec = registry.get(typeName);
            if (spec == null) {
                unknownTypeNames.add(typeName);
            }
        }
        Collections.sort(unknownTypeNames);
        return unknownTypeNames;
    }

    /**
     * Empty because selection is triggered by the menu buttons' listeners.
     */
    @Override
    protected void actionPerformed(TopComponent tc) {
    }

    private void selectByType(EntityRegistry registry, String typeName, boolean isLeafNode) throws GraphStoreException {
        GraphID graphID = getTopGraphID();
        // Does nothing when there is no top graph, registry or type name.
        if(graphID != null && registry != null && typeName != null){
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();

            Set<EntityID> entityIDs = GraphStoreHelper.getEntityIDs(graphID);
            Set<EntityID> toSelect = new HashSet<EntityID>();
            // Checks every entity in the graph. A leaf request keeps entities whose stored type
            // equals typeName, and a branch request keeps those whose inheritance list contains
            // typeName.
            for (EntityID entityID : entityIDs) {
                String type = dataReader.getEntityType(entityID);
                if(isLeafNode){
                    if(type.equals(typeName)){
                        toSelect.add(entityID);
                    }
                } else{
                    List<String> inheritedSpecs = InheritanceHelper.getInheritanceList(registry, type);
                    if(inheritedSpecs != null && inheritedSpecs.contains(typeName)){
                        toSelect.add(entityID);
                    }
                }
            }

            GraphSelection selection = GraphSelection.forGraph(graphID);
            // Hands the matched set, possibly empty, to the graph's selection as model entities.
            selection.setSelectedModelEntities(toSelect);

            ZoomToSelectionAction zoomAction = SystemAction.get(ZoomToSelectionAction.class);
            if (zoomAction != null) {
                zoomAction.zoomToSelection();
            }

            final TopComponent topComponent = getTopComponent();
            // Activation is queued on the event thread, so it runs after the current event, such
            // as the menu click, has finished.
            SwingUtilities.invokeLater(() -> topComponent.requestActive());
        }
    }
}
