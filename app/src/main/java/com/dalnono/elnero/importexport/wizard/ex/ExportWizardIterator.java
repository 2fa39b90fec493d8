/*
 * Wizard iterator that chooses which of five pages are shown and in what order. All pages are
 * created once. The visible list is rebuilt after each move from the "selectEverything" and
 * "encrypt" settings: main selection, then item selection only for a custom export, then the file
 * page, then the password page only when encrypting, then the progress page. `_index` points into
 * that visible list. Each visible page's component is given its step number and a step list that
 * stops with "..." where later steps still depend on the user's choices.
 */
package com.dalnono.elnero.importexport.wizard.ex;

import com.dalnono.elnero.importexport.wizard.ItemSelectionController;
import com.dalnono.elnero.util.ui.dialog.PasswordEditController;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

final class ExportWizardIterator<Data> implements WizardDescriptor.Iterator<Data> {

    private WizardDescriptor _wd;
    private WizardDescriptor.Panel _panelMainSelection;
    private WizardDescriptor.Panel _panelItemSelection;
    private WizardDescriptor.Panel _panelFile;
    private WizardDescriptor.Panel _panelPassword;
    private WizardDescriptor.Panel _panelProgress;
    private ArrayList<WizardDescriptor.Panel> _panelsVisible;
    /**
     * Index into `_panelsVisible`, not into the full set of five pages.
     */
    private int _index = 0;

    public void initialize(WizardDescriptor wd) {
        _wd = wd;
        createPanels();
    }

    private void createPanels() {
        _panelMainSelection = new MainSelectionController();
        _panelItemSelection = new ItemSelectionController();
        _panelFile = new ExportFileController();
        _panelPassword = (WizardDescriptor.Panel) new PasswordEditController(true);
        _panelProgress = new ExportProgressController();
        WizardDescriptor.Panel[] panels = new WizardDescriptor.Panel[]{
            _panelMainSelection, _panelItemSelection, _panelFile, _panelPassword, _panelProgress};
        WizardUtilities.updatePanels(panels);
        updateVisiblePanels();
    }

    @Override
    public WizardDescriptor.Panel<Data> current() {
        return _panelsVisible.get(_index);
    }

    @Override
    public String name() {
        return "Export";
    }

    @Override
    public boolean hasNext() {
        // The last visible page, always progress, has no successor.
        return _index < _panelsVisible.size() - 1;
    }

    @Override
    public boolean hasPrevious() {
        return _index > 0;
    }

    @Override
    public void nextPanel() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        _index++;
        // Recomputing after the move lets choices stored by earlier pages change what comes next.
        // For example, with everything selected the list is [main, file, progress]; if the user
        // picks a custom export, the next move yields [main, item, file, progress], and index 1 is
        // the item page.
        updateVisiblePanels();
    }

    @Override
    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        _index--;
        updateVisiblePanels();
    }

    private void updateVisiblePanels() {
        // Both properties must hold `Boolean` values here; `ExportWizard` seeds them before
        // `initialize` is called.
        boolean exportEverything = (Boolean) _wd.getProperty("selectEverything");
        boolean encrypt = (Boolean) _wd.getProperty("encrypt");

        _wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);

        _panelsVisible = new ArrayList<WizardDescriptor.Panel>();
        _panelsVisible.add(_panelMainSelection);
        if (!exportEverything) {
            _panelsVisible.add(_panelItemSelection);
        }
        _panelsVisible.add(_panelFile);
        if (encrypt) {
            _panelsVisible.add(_panelPassword);
        }
        _panelsVisible.add(_panelProgress);

        updateContentPane();
    }

    private void updateContentPane() {
        String[] steps = getContentData();
        // Every visible page receives its own position and the same step list, so the step pane
        // matches whichever page is current.
        for (int i = 0; i < _panelsVisible.size(); i++) {
            WizardDescriptor.Panel panel = _panelsVisible.get(i);
            Component c = panel.getComponent();

            if (c instanceof JComponent) {
                JComponent jc = (JComponent) c;

                // Step number:
                jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
                // Steps names to show (use something short):
                jc.putClientProperty("WizardPanel_contentData", steps);
            }
        }
    }

    private String[] getContentData() {
        List<String> steps = new ArrayList<String>();

        for (int i = 0; i < _panelsVisible.size(); i++) {
            WizardDescriptor.Panel panel = _panelsVisible.get(i);
            steps.add(panel.getComponent().getName());
            // Listing stops at the first main-selection or file page at or after the current
            // index, because the pages after them depend on those pages' choices. At index 0 the
            // list is ["Main Selection", "..."]. On the progress page, both branch points lie
            // behind, so every step is listed.
            if (i >= _index && (panel == _panelMainSelection || panel == _panelFile)) {
                steps.add("...");
                break;
            }
        }

        return steps.toArray(new String[0]);
    }

    /**
     * Listeners are ignored, so the wizard only learns the page list through `current`,
     * `nextPanel` and `previousPanel`.
     */
    public void addChangeListener(ChangeListener cl) {
    }

    public void removeChangeListener(ChangeListener cl) {
    }
}
