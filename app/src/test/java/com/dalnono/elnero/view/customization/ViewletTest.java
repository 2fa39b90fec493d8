package com.dalnono.elnero.view.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.view.LayoutViewTest;
import com.dalnono.elnero.view.ball.BallCustomizableView;
import com.dalnono.elnero.view.ball.BallProperties;
import com.dalnono.elnero.view.ball.customization.EntityColorCustomizable;
import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.ViewletRegistry;
import com.dalnono.elnero.view.customization.ui.binding.BindingImpl;
import com.dalnono.elnero.view.customization.ui.imex.ViewletExporter;
import com.dalnono.elnero.view.customization.ui.imex.ViewletImporter;
import com.dalnono.elnero.view.customization.ui.main.ViewletImpl;
import com.dalnono.elnero.view.customization.ui.script.BindingScriptImpl;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;

import dalrarel.A.J.BA;
import dalrarel.A.J.SA;

/** Viewlets of the bubble view: exported and imported whole, and applied to a graph's entities. */
public class ViewletTest {
    /**
     * Every viewlet is registered and read back under the bubble view's ID.
     */
    private static final String VIEW = BallCustomizableView.CUSTOMIZABLE_VIEW_ID;

    private static Viewlet viewlet(String name, String script) {
        Viewlet viewlet = new ViewletImpl(name);
        Binding binding = new BindingImpl();
        binding.setCustomizable(new EntityColorCustomizable());
        // The script runs per entity; a null result sets no colour, as the Linked case shows.
        binding.setScript(new BindingScriptImpl("JavaScript", script));
        viewlet.getBindings().add(binding);
        return viewlet;
    }

    @Test
    public void viewletExportedAndImportedWhole() throws Exception {
        Viewlet viewlet = viewlet("Persons in red", "isType('elnero.Person') ? '#ff0000' : null");
        viewlet.setInToolbar(true);
        viewlet.setIcon("Viewlets/Star");
        ViewletRegistry registry = ViewletRegistry.getDefault();
        // setAll replaces the view's viewlets with this one alone, so the export counts exactly 1.
        registry.setAll(VIEW, Set.of(viewlet));

        File archive = new File(Files.createTempDirectory("viewlets").toFile(), "config.mtz");
        // Written to a temporary file; closing the writer below finishes the archive before it is
        // opened again.
        ElneroArchiveWriter writer = new ElneroArchiveWriter(MtzVersion.getMTZ(), new FileOutputStream(archive));
        ViewletExporter exporter = new ViewletExporter();
        // saveConfig returns the number of viewlets written.
        assertEquals(1, exporter.saveConfig(writer, exporter.getCurrentConfig()));
        writer.close();

        // Emptied so the viewlet read back can only come from the archive.
        registry.setAll(VIEW, Collections.emptySet());
        try (ZipFile zip = new ZipFile(archive)) {
            ViewletImporter importer = new ViewletImporter();
            Config config = importer.loadConfig(new ElneroArchiveReader(zip));
            // applyConfig returns the number of viewlets applied.
            assertEquals(1, importer.applyConfig(config));
        }

        // After import, the view's only viewlet is the one read from the archive.
        Viewlet read = registry.getAll(VIEW).iterator().next();
        assertEquals("Persons in red", read.getName());
        assertTrue(read.isInToolbar());
        assertEquals("Viewlets/Star", read.getIcon());
        Binding binding = read.getBindings().get(0);
        assertEquals(new EntityColorCustomizable().getName(), binding.getCustomizable().getName());
        assertEquals("JavaScript", binding.getScript().getScriptEngineName());
        assertEquals("isType('elnero.Person') ? '#ff0000' : null", binding.getScript().getText());
    }

    @Test
    public void activeViewletColoursTheEntitiesItsScriptPicks() throws Exception {
        // Two person entities with no links between them.
        SA graph = LayoutViewTest.newGraph(2);
        List<BA> nodes = LayoutViewTest.realizers(graph);
        ViewletRegistry.getDefault().setAll(VIEW, Set.of(
                viewlet("Linked", "entity.linksAll() > 0 ? '#00ff00' : null"),
                viewlet("Persons", "isType('elnero.Person') && !hasProperty('none') ? '#0000ff' : 'bad'")));

        BallCustomizableView view = new BallCustomizableView(GraphIDProvider.forGraph(graph));
        view.setActiveViewlet("Persons");
        // Persons colours the first node blue.
        assertEquals(Color.BLUE, BallProperties.getBallColor(nodes.get(0).getNode()));
        // switching viewlets resets what the last one set
        view.setActiveViewlet("Linked");
        // With no links, Linked returns null; the check is that the earlier blue is gone, not that
        // a new colour was set.
        assertNull(BallProperties.getBallColor(nodes.get(1).getNode()));
    }
}
