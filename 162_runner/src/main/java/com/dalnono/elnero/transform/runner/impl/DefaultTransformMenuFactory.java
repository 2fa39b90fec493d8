/*
 * Builds the popup-menu item tree for a set of selected nodes. Each node's TypedPropertyBag is fed
 * to the transform selector, and the resulting candidate transforms are laid out either as a flat
 * list of action items or as set submenus, with a trailing run-all item. When no transform
 * applies, utility actions registered under a lookup path are shown instead. The layout choices
 * come from the private flag methods, which return fixed values. Each leaf item wraps an action
 * that passes its transform or transforms, an optional server and the captured nodes to the run
 * manager when fired.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.runner.TransformMenuFactory;
import com.dalnono.elnero.transform.runner.TransformRunManager;
import com.dalnono.elnero.transform.runner.TransformSelector;
import com.dalnono.elnero.util.ListMap;

import java.awt.event.ActionEvent;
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

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * Holds no instance fields; every getMenuItems call builds a fresh item tree from the current
 * selector, server registry and set repository.
 */
public class DefaultTransformMenuFactory extends TransformMenuFactory
{
    /**
     * Codes compared against tasSelection(): with FIRST the whole menu is grouped by server at the
     * top level, while with LAST servers are resolved per transform in createTransformNode.
     */
    public static final int TAS_SELECTION_FIRST = 0;
    public static final int TAS_SELECTION_LAST = 1;
    public static final int TAS_SELECTION_RANDOM = 2;
    /**
     * Codes compared against the sorting flags; only SORT_ASCENDING causes a sort, and any other
     * value keeps insertion order.
     */
    public static final int SORT_NONE = 0;
    public static final int SORT_ASCENDING = 1;
    
    @Override
    public Item[] getMenuItems(Node[] nodes)
    {
        // Candidates come from the global TransformSelector, which walks the nodes through
        // EntityIterator.
        Set<TransformDefinition> transforms = getTransforms(nodes);
        // Since showUtilityActionsIfEmpty() returns true, an empty candidate set never reaches the
        // set or transform builders, so those builders only see non-empty input from this path.
        if(transforms.size() == 0 && showUtilityActionsIfEmpty())
        {
            return createUtilityActions();
        }
        else
        {
            if(tasSelection() == TAS_SELECTION_FIRST)
            {
                // Server grouping replaces the normal layout only when the transforms span at
                // least two servers; with a single group, control falls through to the ordinary
                // layout below.
                Map<TransformServerInfo, Collection<TransformDefinition>> tasTransforms = getTransformsByTas(transforms);
                if(tasTransforms.size() > 1)
                {
                    Item[] res = new Item[tasTransforms.size()];
                    int i = 0;
                    for(Map.Entry<TransformServerInfo, Collection<TransformDefinition>> server : tasTransforms.entrySet())
                    {
                        AbstractItem child = new AbstractItem(getMenuNodes(server.getValue(), nodes));
                        child.setDisplayName(server.getKey().getDisplayName());
                        child.setDescription(server.getKey().getDescription());
                        res[i] = child;
                    }

                    if(tasSorting() == SORT_ASCENDING)
                    {
                        Arrays.sort(res, new DisplayAscendingComparator());
                    }
                    
                    return res;
                }
            }
            
            return getMenuNodes(transforms, nodes);
        }
    }
    
    /**
     * Chooses between the set layout and a flat list; in the flat list, the 'All transforms' item,
     * if there is one, is passed to createTransforms as its extra trailing item.
     */
    private Item[] getMenuNodes(Collection<TransformDefinition> transforms, Node[] nodes)
    {
        if(showSets())
        {
            return createSets(transforms, nodes);
        }
        else
        {
            Item allTransforms = createAllTransformsNode(transforms, nodes);
            return createTransforms(transforms, allTransforms, nodes);
        }
    }
    
