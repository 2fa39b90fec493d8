/*
 * Menu action that re-imports previously exported tables through a wizard. An import event is sent
 * each time it runs, before the wizard opens. When the wizard finishes, its choice about importing
 * link files is stored in TabularImportSettings.
 */
package com.dalnono.elnero.graph.table.ui.actions;

import com.dalnono.elnero.graph.table.ui.analytics.ImportGraphEvent;
import com.dalnono.elnero.graph.table.ui.imprt.wizard.TabularImportSettings;
import com.dalnono.elnero.graph.table.ui.imprt.wizard.TabularImportWizard;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.event.ActionEvent;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class TabularGraphRecycleImportAction extends SystemAction {

    public static final String ICON_RESOURCE = "com/dalnono/elnero/graph/table/ui/resources/TableRecycle.png";
    /**
     * Public extension filters for comma-separated and spreadsheet files; this class never uses
     * them.
     */
    public static final FileNameExtensionFilter CSV_EXT_FILTER = new FileNameExtensionFilter("Comma Seperated Values", "csv");
    public static final FileNameExtensionFilter EXCEL_EXT_FILTER = new FileNameExtensionFilter("Excel Spread Sheet", "xls", "xlsx");
    
    @Override
    public String getName() {
        return Bundle.CTL_RecycleImport();
    }

    @Override
    protected String iconResource() {
        return ICON_RESOURCE;
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        ImportGraphEvent.send(ImportGraphEvent.ImportFrom.IMPORT_EXPORTED_TABLE);

        WizardDescriptor wd = TabularImportWizard.create();
        if(WizardUtilities.runWizard(wd)){
            Boolean importLinks = (Boolean) wd.getProperty("importLinkFiles");
            // A null value leaves the stored setting unchanged, so a wizard run that never sets
            // importLinkFiles does not reset it.
            if(importLinks != null){
                TabularImportSettings.setImportLinksFiles(importLinks);
            }
        }
    }
}
