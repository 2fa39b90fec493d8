/*
 * Supplies the machine entries of the run tree and context menu for the current graph selection.
 * createItems asks MachinesForNodes which machines fit the selected entities, and falls back to
 * machines that need no input entity when nothing is selected. It then wraps them as a flat,
 * filtered list or as a list with a leading Favorites category. Run items are cached per component
 * and machine name, so repeated rebuilds reuse the same objects. That lets the runtime listener
 * attach live progress children to the very items the tree shows. Listeners on runtime events,
 * favorites and the repository trigger refreshes.
 */
package com.dalnono.elnero.automation.treelist;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineManager;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.automation.MachineRuntimeEvent;
import com.dalnono.elnero.automation.MachineRuntimeListener;
import com.dalnono.elnero.automation.RuntimeState;
import com.dalnono.elnero.automation.favs.MachineFavorites;
import com.dalnono.elnero.automation.view.MachineInputProvider;
import com.dalnono.elnero.automation.view.startup.MachinesForNodes;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.runregistry.favs.RunFavorites;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunProviderItemComparator;
import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.ui.graph.run.GlobalContextRunProvider;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.repository.RepositoryEvent;
import com.dalnono.elnero.util.repository.RepositoryListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

public class MachineRunProvider extends GlobalContextRunProvider {
    private static final String FAVORITES = "Favorites";
    private static final String FAVORITES_LAF_PREFIX = "machines-item-fav";
    /**
     * Outer key is the component name such as "run-view"; inner key is the machine name.
     */
    private final Map<String, Map<String, MachineRunItem>> _itemCache = new HashMap<>();
    /**
     * Rebuilt on each createItems call and published to RunFavorites through updateFavorites.
     */
    private final List<RunnableItem> _favorites = new ArrayList<>();

    public MachineRunProvider() {
        // The three listeners are registered before the first updateItems, so changes during or
        // after the initial build are not missed.
        MachineManager.getDefault().addMachineListener(new MachineRunListener());
        MachineFavorites.getDefault().addPropertyChangeListener(new MachineFavoritesListener());
        MachineRepository.getDefault().addRepositoryListener(new MachineRepositoryListener());
        
        updateItems();
    }

    @Override
    public int getPosition() {
        // Ordering value among run providers; this provider reports 1000.
        return 1000;
    }

    /**
     * Shared by the item classes, so each machine item appears only in the run view and the
     * context menu.
     */
    public static boolean isShowIn(String componentName) {
        return "run-view".equals(componentName) || 
               "context-menu".equals(componentName);
    }
    
    @Override
    public void run(List<RunProviderItem> items, GraphID graphID, Set<EntityID> entities) {
        // Acts only on a single selected item; a multi-selection, or a selection that is a
        // category or placeholder, does nothing.
        if (items.size() == 1) {
            RunProviderItem item = items.iterator().next();
            if (item instanceof MachineRunItem) {
                MachineRunItem runItem = (MachineRunItem) item;
                if (runItem.canRun()) {
                    runItem.run(graphID, entities);
                }
            }
        }
    }
    
    @Override
    protected void updateFavorites() {
        RunFavorites.getDefault().setFavorites(this, _favorites);
    }

