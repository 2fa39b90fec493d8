/*
 * Supplies the machine entries for the run view and the context menu, built from the machines that
 * apply to the selected graph entities. createItems resolves those machines, optionally filters
 * them by the component's filter text, and wraps them in one MachinesItem root. It reuses a cached
 * MachineRunItem per machine name, so state attached to an item survives rebuilds. While building,
 * it collects favourite items into _favorites, which updateFavorites hands to RunFavorites. A
 * runtime listener attaches, updates or clears each item's running child as machine events arrive,
 * then fires an items-changed notice on the Swing event thread; a favourites listener calls
 * updateItems on any favourites change.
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
import com.dalnono.elnero.licensing.A;
import com.dalnono.elnero.runregistry.favs.RunFavorites;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunProviderItemComparator;
import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.ui.graph.run.GlobalContextRunProvider;
import com.dalnono.elnero.util.StringUtilities;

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
   * Keyed by machine name; entries are added on first lookup and never removed, so each name maps
   * to one item for the provider's lifetime.
   */
  private final Map<String, MachineRunItem> _itemCache = new HashMap<String, MachineRunItem>();
  /**
   * Rebuilt on each createItems call: cleared at its start and filled only while items are built.
   */
  private final List<RunnableItem> _favorites = new ArrayList<RunnableItem>();

  public MachineRunProvider() {
    MachineManager.getDefault().addMachineListener(new MachineRunListener());
    MachineFavorites.getDefault().addPropertyChangeListener(new MachineFavoritesListener());
    updateItems();
  }

  @Override
  public int getPosition() {
    return 1000;
  }

  /**
   * Shared with MachineRunItem.isShowIn, so the provider and its items agree on the two components
   * where machines appear.
   */
  public static boolean isShowIn(String componentName) {
    return "run-view".equals(componentName) // NOI18N
        || "context-menu".equals(componentName); // NOI18N
  }

  @Override
  public void run(List<RunProviderItem> items, GraphID graphID, Set<EntityID> entities) {
    // Only a single selected item is run; a selection of zero or several items, or a single item
    // that is not a MachineRunItem, is ignored.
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

  protected void updateFavorites() {
    // Publishes the favourites collected by the most recent createItems call.
    RunFavorites.getDefault().setFavorites(this, _favorites);
  }

  protected List<RunProviderItem> createItems(String component, GraphID graphID, Set<EntityID> entities) {
    List<MachineDescriptor> machines = null;
    try {
      // A read failure is logged and leaves machines null, which is then handled the same as
      // having no machines.
      machines = MachinesForNodes.get(graphID, entities);
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
    }
    // Cleared even when the method returns an empty list below, so a build with no items leaves no
    // favourites.
    _favorites.clear();
    // Items are built only with a non-null graph and a non-null entity set and when A.B() returns
    // true; otherwise the result is empty.
    if (graphID != null && entities != null && A.B()) {
      if (machines == null || machines.isEmpty()) {

        // Only when no machines matched and no entities are selected does it fall back to machines
        // that need no input entity type.
        if(entities.isEmpty()) {
          machines = getNoInputEntityTypeMachines(graphID);
        }

        if (machines == null || machines.isEmpty())
          return Collections.EMPTY_LIST;
      }

      String filterText = getFilterText(component);
      // A non-empty filter is lower-cased here, and filterKeepMachine lower-cases display names,
      // so matching is a case-insensitive substring test; e.g. filter "Dns" keeps "To DNS Name".
      if (!StringUtilities.isNullOrEmpty(filterText)) {
        return toFilteredItems(filterText.toLowerCase(), machines);
      } else {
        return toItems(machines);
      }
    }
    return Collections.EMPTY_LIST;
  }

  private List<MachineDescriptor> getNoInputEntityTypeMachines(GraphID graphID) {
    List<MachineDescriptor> machines = new ArrayList<>();

    try {
      MachineInputProvider inputProvider = MachineInputProvider.getDefault();

      for (MachineDescriptor machineDescriptor : MachineRepository.getDefault().getAll(true)) {
        MachineInput input = inputProvider.getInputDescriptor(machineDescriptor);
        // Keeps machines whose input is flagged as needing no entity type and that are not local
        // in scope, and only when the graph holds at least one entity; that graph check is the
        // same for every machine.
        if(inputProvider.isNonInputEntityTypeMachines(input) && !inputProvider.isLocalScope(machineDescriptor) && !GraphStoreHelper.getEntityIDs(graphID).isEmpty()) {
          machines.add(machineDescriptor);
        }
      }

    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
    }

    return machines;
  }

  private List<RunProviderItem> toFilteredItems(String filterText, List<MachineDescriptor> machines) {
    machines = filter(filterText, machines);
    // When the filter removes every machine, the root holds a single NoMachinesItem instead of an
    // empty list.
    List rootItems = machines.isEmpty()
                     ? Collections.<RunnableItem>singletonList(new NoMachinesItem())
                     : createMachineRunItems(machines);
    MachinesItem machinesItem = new MachinesItem(rootItems);
    return Collections.<RunProviderItem>singletonList(machinesItem);
  }

  private List<MachineDescriptor> filter(final String filterText, List<MachineDescriptor> machines) {
    return machines.stream()
                   .filter(machine -> filterKeepMachine(filterText, machine))
                   .collect(Collectors.toList());
  }

  private boolean filterKeepMachine(String filterText, MachineDescriptor machine) {
    String displayName = machine.getDisplayName();
    // Machines without a display name never match a filter.
    return displayName != null && displayName.toLowerCase().contains(filterText);
  }

  private ArrayList<MachineRunItem> createMachineRunItems(List<MachineDescriptor> machines) {
    ArrayList<MachineRunItem> machineRunItems = new ArrayList<>();
    for (MachineDescriptor machine : machines) {
      MachineRunItem runItem = getMachineRunItem(machine);
      // Favourite state is read through the item, which re-reads the descriptor from the
      // repository.
      if(runItem.isFavorite()) {
        _favorites.add(runItem);
      }
      machineRunItems.add(runItem);
    }
    // Filtered results are sorted with RunProviderItemComparator; the unfiltered path in toItems
    // keeps the incoming order.
    Collections.sort(machineRunItems, new RunProviderItemComparator());
    return machineRunItems;
  }

  private List<RunProviderItem> toItems(List<MachineDescriptor> machines) {
    // Favourite machines appear twice: once in a leading Favorites set and again in the full list,
    // both as the same cached item instance.
    List<RunnableItem> favs = new ArrayList<RunnableItem>();
    for (MachineDescriptor machine : machines) {
      if (machine.isFavorite()) {
        favs.add(getMachineRunItem(machine));
      }
    }

    List<RunnableItem> items = new ArrayList<RunnableItem>();
    if (!favs.isEmpty()) {
      items.add(new MachineSetItem(FAVORITES, favs, FAVORITES_LAF_PREFIX));
    }
    for (MachineDescriptor machine : machines) {
      MachineRunItem runItem = getMachineRunItem(machine);
      if(runItem.isFavorite()) {
        _favorites.add(runItem);
      }
      items.add(runItem);
    }

    return Collections.<RunProviderItem>singletonList(new MachinesItem(items));
  }

  private MachineRunItem getMachineRunItem(MachineDescriptor machine) {
    String machineName = machine.getName();
    // The runtime listener attaches the running child to the item from this map, so a fresh item
    // per build would not carry that child.
    MachineRunItem runItem = _itemCache.get(machineName);
    if (runItem == null) {
      runItem = new MachineRunItem(machineName);
      _itemCache.put(machineName, runItem);
    }
    return runItem;
  }

  private class MachineRunListener implements MachineRuntimeListener {

    @Override
    public void machineProgress(MachineRuntimeEvent event) {
      MachineDescriptor machine = event.getMachine();
      MachineRunItem runItem = getMachineRunItem(machine);

      RuntimeState state = event.getState();
      // Terminal states drop the running child and active states create or update it; any other
      // state leaves the child unchanged but still fires a change.
      switch (state) {
        case Cancelled:
        case Completed:
        case Failed:
          runItem.setChild(null);
          break;
        case Paused:
        case Running:
        case Waiting:
          MachineRunningItem child = getOrCreateRunningItem(runItem);
          child.setState(state);
          String msg = event.getMessage();
          // A null message keeps the previously shown message rather than clearing it.
          if (msg != null) {
            child.setMessage(msg);
          }
          break;
      }
      // Listeners are notified on the Swing event thread: directly when already on it, otherwise
      // by queueing the call.
      if (SwingUtilities.isEventDispatchThread()) {
        fireItemsChanged();
      } else {
        SwingUtilities.invokeLater(() -> fireItemsChanged());
      }
    }

    private MachineRunningItem getOrCreateRunningItem(MachineRunItem runItem) {
      MachineRunningItem child = runItem.getChild();
      if (child == null) {
        child = new MachineRunningItem(runItem.getMachine());
        runItem.setChild(child);
      }
      return child;
    }

  }

  private class MachineFavoritesListener implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // Any property change triggers updateItems, whichever property or machine changed.
      updateItems();
    }
  }
}
