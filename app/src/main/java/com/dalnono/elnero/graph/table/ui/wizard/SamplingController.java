/*
 * Drives the settings step of a wizard that builds a graph from a table-structured file.
 * readSettings fills the panel from the global TabularGraphImportOptions and from wizard
 * properties, and keeps the descriptor's TabularGraph for later steps. validate checks the numeric
 * fields and mapping name, then writes the options back globally and may store the mapping in the
 * default MappingRegistry. storeSettings reads the merge-links choice from those global options,
 * so it reflects what validate last wrote. readSettings must run before validate, since validate
 * relies on the graph it captures.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.convert.TabularGraphImportOptions;
import com.dalnono.elnero.matching.StatelessMatchingRuleDescriptor;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

public class SamplingController extends ValidatingController<SamplingPanel>  implements WizardDescriptor.ValidatingPanel {
    /**
     * Default mapping name offered when the graph is not an existing mapping.
     */
    public final static String AUTOSAVE_NAME = "Auto-saved mapping";
    /**
     * Captured in readSettings from the "graphTable" property; validate renames, dates and
     * registers this same object.
     */
    private TabularGraph _tabularGraph;

    public SamplingController() {
        setName("Settings");
        setDescription("Configure the settings used for creating the graph from the table structured file.");
        setBackgroundColor(new JPanel().getBackground());
    }

    @Override
    protected SamplingPanel createComponent() {
        List<File> files = (List<File>) getDescriptor().getProperty("files");

        return new SamplingPanel();
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        component().setSamplingEnabled(TabularGraphImportOptions.isSamplingEnabled());
        component().setSamplingRate(TabularGraphImportOptions.getSamplingRate());
        component().setIgnoreBlankCells(TabularGraphImportOptions.isBlankCellsIgnored());
        component().setTrimValues(TabularGraphImportOptions.isTrimValues());
        component().setLimitEnabled(TabularGraphImportOptions.isEntityLimitEnabled());
        component().setLimit(TabularGraphImportOptions.getEntityLimit());
        component().setMergeLinks(TabularGraphImportOptions.isMergeLinks());
        component().setNewGraph((Boolean) settings.getProperty("newGraph"));
        component().setShowMergeOption((Boolean) settings.getProperty("showMergeGraphOption"));

        _tabularGraph = (TabularGraph) settings.getProperty("graphTable");
        component().setNumEntitiesAndLinks(_tabularGraph.getEntities().size(), _tabularGraph.getLinks().size());
        // The save box starts ticked only for an existing mapping whose registered version differs
        // from this graph.
        component().setSaveMappingChecked(isSelectSaveCheckbox(_tabularGraph));
        component().setMappingName(_tabularGraph.isExisting() ? _tabularGraph.getName() : AUTOSAVE_NAME);
        component().setMappingDescription(_tabularGraph.isExisting() ? _tabularGraph.getDescription() : getDefaultDescription(settings));
    }

    private boolean isSelectSaveCheckbox(final TabularGraph graph) {
        // Because of the short-circuit, the registry is queried only for existing mappings.
        return graph.isExisting() && !MappingRegistry.getDefault().get(graph.getName()).isCopyOf(graph);
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty("newGraph", component().getNewGraph());
        // No link matching rule is set when merging links is off.
        settings.putProperty("linkMatchingRule", TabularGraphImportOptions.isMergeLinks() ? StatelessMatchingRuleDescriptor.Default : null);
    }

    @Override
    public void validate() throws WizardValidationException {
        // Checks run in order and stop at the first error, so a sampling rate of "0" reports only
        // the rate message and the limit is not checked. Both fields are checked even when
        // sampling or the limit is disabled.
        String error = checkNumberAboveZero("row sampling rate", component().getSamplingRate());
        if(error == null) {
            error = checkNumberAboveZero("entity limit", component().getLimit());
        }
        if(error == null && component().isSaveMappingChecked() && component().getMappingName().isEmpty()) {
            error = "Please enter a non-empty name for the mapping.";
        }
        // Global options are written only once every check passes, so a rejected step leaves them
        // unchanged.
        if(error == null) {
            TabularGraphImportOptions.setSamplingEnabled(component().getSamplingEnabled());
            // parseInt cannot fail here because checkNumberAboveZero already accepted the same
            // text.
            TabularGraphImportOptions.setSamplingRate(Integer.parseInt(component().getSamplingRate()));
            TabularGraphImportOptions.setBlankCellsIgnored(component().getIgnoreBlankCells());
            TabularGraphImportOptions.setTrimValues(component().getTrimValues());
            TabularGraphImportOptions.setEntityLimitEnabled(component().getLimitEnabled());
            TabularGraphImportOptions.setEntityLimit(Integer.parseInt(component().getLimit()));
            TabularGraphImportOptions.setMergeLinks(component().getMergeLinks());
            
            if (component().isSaveMappingChecked()) {
                _tabularGraph.setSavedDate(new Date());
                MappingRegistry registry = MappingRegistry.getDefault();
                _tabularGraph.setName(component().getMappingName());
                _tabularGraph.setDescription(component().getMappingDescription());
                registry.put(_tabularGraph);
            } else if(!_tabularGraph.isExisting() && !"New mapping".equals(_tabularGraph.getName())) {
                _tabularGraph.setSavedDate(new Date());
                MappingRegistry registry = MappingRegistry.getDefault();
                registry.put(_tabularGraph);
            }
        }
        
        // The same text serves as both the message and the localized message of the exception.
        if(error != null) {
            throw new WizardValidationException(component(), error, error);
        }
    }

    /**
     * Returns null for a valid value, otherwise a formatted message; "-3" and "abc" both give "The
     * entity limit must be an integer greater than 0".
     */
    private String checkNumberAboveZero(String item, String valueStr) {
        final String errorFormat = "The %s must be an integer greater than 0";
        String error = null;
        try {
            int value = Integer.parseInt(valueStr);
            if(value <= 0) {
                error = String.format(errorFormat, item);
            }
        } catch(NumberFormatException ex) {
            error = String.format(errorFormat, item);
        }
        return error;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    private String getDefaultDescription(WizardDescriptor settings) {
        // Expects the "files" property to hold at least one file; only the first file's name goes
        // into the description, for example "Source: data.csv".
        List<File> files = (List<File>) getDescriptor().getProperty("files");
        return "Source: " + files.get(0).getName();
    }
}