    /**
     * With exactly one registered server, every transform is mapped to it without checking that
     * server's transform list. Otherwise a transform is placed under each server whose transform
     * names include its name, so it can appear under several servers, or under none.
     */
    private Map<TransformServerInfo, Collection<TransformDefinition>> getTransformsByTas(Collection<TransformDefinition> transforms)
    {
        Collection<TransformServerInfo> tases = TransformServerRegistry.getDefault().getAll();
        Map<TransformServerInfo, Collection<TransformDefinition>> tasTransforms = new ListMap<TransformServerInfo, Collection<TransformDefinition>>();
        if(tases.size() == 1)
        {
            TransformServerInfo tas = tases.iterator().next();
            tasTransforms.put(tas, transforms);
        }
        else
        {
            for(TransformDefinition transform : transforms)
            {
                for(TransformServerInfo tas : tases)
                {
                    if(tas.getTransforms().contains(transform.getName()))
                    {
                        addToMap(tasTransforms, tas, transform);
                    }
                }
            }
        }
        return tasTransforms;
    }

    /**
     * Creates the per-server list on first use, so a server that matches no transform never gets
     * an entry.
     */
    private static void addToMap(Map<TransformServerInfo, Collection<TransformDefinition>> tasTransforms, TransformServerInfo tas, TransformDefinition transform)
    {
        Collection<TransformDefinition> transforms = tasTransforms.get(tas);
        if(transforms == null)
        {
            transforms = new LinkedList<TransformDefinition>();
            tasTransforms.put(tas, transforms);
        }
        transforms.add(transform);
    }
    
    private Set<TransformDefinition> getTransforms(Node[] nodes)
    {
        return TransformSelector.getDefault().getCandidateTransforms(new EntityIterator(nodes));
    }
    
    /**
     * Fixed layout switches read by the builders below; each returns a constant, so changing the
     * menu shape means changing a returned value here.
     */
    private boolean showUtilityActionsIfEmpty(){return true;}

    private boolean showSets(){return true;}
    private boolean showEmptySets(){return false;}
    private boolean showRunAllTransforms(){return true;}
    private boolean showRunAllInThisSet(){return true;}
    private boolean addOrphanTransformsAsSet(){return true;}
    private boolean askWhenRunningAllTransforms(){return true;}
    private boolean showAllSet(){return true;}
    private int tasSelection(){return TAS_SELECTION_LAST;}
    private int tasSorting(){return SORT_ASCENDING;}
    private int setSorting(){return SORT_ASCENDING;}
    private int transformSorting(){return SORT_ASCENDING;}
    
    /**
     * Overload with no trailing extra item.
     */
    private Item[] createTransforms(Collection<TransformDefinition> transforms, Node[] nodes)
    {
        return createTransforms(transforms, null, nodes);
    }
    
    /**
     * Builds one item per transform, then, when extraItem is given, appends a null entry followed
     * by extraItem. With ascending transform sorting, the whole array is sorted by
     * DisplayAscendingComparator, including that null entry and the extra item.
     */
    private Item[] createTransforms(Collection<TransformDefinition> transforms, Item extraItem, Node[] nodes)
    {
        List<Item> items = new ArrayList<Item>();

        for (TransformDefinition transform : transforms)
        {
            items.add(createTransformNode(transform, nodes));
        }
        if(extraItem != null)
        {
            items.add(null);
            items.add(extraItem);
        }
        
        Item[] res = items.toArray(new Item[items.size()]);
        
        if(transformSorting() == SORT_ASCENDING)
        {
            Arrays.sort(res, new DisplayAscendingComparator());
        }
        
        return res;
    }
    
