package com.dalnono.elnero.ui.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.merging.GraphMergerFactory;
import com.dalnono.elnero.ui.graph.transactions.merging.TransactionGraphMergerFactory;
import com.dalnono.elnero.util.ui.dnd.ElneroGlobalDropHandler;
import com.dalnono.elnero.util.ui.laf.Installer;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.XMLFileSystem;

/**
 * The graph window's actions in the menus the program builds, and the services it looks
 * up: entity colours by type, the graph file drop and the undoable merges.
 */
public class GraphServicesTest {

    @BeforeClass
    public static void userDir() throws Exception {
        GraphEditingTest.userDir();
        // The look and feel defaults hold the type colour palette read below.
        new Installer().restored();
    }

    /** Class names of the actions a menu folder of the layer holds, through its shadows. */
    private static Set<String> actions(FileObject root, String folder) {
        Set<String> names = new TreeSet<>();
        for (FileObject fo : root.getFileObject(folder).getChildren()) {
            String original = (String) fo.getAttribute("originalFile");
            String name = (original != null ? root.getFileObject(original) : fo).getName();
            names.add(name.substring(name.lastIndexOf('-') + 1));
        }
        return names;
    }

    @Test
    public void graphActionsAreInTheMenus() throws Exception {
        FileObject root = new XMLFileSystem(getClass().getResource("/com/dalnono/elnero/layer.xml")).getRoot();
        // containsAll, so other actions in the same menu do not fail the test.
        assertTrue(actions(root, "Menu/Edit").containsAll(List.of("ClearAllAction", "SelectParentsKeepAction", "SelectChildrenKeepAction",
                "SelectNeighboursKeepAction", "AddCommonSiblingsAction", "AddInbetweenAction", "SelectSingleParentLeavesAction", "SelectCollectionsAction")));
        assertTrue(actions(root, "Menu/View").containsAll(List.of("ShowAllNotesAction", "HideAllNotesAction")));
        assertTrue(actions(root, "Elnero/ContextActions/Entity").containsAll(List.of("SelectChildrenKeepAction", "AddInbetweenAction", "RefreshImagesAction")));
    }

    @Test
    public void entityTypesGetTheirOwnColoursFromThePalette() {
        Set<Color> palette = new java.util.HashSet<>();
        // The palette holds colours 1 to the count under "graph-view-type-colors".
        for (int i = 1; i <= UIManager.getLookAndFeelDefaults().getInt("graph-view-type-colors"); i++) {
            palette.add(UIManager.getLookAndFeelDefaults().getColor("graph-view-type-color" + i));
        }
        Color person = EntityColorFactory.getDefault().getTypeColor("elnero.Person");
        Color phone = EntityColorFactory.getDefault().getTypeColor("elnero.PhoneNumber");
        assertTrue(palette.contains(person) && palette.contains(phone));
        // Two types get different colours.
        assertNotEquals(person, phone);
        // Asking again for a type gives the same colour.
        assertEquals(person, EntityColorFactory.getDefault().getTypeColor("elnero.Person"));
    }

    private static Transferable files(String... names) {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            files.add(new File(name));
        }
        // Offers only the file list flavor and returns the list whatever flavor is asked for.
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.javaFileListFlavor}; }
            public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
            public Object getTransferData(DataFlavor flavor) { return files; }
        };
    }

    @Test
    public void droppedGraphFilesAreTakenAndMergesAreTransactions() {
        // The files need not exist; the name decides, and the extension's case is ignored.
        assertTrue(ElneroGlobalDropHandler.getInstance().allowDrop(files("/tmp/case.mtgl")));
        assertTrue(ElneroGlobalDropHandler.getInstance().allowDrop(files("/tmp/old.MTGX")));
        // Files that are not graph files are refused.
        assertFalse(ElneroGlobalDropHandler.getInstance().allowDrop(files("/tmp/notes.txt")));
        // The default merger works through transactions, so merges can be undone.
        assertTrue(GraphMergerFactory.getDefault() instanceof TransactionGraphMergerFactory);
    }
}