    /**
     * Rebuilds the favorites list as a side effect, which is why _favorites is cleared before the
     * gating checks. A null graph, null entities or a false LicenseFeatures.isTransformRunAllowed() yields an empty list.
     */
    @Override
    protected List<RunProviderItem> createItems(String component, GraphID graphID, Set<EntityID> entities) {
        List<MachineDescriptor> machines = null;
        try {
            // On an IO failure, machines stays null and the method continues as though no machine
            // matched.
            machines = MachinesForNodes.get(graphID, entities);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        _favorites.clear();
        if(graphID != null && entities != null && LicenseFeatures.isTransformRunAllowed()) {
            if(machines == null || machines.isEmpty()) {
                // The no-input fallback applies only when no entities are selected; a selection
                // that matches no machine returns an empty list.
                if(entities.isEmpty()){
                    machines = getNoInputEntityTypeMachines(graphID);
                }
                
                if(machines == null || machines.isEmpty()){
                    return Collections.emptyList();
                }
            }
            
            // A non-empty filter switches to the flat, sorted view without a Favorites category;
            // the text is lowercased here once so matching ignores case.
            String filterText = getFilterText(component);
            if(!StringUtilities.isNullOrEmpty(filterText)){
                return toFilteredItems(filterText.toLowerCase(), machines, component);
            }
            return toItems(machines, component);
        }
        return Collections.emptyList();
    }

    /**
     * Collects repository machines whose input descriptor needs no entity type and that are not
     * local in scope, and only if the graph holds at least one entity.
     */
    private List<MachineDescriptor> getNoInputEntityTypeMachines(GraphID graphID) {
        List<MachineDescriptor> machines = new ArrayList<>();
        try {
            MachineInputProvider inputProvider = MachineInputProvider.getDefault();
            for (MachineDescriptor machineDescriptor : MachineRepository.getDefault().getAll(true)) {
                MachineInput input = inputProvider.getInputDescriptor(machineDescriptor);
                if(inputProvider.isNonInputEntityTypeMachines(input) 
                        && !inputProvider.isLocalScope(machineDescriptor)
                        && !GraphStoreHelper.getEntityIDs(graphID).isEmpty()){
                    machines.add(machineDescriptor);
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return machines;
    }

    private List<RunProviderItem> toFilteredItems(String filterText, List<MachineDescriptor> machines, String component) {
        machines = filter(filterText, machines);
        
        // A filter that matches nothing still yields one category, holding the "(No Machines)"
        // placeholder, so the tree shows why it is empty.
        List rootItems = machines.isEmpty() ? 
                Collections.<RunProviderItem>singletonList(new NoMachinesItem()) :
                createMachineRunItems(machines, component);
        MachinesItem machinesItem = new MachinesItem(rootItems);
        return Collections.<RunProviderItem>singletonList(machinesItem);
    }

    private List<MachineDescriptor> filter(String filterText, List<MachineDescriptor> machines) {
        return machines.stream().filter(m -> filterKeepMachine(filterText, m)).collect(Collectors.toList());
    }

    private boolean filterKeepMachine(String filterText, MachineDescriptor machine) {
        String displayName = machine.getDisplayName();
        // Matching is a case-insensitive substring test, e.g. filter "Scan" becomes "scan" and
        // keeps "Port Scanner"; machines without a display name are dropped.
        return displayName != null && displayName.toLowerCase().contains(filterText);
    }

    private ArrayList<MachineRunItem> createMachineRunItems(List<MachineDescriptor> machines, String component) {
        ArrayList<MachineRunItem> machineRunItems = new ArrayList<>();
        for (MachineDescriptor m : machines) {
            MachineRunItem runItem = getMachineRunItem(m, component);
            if(runItem.isFavorite())
                _favorites.add(runItem);
            machineRunItems.add(runItem);
        }
        // Only the filtered view is sorted here; toItems keeps the order MachinesForNodes
        // returned.
        Collections.sort(machineRunItems, new RunProviderItemComparator());
        return machineRunItems;
    }
    
    /**
     * Favorites appear twice: once inside the Favorites set and again in the main list, both as
     * the same cached instance. The set is built from the descriptor's flag, while _favorites uses
     * runItem.isFavorite(), which reads the repository again.
     */
    private List<RunProviderItem> toItems(final List<MachineDescriptor> machines, String component) {
        List<MachineRunItem> props = new ArrayList<>();
        for (MachineDescriptor machine : machines) {
            if(machine.isFavorite())
                props.add(getMachineRunItem(machine, component));
        }
        List<RunProviderItem> items = new ArrayList<>();
        if(!props.isEmpty())
            items.add(new MachineSetItem(FAVORITES, props, FAVORITES_LAF_PREFIX));
        for (MachineDescriptor m : machines) {
            MachineRunItem runItem = getMachineRunItem(m, component);
            if(runItem.isFavorite())
                _favorites.add(runItem);
            items.add(runItem);
        }
        return Collections.<RunProviderItem>singletonList(new MachinesItem(items));
    }
    
    private MachineRunItem getMachineRunItem(MachineDescriptor machine, String component) {
        // Creates the per-component map on first use; the outer map is not thread-safe, so calls
        // are expected on one thread.
        Map<String, MachineRunItem> itemCacheForComponent = _itemCache.get(component);
        if(itemCacheForComponent == null){
            itemCacheForComponent = new HashMap<>();
            _itemCache.put(component, itemCacheForComponent);
        }
        
        String machineName = machine.getName();
        MachineRunItem runItem = itemCacheForComponent.get(machineName);
        if(runItem == null){
            // The component passed in becomes the item's rootComponent for analytics.
            runItem = new MachineRunItem(machineName, component);
            itemCacheForComponent.put(machineName, runItem);
        }
        return runItem;
    }
    
    /**
     * Keeps running children in step with machine runtime events, then asks the tree to repaint.
     */
    private class MachineRunListener implements MachineRuntimeListener {
        @Override
        public void machineProgress(MachineRuntimeEvent event) {
            MachineDescriptor machine = event.getMachine();
            // Always uses the "run-view" cache, so progress children attach only to run-view
            // items, not to context-menu ones.
            MachineRunItem runItem = getMachineRunItem(machine, "run-view");
            
            RuntimeState state = event.getState();
            switch (state) {
                case Running:
                case Paused:
                case Waiting:
                    // Active states create the child on first use and update it; its setters fire
                    // change events only when a value really changes.
                    MachineRunningItem child = getOrCreateRunningItem(runItem);
                    child.setState(state);
                    
                    String msg = event.getMessage();
                    // A null message keeps the previous text rather than clearing it.
                    if(msg != null)
                        child.setMessage(msg);
                    break;
                    
                case Completed:
                case Cancelled:
                case Failed:
                    // Any terminal state removes the child, so the running row disappears from the
                    // tree.
                    runItem.setChild(null);
                    break;
            }
            // Events may come from a worker thread; fireItemsChanged is always run on the Swing
            // event thread.
            if(SwingUtilities.isEventDispatchThread())
                fireItemsChanged();
            else
                SwingUtilities.invokeLater(() -> fireItemsChanged());
        }

        private MachineRunningItem getOrCreateRunningItem(MachineRunItem runItem) {
            MachineRunningItem child = runItem.getChild();
            if(child == null){
                // The running child takes the descriptor as it is when the run is first seen.
                child = new MachineRunningItem(runItem.getMachine());
                runItem.setChild(child);
            }
            return child;
        }
    }

    private class MachineFavoritesListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any favorites property change triggers a refresh, so the Favorites category and the
            // RunFavorites list can catch up.
            updateItems();
        }
    }

    private class MachineRepositoryListener implements RepositoryListener {
        @Override
        public void onItemAdded(RepositoryEvent evt) {
            // Added, changed and removed machines all trigger the same refresh.
            updateItems();
        }
                            
        @Override
        public void onItemChanged(RepositoryEvent evt) {
            updateItems();
        }
                            
        @Override
        public void onItemRemoved(RepositoryEvent evt) {
            updateItems();
        }

    }
}