    /**
     * Layout order: the 'All Transforms' submenu, then one submenu per repository set that shares
     * a candidate (sorted by display name), then orphans, then a null entry and the run-all item.
     * A transform in several sets appears in each of them.
     */
    private Item[] createSets(Collection<TransformDefinition> transforms, Node[] nodes)
    {
        boolean showEmptySets = showEmptySets();
        
        List<Item> items = new ArrayList<Item>();
        // Starts as a copy of all candidates; every transform that lands in a shown set is
        // removed, so whatever remains belongs to no shown set.
        Set<TransformDefinition> orphans = new HashSet<TransformDefinition>();
        orphans.addAll(transforms);
        
        if(showAllSet())
        {
            Item setNode = createAllSetNode(transforms, nodes);
            // The submenu has one child per candidate, so it is skipped only when the candidate
            // collection is empty.
            if(setNode.getChildren().length > 0)
            {
                items.add(createAllSetNode(transforms, nodes));
            }
        }
        Collection<TransformSet> sets = TransformSetRepository.getDefault().allSets();
        List<Item> setItems = new ArrayList<Item>();
        for (TransformSet set : sets)
        {
            // getIntersection limits each set to the current candidates; for example, candidates
            // {A,B,C} and a set {B,D} give a submenu holding only B, and B is removed from the
            // orphans. Since showEmptySets() is false, sets with no overlap are left out.
            Set<TransformDefinition> setTransforms = set.getIntersection(transforms);
            if(!setTransforms.isEmpty() || showEmptySets)
            {
                orphans.removeAll(setTransforms);
                setItems.add(createSetNode(set.getName(), set.getDescription(), setTransforms, nodes));
            }
        }
        if(setSorting() == SORT_ASCENDING)
        {
            Collections.sort(setItems, new DisplayAscendingComparator());
        }
        items.addAll(setItems);
        
        Item allTransforms = createAllTransformsNode(transforms, nodes);
        // If neither the all-set submenu nor any set submenu was added, falls back to the flat
        // transform list, ending with the run-all item.
        if(items.isEmpty())
        {
            return createTransforms(transforms, allTransforms, nodes);
        }
        else
        {
            if (!orphans.isEmpty())
            {
                // Orphans go into a trailing 'Other transforms' submenu; the other branch appends
                // them as individual items after the set submenus.
                if(addOrphanTransformsAsSet())
                {
                    items.add(createSetNode("Other transforms", "Transforms that are not in any set", orphans, nodes));
                }
                else
                {
                    items.addAll(Arrays.asList(createTransforms(orphans, null, nodes)));
                }
            }
            
            // allTransforms is null when showRunAllTransforms() is false or there are no
            // candidates; otherwise a null entry and the run-all item close the list.
            if(allTransforms != null)
            {
                items.add(null);
                items.add(allTransforms);
            }
            
            Item[] res = items.toArray(new Item[items.size()]);
            return res;
        }
    }
    
