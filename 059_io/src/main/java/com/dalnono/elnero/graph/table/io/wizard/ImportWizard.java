/*
 * Builds the graph import wizard. Six step controllers run in a fixed order through an array
 * iterator, and the descriptor is seeded with the shared properties those steps read. create
 * returns the descriptor without displaying it.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.graph.table.io.TabularGraphFileImporter;
import com.dalnono.elnero.graph.table.io.graph.ConnectivityController;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.io.File;
import java.text.MessageFormat;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

public class ImportWizard
{
    /**
     * Passes a null file, so the wizard starts from the stored browse directory instead of a
     * preselected file.
     */
    public static WizardDescriptor create(TabularGraphFileImporter[] importers)
	{
		return create(importers, null);
	}

	public static WizardDescriptor create(TabularGraphFileImporter[] importers, File initialFile)
	{
        String title = "Graph Import Wizard";
		// The array order is the step order the user walks through.
		WizardDescriptor.Panel[] panels = new WizardDescriptor.Panel[]{
            new ImportFileController(),
            new EntityMappingController(),
			new ConnectivityController(),
            new LinkMappingController(),
            new SamplingController(),
            new ImportProgressController(),
		};
		WizardUtilities.updatePanels(panels);
		WizardDescriptor wizard = new WizardDescriptor(new ArrayWizardIterator(panels));
        wizard.setTitleFormat(new MessageFormat("Graph Import Wizard - {0}"));
        wizard.setTitle(title);

		wizard.putProperty("importers", importers);
		
		// A given file is stored as the selection. Otherwise the last browse directory is read
		// from root preferences, with "" when none is stored.
		if(initialFile != null)
		{
			wizard.putProperty("selectedFile", initialFile);
		}
		else
		{
			wizard.putProperty("browseDir", NbPreferences.root().get("browseDir", ""));
		}
		
		wizard.putProperty("newGraph", true);
		// The merge-into-current-graph option is offered only when the editor registry reports a
		// topmost graph editor.
		wizard.putProperty("showMergeGraphOption", GraphEditorRegistry.getDefault().getTopmost() != null);
		wizard.putProperty("defaultLinksCreated", false);
        return wizard;
	}
}
