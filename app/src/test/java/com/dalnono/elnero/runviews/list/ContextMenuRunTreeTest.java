package com.dalnono.elnero.runviews.list;

import static org.junit.Assert.assertEquals;

import com.dalnono.elnero.automation.treelist.NoMachinesItem;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.RunProvider;
import com.dalnono.elnero.runregistry.RunRegistry;
import com.dalnono.elnero.runregistry.item.AbstractRunCategoryItem;
import com.dalnono.elnero.runregistry.item.AbstractRunnableItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.util.ui.treelist.TreeListItem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The right-click menu's run tree lists the machines directly, as it does the transforms; the
 * "(No Machines)" placeholder is no machine and stays under the Machines category.
 */
public class ContextMenuRunTreeTest {

    @Test
    public void machinesAreListedDirectlyAndThePlaceholderStaysInItsCategory() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        Registry registry = new Registry();
        // the registry the program's run trees read (RunRegistry.getDefault)
        Field field = RunRegistry.class.getDeclaredField("_default");
        field.setAccessible(true);
        field.set(null, registry);
        RootRunProviderTreeListItem root = new RootRunProviderTreeListItem("context-menu");

        registry.setMachines(List.of(new Machine("machine.Footprint"), new Machine("machine.Company")));
        assertEquals(List.of("machine.Footprint", "machine.Company"), names(root));

        registry.setMachines(List.of(new NoMachinesItem()));
        assertEquals(List.of("elnero.builtin.Machines"), names(root));
    }

    private static List<String> names(TreeListItem item) {
        List<String> names = new ArrayList<>();
        for (TreeListItem child : item.getChildren()) {
            names.add(child.getName());
        }
        return names;
    }

    private static class Machine extends AbstractRunnableItem {
        private final String _name;

        Machine(String name) {
            _name = name;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getDisplayName() {
            return _name;
        }

        @Override
        public List<? extends RunProviderItem> getChildren() {
            return Collections.emptyList();
        }

        @Override
        public boolean canRun() {
            return true;
        }

        @Override
        public void run(GraphID graphID, Set<EntityID> entities) {
        }

        @Override
        public void setFavorite(boolean favorite) {
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    }

    /** The Machines category as the machine provider hands it over. */
    private static class Machines extends AbstractRunCategoryItem {
        private final List<RunProviderItem> _children;

        Machines(List<RunProviderItem> children) {
            _children = children;
        }

        @Override
        public String getName() {
            return "elnero.builtin.Machines";
        }

        @Override
        public String getDisplayName() {
            return "Machines";
        }

        @Override
        public List<? extends RunProviderItem> getChildren() {
            return _children;
        }
    }

    private static class Registry extends RunRegistry {
        private final PropertyChangeSupport _support = new PropertyChangeSupport(this);
        private List<RunProviderItem> _items = Collections.emptyList();

        void setMachines(List<RunProviderItem> machines) {
            _items = List.of(new Machines(machines));
            _support.firePropertyChange(RunProvider.PROP_ITEMS_CHANGED, null, _items);
        }

        @Override
        public int getPosition() {
            return 0;
        }

        @Override
        public List<RunProviderItem> getItems(String component) {
            return _items;
        }

        @Override
        public void setFilterText(String component, String text) {
        }

        @Override
        public String getFilterText(String component) {
            return "";
        }

        @Override
        public void run(List<RunProviderItem> items, GraphID graphID, Set<EntityID> entities) {
        }

        @Override
        public boolean isUpdating() {
            return false;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            _support.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            _support.removePropertyChangeListener(listener);
        }
    }
}