    /**
     * Returns null instead of an item when run-all is switched off or there is nothing to run;
     * createSets and createTransforms both skip a null result.
     */
    private Item createAllTransformsNode(Collection<TransformDefinition> transforms, Node[] nodes)
    {
        if(showRunAllTransforms() && transforms.size() > 0)
        {
            // The confirm flag comes from askWhenRunningAllTransforms(), so running every
            // candidate at once asks the user first.
            return createTransformsNode("All transforms", transforms, askWhenRunningAllTransforms(), nodes);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * No server is given to TransformsAction, so the run manager receives a null server for this
     * batch run.
     */
    private Item createTransformsNode(String name, Collection<TransformDefinition> transforms, boolean ask, Node[] nodes)
    {
        AbstractItem item = new AbstractItem(new TransformsAction(transforms, null, ask, nodes));
        item.setDisplayName(name);
        return item;
    }
    
    /**
     * With TAS_SELECTION_LAST, servers are looked up per transform. No server gives an action with
     * a null server; one server gives an action bound to it; two or more give a submenu with one
     * action per server. Any other tasSelection value always yields a null server.
     */
    private Item createTransformNode(TransformDefinition transform, Node[] nodes)
    {
        AbstractItem child;
        if(tasSelection() == TAS_SELECTION_LAST)
        {
            Set<TransformServerInfo> tases = TransformServerRegistry.getDefault().findServers(transform.getName(), true);
            if(tases.size() == 0)
            {
                child = createActionItem(transform, null, nodes);
            }
            else if(tases.size() == 1)
            {
                child = createActionItem(transform, tases.iterator().next(), nodes);
            }
            else
            {
                child = new AbstractItem(createTasChildren(tases, transform, nodes));
            }
        }
        else
        {
            child = createActionItem(transform, null, nodes);
        }
        // Set last so that, when the item wraps an action, the label and description also reach
        // that action's NAME and SHORT_DESCRIPTION; for a server submenu only the item's own
        // fields change.
        child.setDescription(transform.getDescription());
        child.setDisplayName(transform.getDisplayName());
        
        return child;
    }
    
    /**
     * Each child runs the same transform on a different server and is labelled with that server's
     * name and description; i supplies the array slot because the set has no index.
     */
    private Item[] createTasChildren(Set<TransformServerInfo> tases, TransformDefinition transform, Node[] nodes)
    {
        AbstractItem[] items = new AbstractItem[tases.size()];
        int i = 0;
        for(TransformServerInfo tas : tases)
        {
            items[i] = new AbstractItem(new TransformAction(transform, tas, nodes));
            items[i].setDescription(tas.getDescription());
            items[i].setDisplayName(tas.getDisplayName());
            i++;
        }
        
        if(tasSorting() == SORT_ASCENDING)
        {
            Arrays.sort(items, new DisplayAscendingComparator());
        }
        
        return items;
    }
    
    /**
     * The settings URL is set to the transform's name, and AbstractItem.getDisplayName falls back
     * to it when no display name is set.
     */
    private AbstractItem createActionItem(TransformDefinition transform, TransformServerInfo tas, Node[] nodes)
    {
        AbstractItem item = new AbstractItem(new TransformAction(transform, tas, nodes));
        item.setHelpUrl(transform.getHelpUrl());
        item.setSettingsUrl(transform.getName());
        return item;
    }
    
    /**
     * Copying to length+2 leaves a null entry between the sorted transform items and the appended
     * 'All in this set' item. This is the same null-then-item shape createTransforms uses, and
     * this run item does not ask for confirmation.
     */
    private Item createSetNode(String name, String description, Collection<TransformDefinition> setTransforms, Node[] nodes)
    {
        Item[] items = createTransforms(setTransforms, nodes);
        if(items.length > 0 && showRunAllInThisSet())
        {
            items = Arrays.copyOf(items, items.length+2);
            items[items.length-1] = createTransformsNode("All in this set", setTransforms, false, nodes);
        }
        
        AbstractItem item = new AbstractItem(items);
        item.setDisplayName(name);
        item.setDescription(description);
        return item;
    }
    
    /**
     * Same shape as createSetNode, but over all candidates; the trailing item comes from
     * createAllTransformsNode, so it asks for confirmation before running.
     */
    private Item createAllSetNode(Collection<TransformDefinition> setTransforms, Node[] nodes)
    {
        Item[] items = createTransforms(setTransforms, nodes);
        if(items.length > 0 && showRunAllInThisSet())
        {
            items = Arrays.copyOf(items, items.length+2);
            items[items.length-1] = createAllTransformsNode(setTransforms, nodes);
        }
        
        AbstractItem item = new AbstractItem(items);
        item.setDisplayName("All Transforms");
        item.setDescription("All transforms independent of their set");
        return item;
    }
    
    /**
     * Null entries in the action list from the layer path are kept as null items at the same
     * positions in the returned array.
     */
    private Item[] createUtilityActions()
    {
        List<? extends Action> actions = Utilities.actionsForPath("Elnero/ContextActions/EmptyTransformPopup");
        Item[] items = new Item[actions.size()];
        for(int i = 0; i < actions.size(); i++)
        {
            if(actions.get(i) == null)
            {
                items[i] = null;
            }
            else
            {
                items[i] = new AbstractItem(actions.get(i));
            }
        }
        return items;
    }
    
    /**
     * Serves as both the Iterable handed to the selector and its iterator. iterator() returns a
     * fresh instance starting at index 0, so the node array can be walked again, while each
     * instance is single-pass.
     */
    private static class EntityIterator implements Iterable<TypedPropertyBag>, Iterator<TypedPropertyBag>
    {
        private Node[] _nodes;
        private int _index = 0;
        
        public EntityIterator(Node[] nodes)
        {
            _nodes = nodes;
        }
        
        @Override
        public Iterator<TypedPropertyBag> iterator()
        {
            return new EntityIterator(_nodes);
        }

        @Override
        public boolean hasNext()
        {
            return _index < _nodes.length;
        }

        @Override
        public TypedPropertyBag next()
        {
            // Yields whatever the node's lookup returns for TypedPropertyBag, which is null when
            // the node has none.
            Node node = _nodes[_index++];
            return node.getLookup().lookup(TypedPropertyBag.class);
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not supported.");
        }
        
    }

    /**
     * Runs a whole collection of transforms in one run-manager call, optionally only after a
     * yes/no/cancel confirmation.
     */
    private static class TransformsAction extends AbstractAction
    {
        private Node[] _activatedNodes;
        private Collection<? extends TransformDefinition> _transforms;
        private final boolean _ask;
        private TransformServerInfo _server;
        
        public TransformsAction(Collection<? extends TransformDefinition> transforms, TransformServerInfo server, boolean ask, Node[] activatedNodes)
        {
            _activatedNodes = activatedNodes;
            _transforms = transforms;
            _ask = ask;
            _server = server;
            putValue(ACTION_CAN_REPEAT, Boolean.FALSE);
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (ask())
            {
                TransformRunManager.getDefault().runTransforms(_transforms, _server, _activatedNodes);
            }
        }

        /**
         * Only YES proceeds; NO, CANCEL or closing the dialog all skip the run.
         */
        private boolean ask()
        {
            if (_ask)
            {
                NotifyDescriptor.Confirmation confirm = new NotifyDescriptor.Confirmation(
                        "Running " + getDisplayName() + " can take a long time and might not return valuable results.\n" +
                        "Are you sure you want to do that?",
                        "Run " + getDisplayName(),
                        NotifyDescriptor.YES_NO_CANCEL_OPTION);

                return DialogDisplayer.getDefault().notify(confirm) ==
                       NotifyDescriptor.YES_OPTION;
            }
            else
            {
                return true;
            }
        }

        /**
         * Reads the label that AbstractItem.setDisplayName wrote into Action.NAME, so the prompt
         * names the menu text, for example 'Run All transforms'.
         */
        private String getDisplayName()
        {
            return (String) getValue(Action.NAME);
        }
    }

    /**
     * Runs a single transform against the nodes captured when the menu was built, on the given
     * server or with null when none was chosen.
     */
    private static class TransformAction extends AbstractAction
    {
        private Node[] _activatedNodes;
        private TransformDefinition _transform;
        private TransformServerInfo _server;
        
        public TransformAction(TransformDefinition transform, TransformServerInfo server, Node[] activatedNodes)
        {
            _activatedNodes = activatedNodes;
            _transform = transform;
            _server = server;
            putValue(ACTION_CAN_REPEAT, Boolean.FALSE);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            TransformRunManager.getDefault().runTransform(_transform, _server, _activatedNodes);
        }
    }

    /**
     * Either a leaf that wraps an action and has an empty child array, or a submenu that has
     * children and no action. The label and description setters copy their values into the action
     * when there is one.
     */
    private static class AbstractItem extends Item
    {
        private Action _action;
        private Item[] _children;
        private String _displayName;
        private String _description;
        private String _help;
        private String _settings;

        public AbstractItem(Action action)
        {
            this(new Item[0], action);
        }
        
        public AbstractItem(Item[] children)
        {
            this(children, null);
        }
        
        private AbstractItem(Item[] children, Action action)
        {
            _action = action;
            _children = children;
        }

        public void setSettingsUrl(String settings)
        {
            _settings = settings;
        }

        @Override
        public String getSettingsUrl()
        {
            return _settings;
        }

        @Override
        public Action getAction()
        {
            return _action;
        }

        @Override
        public Item[] getChildren()
        {
            return _children;
        }

        @Override
        public String getDisplayName()
        {
            // Falls back to the settings URL, which createActionItem sets to the transform name.
            return _displayName != null ? _displayName : getSettingsUrl();
        }

        @Override
        public String getDescription()
        {
            return _description;
        }

        public void setDisplayName(String name)
        {
            _displayName = name;
            if(_action != null)
            {
                _action.putValue(Action.NAME, name);
            }
        }

        public void setDescription(String description)
        {
            _description = description;
            if(_action != null)
            {
                _action.putValue(Action.SHORT_DESCRIPTION, description);
            }
        }

        public void setHelpUrl(String help)
        {
            _help = help;
        }

        @Override
        public String getHelpUrl()
        {
            return _help;
        }
    }

}
