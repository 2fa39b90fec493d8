package com.dalnono.elnero.entity.manager.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.entity.registry.Level1EntityRegistry;
import com.dalnono.elnero.entity.registry.RestoreEntitiesAction;
import com.dalnono.elnero.entity.registry.actions.UrlReplaceEvaluator;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.editing.MapDataSource;

import java.awt.Dialog;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.XMLFileSystem;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Entity types: a type made with New Entity Type in a new category keeps that category
 * when it is edited, and Reset Entities (Tools) puts the shipped types back over the user's edits. The dialogs are answered with Finish by the
 * displayer of this test's default lookup.
 */
public class EntityTypeCategoryTest {

    /** This JVM's default lookup: the user's answers first, then the registered services. */
    public static class UserLookup extends ProxyLookup {
        /**
         * The Finish displayer comes first, so it is found before any registered DialogDisplayer
         * and answers every wizard.
         */
        public UserLookup() {
            super(Lookups.singleton(new Finish()), Lookups.metaInfServices(UserLookup.class.getClassLoader()));
        }
    }

    /** Names the new type in the wizard's pages and puts it in "Maritime"; renames it on edit. */
    private static class Finish extends DialogDisplayer {
        @Override
        public Object notify(NotifyDescriptor descriptor) {
            // Every dialog in these tests is a wizard. Anything else fails here, or in
            // createDialog, rather than waiting for a user.
            WizardDescriptor wizard = (WizardDescriptor) descriptor;
            ElneroEntitySpec spec = (ElneroEntitySpec) wizard.getProperty("entitySpec");
            // A null editMode counts as an edit. Only an explicit FALSE is taken as the New Entity
            // Type wizard.
            if (Boolean.FALSE.equals(wizard.getProperty("editMode"))) {
                spec.setTypeName("test.Vessel");
                spec.setDisplayName("Vessel");
                wizard.putProperty("entityCategory", "Maritime");
            } else {
                spec.setDisplayName("Ship");
            }
            // This is as if the user had pressed Finish.
            return WizardDescriptor.FINISH_OPTION;
        }

        @Override
        public Dialog createDialog(DialogDescriptor descriptor) {
            throw new UnsupportedOperationException();
        }
    }

    @BeforeClass
    public static void userAndLayer() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
        // This must be set before the default lookup is first asked for, which is why it comes
        // before any other setup in this class.
        System.setProperty("org.openide.util.Lookup", UserLookup.class.getName());
        // the layer's entity template and stock types, as the program's configuration has them
        FileObject layer = new XMLFileSystem(EntityTypeCategoryTest.class.getResource("/com/dalnono/elnero/layer.xml")).getRoot();
        copy(layer.getFileObject("Templates/Entity"), FileUtil.createFolder(FileUtil.getConfigRoot(), "Templates/Entity"));
        copy(layer.getFileObject("Elnero/Level1Entities"), FileUtil.createFolder(FileUtil.getConfigRoot(), "Elnero/Level1Entities"));
    }

    /**
     * The folder tree is copied as it stands. Files are named without their extension, and
     * copyFile adds the source's extension back.
     */
    private static void copy(FileObject from, FileObject to) throws Exception {
        for (FileObject child : from.getChildren()) {
            if (child.isFolder()) {
                copy(child, FileUtil.createFolder(to, child.getName()));
            } else {
                FileUtil.copyFile(child, to, child.getName());
            }
        }
    }

    @Test
    public void editedTypeStaysInItsNewCategory() throws Exception {
        EntityRegistry registry = new DefaultEntityRegistry();
        new NewEntityTypeAction(registry).actionPerformed(null);
        // A new type's file goes in the folder of the category chosen in the wizard.
        assertNotNull(FileUtil.getConfigFile("Elnero/Entities/Maritime/test.Vessel.entity"));

        new EditEntityTypeAction(registry).edit(registry.get("test.Vessel"));
        // After the edit, the file is still in the Maritime folder and not moved to another
        // category.
        assertNotNull(FileUtil.getConfigFile("Elnero/Entities/Maritime/test.Vessel.entity"));
        // A fresh registry reads the files, so this shows that the edit was saved and not only
        // held in memory.
        assertEquals("Ship", new DefaultEntityRegistry().get("test.Vessel").getDisplayName());
    }

    @Test
    public void resetPutsTheShippedTypesBack() throws Exception {
        EntityRegistry registry = EntityRegistry.getDefault();
        ElneroEntitySpec phrase = new Level1EntityRegistry().get("elnero.Phrase");
        phrase.setDisplayName("Words");
        registry.put(phrase);

        // The reset writes the shipped Phrase back over the user's "Words", in its shipped
        // category folder, Personal.
        SystemAction.get(RestoreEntitiesAction.class).actionPerformed(null);
        assertEquals("Phrase", EntityRegistry.getDefault().get("elnero.Phrase").getDisplayName());
        assertNotNull(FileUtil.getConfigFile("Elnero/Entities/Personal/elnero.Phrase.entity"));
    }

    /** A type's URL action fills $value() with the value as it stands, "$" and "\\" included. */
    @Test
    public void urlActionTakesTheValueAsItStands() {
        PropertyDescriptor value = new PropertyDescriptor(String.class, "price");
        String url = new UrlReplaceEvaluator().evaluate("http://127.0.0.1/find?q=$urlencode($value())",
                new MapDataSource(Map.of("price", "$5 C:\\stock")), value);
        // URL form encoding of "$5 C:\stock": $ becomes %24, the space becomes +, : becomes %3A
        // and \ becomes %5C. The $5 is taken as plain text.
        assertEquals("http://127.0.0.1/find?q=%245+C%3A%5Cstock", url);
    }
}
