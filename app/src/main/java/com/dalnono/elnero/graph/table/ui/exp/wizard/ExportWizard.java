/*
 * Assembles the three-step tabular export wizard (settings, file choice and progress) over an
 * array iterator. It seeds the descriptor with the properties its panels read: the graph, the
 * exporters, the selection-only and duplicate-removal defaults from TabularExportSettings, and the
 * last browse directory from the root preferences, or "" when none is stored.
 */
package com.dalnono.elnero.graph.table.ui.exp.wizard;

import com.dalnono.elnero.graph.table.io.exp.TabularGraphFileExporter;
import com.dalnono.elnero.util.ui.dialog.ArrayWizardIterator;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.text.MessageFormat;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

import dalrarel.A.J.SA;

public class ExportWizard {
    private ExportWizard() {
    }

    public static WizardDescriptor create(final SA viewGraph, final TabularGraphFileExporter[] exporters) {
        final String WIZARD_TITLE = "Graph Export Wizard";

        WizardDescriptor.Panel[] panels = new WizardDescriptor.Panel[3];
        panels[0] = new TabularExportConfigController();
        panels[1] = new TabularExportFileController();
        panels[2] = new TabularExportProgressController();
        WizardUtilities.updatePanels(panels);

        WizardDescriptor wd = new WizardDescriptor(new ArrayWizardIterator(panels));
        // The wizard fills {0} with the current step's name.
        wd.setTitleFormat(new MessageFormat(WIZARD_TITLE + " - {0}")); // NOI18N
        wd.setTitle(WIZARD_TITLE);
        wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        wd.putProperty("viewGraph", viewGraph);
        wd.putProperty("exporters", exporters);
        // The settings step unboxes these two values with casts, so they must be present before it
        // is shown.
        wd.putProperty("exportSelection", TabularExportSettings.isExportSelectionOnly());
        wd.putProperty("removeDuplicates", TabularExportSettings.isRemoveDuplicateRows());
        wd.putProperty("browseDir", NbPreferences.root().get("browseDir", ""));
        return wd;
    }
}
