/*
 * Builds the menu of transforms that can run on a set of entities in a graph, and binds each entry
 * to an action that runs them. getMenuItems asks TransformSelector for the applicable transforms.
 * When there are none, it returns one disabled "(empty)" item. Otherwise it builds a tree: an "All
 * Transforms" submenu, one submenu per transform set, an "Other transforms" submenu for transforms
 * outside every set, and a run-all entry that follows a null entry. Each transform entry is bound
 * to the single server that provides it, or opens one child per server when several do. Entries
 * also carry help and settings actions. Every menu level is then capped to what fits on the
 * screen, with the overflow moved into nested "More" submenus. The private option methods return
 * fixed values that choose between these layouts.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.manager.api.TransformManager;
import com.dalnono.elnero.transform.runner.TransformMenuFactory;
import com.dalnono.elnero.transform.runner.TransformRequestProcessor;
import com.dalnono.elnero.transform.runner.TransformSelector;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ListMap;
import com.dalnono.elnero.util.ui.menu.BasicMenuViewItem;
import com.dalnono.elnero.util.ui.menu.MenuViewFactory;
import com.dalnono.elnero.util.ui.menu.MenuViewItem;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public class DefaultTransformMenuFactory extends TransformMenuFactory {

    /**
     * Values returned by tasSelection(): FIRST groups the top level of the menu by server, while
     * LAST resolves servers per transform entry in createTransformNode.
     */
    public static final int TAS_SELECTION_FIRST = 0;
    public static final int TAS_SELECTION_LAST = 1;
    public static final int TAS_SELECTION_RANDOM = 2;
    
    /**
     * Values returned by the sorting options; only SORT_ASCENDING sorts, using
     * DisplayAscendingComparator.
     */
    public static final int SORT_NONE = 0;
    public static final int SORT_ASCENDING = 1;
    
    @Override
    public MenuViewItem[] getMenuItems(GraphID graphID, Set<EntityID> entities) {
        MenuViewItem[] items = null;
        Set<TransformDefinition> transforms = TransformSelector.getDefault().getTransforms(graphID, entities);
        if (transforms.isEmpty() && showUtilityActionsIfEmpty()) {
            items = createEmptyActions();
        } else {
            if (tasSelection() == TAS_SELECTION_FIRST) {
                Map<TransformServerInfo, Collection<TransformDefinition>> tases = getTransformsByTas(transforms);
                Map.Entry<TransformServerInfo, Collection<TransformDefinition>> entry;
                // With one server or none, items stays null, and the plain tree below is used
                // without a server level.
                if (tases.size() > 1) {
                    MenuViewItem[] tasItems = new MenuViewItem[tases.size()];
                    int index = 0;
                    for (Iterator<Map.Entry<TransformServerInfo, Collection<TransformDefinition>>> it = tases.entrySet().iterator(); it.hasNext(); ) {
                        entry = it.next();
                        BasicMenuViewItem item = new BasicMenuViewItem(getMenuNodes(entry.getValue(), graphID, entities));
                        item.setDisplayName(entry.getKey().getDisplayName());
                        item.setDescription(entry.getKey().getDescription());
                        tasItems[index] = item;
                    }
                    if (tasSorting() == SORT_ASCENDING) {
                        Arrays.sort(tasItems, new DisplayAscendingComparator());
                    }
                    items = tasItems;
                }
            }
            // Covers every path that did not produce server submenus, including the non-empty case
            // under the current LAST option.
            if (items == null) {
                items = getMenuNodes(transforms, graphID, entities);
            }
        }
        // Runs last so that every submenu built above, at any depth, is limited to the
        // screen-fitting count.
        items = restrictMaxItemsPerMenu(items, getMaxMenuItemsForScreen());
        return items;
    }

    /**
     * With sets shown (the current option), transforms are grouped into set submenus; otherwise a
     * flat list is built that ends with an "All transforms" run entry.
     */
    private MenuViewItem[] getMenuNodes(Collection<TransformDefinition> transforms, GraphID graphID, Set<EntityID> entities) {
        if (showSets()) {
            return createSets(transforms, graphID, entities);
        } else {
            MenuViewItem allTransforms = createAllTransformsNode(transforms, graphID, entities);
            return createTransforms(transforms, allTransforms, graphID, entities);
        }
    }    
    
    /**
     * A single registered server is given every transform without checking its transform names.
     * With several servers, each transform is listed under each server whose names contain it, so
     * a transform can appear under more than one server, and a transform no server lists is left
     * out.
     */
    private Map<TransformServerInfo, Collection<TransformDefinition>> getTransformsByTas(Collection<TransformDefinition> transforms) {
        Collection<TransformServerInfo> servers = TransformServerRegistry.getDefault().getAll();
        Map<TransformServerInfo, Collection<TransformDefinition>> map = new ListMap<>();

        if (servers.size() == 1) {
            map.put(servers.iterator().next(), transforms);
        } else {
            for (TransformDefinition transform : transforms) {
                for (TransformServerInfo server : servers) {
                    if (server.getTransforms().contains(transform.getName())) {
                        addToMap(map, server, transform);
                    }
                }
            }
        }

        return map;
    }

    private static void addToMap(Map<TransformServerInfo, Collection<TransformDefinition>> map, 
            TransformServerInfo server, TransformDefinition transform) {
        
        // Creates the list for a server the first time a transform is added for it.
        Collection<TransformDefinition> transforms = map.get(server);
        if(transforms == null){
            transforms = new LinkedList<TransformDefinition>();
            map.put(server, transforms);
        }
        transforms.add(transform);
    }
    
    /**
     * Fixed menu options read by the builders below; changing a return value switches the layout
     * without touching the builders.
     */
    private boolean showUtilityActionsIfEmpty() {
        return true;
    }

    private boolean showSets() {
        return true;
    }

    private boolean showEmptySets() {
        return false;
    }

    private boolean showRunAllTransforms() {
        return true;
    }

    private boolean showRunAllInThisSet() {
        return true;
    }

    private boolean addOrphanTransformsAsSet() {
        return true;
    }

    private boolean askWhenRunningAllTransforms() {
        return true;
    }

    private boolean showAllSet() {
        return true;
    }

    /**
     * LAST sends server choice down to each transform entry, so the top level is not grouped by
     * server.
     */
    private int tasSelection() {
        return TAS_SELECTION_LAST;
    }
    
    private int tasSorting() {
        return SORT_ASCENDING;
    }
    
    private int setSorting() {
        return SORT_ASCENDING;
    }
    
    private int transformSorting() {
        return SORT_ASCENDING;
    }
    
    private MenuViewItem[] createTransforms(Collection<TransformDefinition> transforms, GraphID graphID, Set<EntityID> entities) {
        return createTransforms(transforms, null, graphID, entities);
    }

    /**
     * Builds one entry per transform. When allTransforms is given, a null entry and then that
     * run-all entry are appended. The whole array is sorted by display name while the transform
     * sorting option is ascending.
     */
    private MenuViewItem[] createTransforms(Collection<TransformDefinition> transforms, MenuViewItem allTransforms, GraphID graphID, Set<EntityID> entities) {
        ArrayList<MenuViewItem> nodes = new ArrayList<MenuViewItem>();
        for (TransformDefinition def : transforms) {
            nodes.add(createTransformNode(def, graphID, entities));
        }
        if (allTransforms != null) {
            nodes.add(null);
            nodes.add(allTransforms);
        }

        MenuViewItem[] items = nodes.toArray(new MenuViewItem[nodes.size()]);
        if(transformSorting() == SORT_ASCENDING) {
            Arrays.sort(items, new DisplayAscendingComparator());
        }
        return items;
    }

    /**
     * otherTransforms starts as a copy of all transforms, and each shown set's intersection is
     * removed from it, leaving the transforms that belong to no shown set. Example: with
     * transforms {A, B, C} and a single set holding {A, X}, the set submenu shows A and
     * otherTransforms ends as {B, C}.
     */
    private MenuViewItem[] createSets(Collection<TransformDefinition> transforms, GraphID graphID, Set<EntityID> entities) {
        boolean showEmptySets = showEmptySets();
        ArrayList<MenuViewItem> nodes = new ArrayList<MenuViewItem>();
        HashSet<TransformDefinition> otherTransforms = new HashSet<TransformDefinition>();
        otherTransforms.addAll(transforms);
        if (showAllSet()) {
            MenuViewItem allSet = createAllSetNode(transforms, graphID, entities);
            // The "All Transforms" submenu is added only when it has children, which requires at
            // least one transform.
            if(allSet.getChildren().length > 0)
                nodes.add(createAllSetNode(transforms, graphID, entities));
        }
        Collection<TransformSet> sets = TransformSetRepository.getDefault().allSets();
        ArrayList<MenuViewItem> setNodes = new ArrayList<MenuViewItem>();
        for (TransformSet set : sets) {
            Set<TransformDefinition> subSet = set.getIntersection(transforms);
            // Sets sharing no transform with the selection are skipped, because showEmptySets is
            // false.
            if (subSet.isEmpty() && !showEmptySets) {
                continue;
            }
            otherTransforms.removeAll(subSet);
            setNodes.add(createSetNode(set.getName(), set.getDescription(), subSet, graphID, entities));
        }
        if (setSorting() == SORT_ASCENDING) {
            Collections.sort(setNodes, new DisplayAscendingComparator());
        }
        nodes.addAll(setNodes);
        MenuViewItem runAllTransforms = createAllTransformsNode(transforms, graphID, entities);
        // When neither the all-set nor any set submenu was produced, the flat list with its own
        // run-all entry is returned instead.
        if (nodes.isEmpty()) {
            return createTransforms(transforms, runAllTransforms, graphID, entities);
        }
        // With the orphan option on, "Other transforms" is added only if at least one set submenu
        // exists. Example: with no sets, {B, C} stay reachable only inside "All Transforms". With
        // the option off, the orphans would be placed directly at this level.
        if (!otherTransforms.isEmpty()) {
            if (addOrphanTransformsAsSet()) {
                //Otherwise they are already in the all set
                if (!setNodes.isEmpty()) {
                    nodes.add(createSetNode("Other transforms", "Transforms that are not in any set", otherTransforms, graphID, entities));
                }
            } else {
                nodes.addAll(Arrays.asList(createTransforms(otherTransforms, null, graphID, entities)));
            }
        }
        // runAllTransforms is null for an empty collection or when the run-all option is off.
        // Otherwise it closes the top level after a null entry.
        if (runAllTransforms != null) {
            nodes.add(null);
            nodes.add(runAllTransforms);
        }
        
        return nodes.toArray(new MenuViewItem[nodes.size()]);
    }

    /**
     * Returns null for an empty collection so callers leave out the run-all entry. The entry asks
     * for confirmation according to askWhenRunningAllTransforms.
     */
    private MenuViewItem createAllTransformsNode(Collection<TransformDefinition> allTransforms, GraphID graphID, Set<EntityID> entities) {
        if (showRunAllTransforms() && allTransforms.size() > 0) {
            return createTransformsNode("All transforms", allTransforms, askWhenRunningAllTransforms(), graphID, entities, true);
        } else {
            return null;
        }
    }

    private MenuViewItem createTransformsNode(String title, Collection<TransformDefinition> transforms, boolean ask, GraphID graphID, Set<EntityID> entities, boolean runAll){
        // Server is null, so the request processor receives no server binding for this batch;
        // runAll is passed through unchanged.
        TransformsAction action = new TransformsAction(transforms, null, ask, graphID, entities, runAll);
        BasicMenuViewItem node = new BasicMenuViewItem(action);
        node.setDisplayName(title);
        return node;
    }
    
    private MenuViewItem createTransformNode(TransformDefinition transform, GraphID graphID, Set<EntityID> entities) {
        BasicMenuViewItem node;
        // No server found gives an action with a null server. Exactly one server binds the action
        // to it. Several servers give a submenu with one child per server: that parent has a name
        // and a settings action but no run action of its own.
        if (tasSelection() == TAS_SELECTION_LAST) {
            Set<TransformServerInfo> servers = TransformServerRegistry.getDefault().findServers(transform.getName(), true);
            if (servers.isEmpty()) {
                node = createActionItem(transform, null, graphID, entities);
            } else if (servers.size() == 1) {
                node = createActionItem(transform, servers.iterator().next(), graphID, entities);
            } else {
                node = new BasicMenuViewItem(createTasChildren(servers, transform, graphID, entities));
                String name = transform.getName();
                node.setName(name);
                node.setSettingsAction(name == null ? null : new TransformSettingsAction(name));
            }
        } else {
            node = createActionItem(transform, null, graphID, entities);
        }
        // Applied after every branch, so description and HTML display name always come from the
        // transform, not from any server.
        node.setDescription(transform.getDescription());
        node.setDisplayName(transform.getHtmlDisplayName());
        return node;
    }

    private MenuViewItem[] createTasChildren(Set<TransformServerInfo> servers, TransformDefinition transform, GraphID graphID, Set<EntityID> entities) {
        // Every child runs the same transform on its own server and is labelled with the server's
        // display name. Children share the transform's help URL when it has one.
        BasicMenuViewItem[] items = new BasicMenuViewItem[servers.size()];
        int index = 0;
        for (TransformServerInfo server : servers) {
            items[index] = new BasicMenuViewItem(new TransformAction(transform, server, graphID, entities));
            String url = transform.getHelpUrl();
            items[index].setHelpAction(url == null ? null : new ShowUrlAction(url));
            items[index].setDescription(server.getDescription());
            items[index].setDisplayName(server.getDisplayName());
            index++;
        }
        if(tasSorting() == SORT_ASCENDING) {
            Arrays.sort(items, new DisplayAscendingComparator());
        }
        return items;
    }

    private BasicMenuViewItem createActionItem(TransformDefinition transform, TransformServerInfo server, GraphID graphID, Set<EntityID> entities) {
        // A help action is attached only when a server is known; with a null server the entry has
        // no help, even if the transform has a help URL.
        String url = server == null ? null : transform.getHelpUrl();
        String name = transform.getName();

        BasicMenuViewItem item = new BasicMenuViewItem(new TransformAction(transform, server, graphID, entities));
        item.setName(name);
        item.setHelpAction(url == null ? null : new ShowUrlAction(url));
        item.setSettingsAction(name == null ? null : new TransformSettingsAction(name));
        return item;
    }

    private MenuViewItem createSetNode(String name, String description, Collection<TransformDefinition> transforms, GraphID graphID, Set<EntityID> entities) {
        MenuViewItem[] children = createTransforms(transforms, graphID, entities);
        if(children.length > 0 && showRunAllInThisSet()){
            // Grows the array by two. The slot at length-2 stays null, and the last slot holds the
            // "All in this set" entry. Example: 3 transforms give [t1, t2, t3, null, run-all].
            // This run-all entry never asks for confirmation.
            children = Arrays.copyOf(children, children.length + 2);
            children[children.length - 1] = createTransformsNode("All in this set", transforms, false, graphID, entities, true);
        }
        BasicMenuViewItem node = new BasicMenuViewItem(children);
        node.setDisplayName(name);
        node.setDescription(description);
        return node;
    }

    private MenuViewItem createAllSetNode(Collection<TransformDefinition> transforms, GraphID graphID, Set<EntityID> entities) {
        MenuViewItem[] children = createTransforms(transforms, graphID, entities);
        if(children.length > 0 && showRunAllInThisSet()){
            // Same layout as a set submenu, but the last slot is the "All transforms" entry, which
            // uses the confirmation option. It is non-null here because transforms is non-empty
            // while showRunAllTransforms is true.
            children = Arrays.copyOf(children, children.length + 2);
            children[children.length - 1] = createAllTransformsNode(transforms, graphID, entities);
        }
        BasicMenuViewItem node = new BasicMenuViewItem(children);
        node.setDisplayName("All Transforms");
        node.setDescription("All transforms independent of their set");
        return node;
    }

    private MenuViewItem[] createEmptyActions(){
        // A no-op action that is disabled so the entry shows but cannot be chosen.
        Action a = new AbstractAction("(empty)"){
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        a.setEnabled(false);

        return new MenuViewItem[]{
                    new BasicMenuViewItem(a)
                };
    }

    private MenuViewItem[] createUtilityActions() {
        List actions = Utilities.actionsForPath("Elnero/ContextActions/EmptyTransformPopup");
        MenuViewItem[] items = new MenuViewItem[actions.size()];
        for(int i = 0; i < actions.size(); i++){
            if(actions.get(i) == null)
                items[i] = null;
            else{
                items[i] = new BasicMenuViewItem((Action)actions.get(i));
            }
        }
        return items;
    }        
    
    /**
     * When a level has more than max entries, it keeps max-1 of them and moves the rest into a
     * "More" submenu, so the level holds exactly max entries. It then recurses into the child
     * array of each BasicMenuViewItem, including the new "More" entry. Example: with max 10 and 25
     * entries, 9 are kept and "More" gets 16, which splits again into 9 plus a "More" holding 7.
     * Null entries are not BasicMenuViewItem instances and are passed over.
     */
    private MenuViewItem[] restrictMaxItemsPerMenu(MenuViewItem[] items, int max) {
        //Don't allow more than "max" items in any menu
        if (items == null) {
            // A null array is returned as is, which also ends the recursion for entries whose
            // getChildren returns null.
            return null;
        }
        if (items.length > max) {
            List<MenuViewItem> keepItems = new ArrayList<MenuViewItem>(Arrays.asList(Arrays.copyOf(items, max - 1)));
            MenuViewItem[] subMenuItems = Arrays.copyOfRange(items, max - 1, items.length);
            BasicMenuViewItem moreItem = new BasicMenuViewItem(subMenuItems);
            moreItem.setDisplayName("More");
            moreItem.setChildren(subMenuItems);
            keepItems.add(moreItem);
            items = keepItems.toArray(new MenuViewItem[keepItems.size()]);
        }
        for (MenuViewItem item : items) {
            if (item instanceof BasicMenuViewItem) {
                BasicMenuViewItem abstractItem = (BasicMenuViewItem)item;
                abstractItem.setChildren(restrictMaxItemsPerMenu(abstractItem.getChildren(), max));
            }
        }
        return items;
    }

    private int getMaxMenuItemsForScreen(){
        // The limit is the main window's screen-bounds height divided by the preferred height of a
        // sample JMenuItem, and it is never below 10. Example: 1080 px / 20 px gives 54 entries
        // per level.
        Rectangle bounds = WindowManager.getDefault().getMainWindow().getGraphicsConfiguration().getBounds();
        int height = new JMenuItem("GetHeight").getPreferredSize().height;
        return Math.max(bounds.height / height, 10);
    }

    /**
     * Runs a whole collection of transforms in one request, after an optional confirmation.
     * ACTION_CAN_REPEAT is set to false in the constructor.
     */
    private static class TransformsAction extends AbstractAction{
        private final GraphID _graphID;
        private final Set<EntityID> _entities;
        private final Collection<? extends TransformDefinition> _transforms;
        private final boolean _ask;
        private final TransformServerInfo _server;
        private final boolean _runAll;

        public TransformsAction(Collection<? extends TransformDefinition> defs, TransformServerInfo server, boolean ask, GraphID graphID, Set<EntityID> entities, boolean runAll) {
            _graphID = graphID;
            _entities = entities;
            _transforms = defs;
            _ask = ask;
            _server = server;
            _runAll = runAll;
            putValue(MenuViewFactory.ACTION_CAN_REPEAT, Boolean.FALSE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(ask())
                TransformRequestProcessor.getDefault().runTransforms(_transforms, _server, _graphID, _entities, _runAll, TransformRunOrigin.fromDirectRun());
        }

        private boolean ask(){
            // Of the Yes/No/Cancel choices, only Yes runs the transforms; No, Cancel or closing
            // the dialog does nothing.
            if(_ask){
                NotifyDescriptor nd = new NotifyDescriptor.Confirmation("Running " + getDisplayName()
                        + " can take a long time and might not return valuable results.\nAre you sure you want to do that?",
                                                                        "Run " + getDisplayName(), NotifyDescriptor.YES_NO_CANCEL_OPTION);
                return DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.YES_OPTION;
            }else
                return true;
        }

        private String getDisplayName(){
            // Reads the standard Action.NAME key, so the prompt shows whatever name has been put
            // on this action.
            return (String)getValue("Name");
        }
    }

    /**
     * Runs a single transform, bound to the chosen server or to null when no server was resolved.
     */
    private static class TransformAction extends AbstractAction{
        private final GraphID _graphID;
        private final Set<EntityID> _entities;
        private final TransformDefinition _transform;
        private final TransformServerInfo _server;

        public TransformAction(TransformDefinition def, TransformServerInfo server, GraphID graphID, Set<EntityID> entities) {
            _graphID = graphID;
            _entities = entities;
            _transform = def;
            _server = server;
            putValue(MenuViewFactory.ACTION_CAN_REPEAT, Boolean.FALSE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TransformRequestProcessor.getDefault().runTransform(_transform, _server, _graphID, _entities, TransformRunOrigin.fromDirectRun());
        }
    }

    private static class ShowUrlAction implements ActionListener {
        private final String _url;

        public ShowUrlAction(String url) {
            _url = url;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // A URL that FileUtilities reports as a remote file URL is not opened. A malformed
                // string is passed to Exceptions.printStackTrace instead of being thrown.
                URL url = new URL(_url);
                if(!FileUtilities.isRemoteFileURL(url))
                    HtmlBrowser.URLDisplayer.getDefault().showURL(url);
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }        
    }
    
    private static class TransformSettingsAction implements ActionListener {
        private final String _name;

        public TransformSettingsAction(String name){
            _name = name;           
        }

        @Override
        public void actionPerformed(ActionEvent e) {
           // Opens the transform in the transform manager by its name, the only state this action
           // keeps.
           TransformManager.getDefault().openTransform(_name);
        }
    }

}
