/*
 * Runs a two-step update wizard: a detect panel followed by an install panel, where the install
 * step is kept only while the descriptor's updates-found property is unset or true. initialize
 * must be called first, because it stores the descriptor and builds the panels that current,
 * hasNext and the navigation methods read. After each move, and whenever the detect panel fires a
 * navigation event, the visible list and the step names in the wizard's content pane are rebuilt.
 * A panel that is a ProgressController can also block going back.
 */
package com.dalnono.elnero.welcome.update.wizard;

import com.dalnono.elnero.util.ui.dialog.ProgressController;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

final class UpdateWizardIterator<Data> implements WizardDescriptor.Iterator<Data> {
    private WizardDescriptor _wd;
    private UpdateDetectController _panelDetect;
    private UpdateInstallController _panelInstall;
    /**
     * Replaced by a new list on every updateVisiblePanels call, so it drops the install panel as
     * soon as updates-found becomes false.
     */
    private ArrayList<WizardDescriptor.Panel> _panelsVisible;
    /**
     * Position in _panelsVisible, changed only by nextPanel and previousPanel, which check their
     * bounds first.
     */
    private int _index;

    public UpdateWizardIterator() {
        _index = 0;
    }
    
    
    public void initialize(WizardDescriptor wd) {
        _wd = wd;
        createPanels();
    }

    private void createPanels() {
        _panelDetect = new UpdateDetectController();
        _panelInstall = new UpdateInstallController();
        
        WizardDescriptor.Panel[] panels = new WizardDescriptor.Panel[]{
            _panelDetect,
            _panelInstall
        };
        
        WizardUtilities.updatePanels(panels);
        
        // Detect-panel navigation events rebuild the visible list, so a change to updates-found
        // made during detection adds or removes the install step.
        _panelDetect.addNavigationListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateVisiblePanels();
            }
        });

        // Builds the list once at startup; until this runs, _panelsVisible is null and current()
        // would fail.
        updateVisiblePanels();
    }

    @Override
    public WizardDescriptor.Panel<Data> current() {
        return _panelsVisible.get(_index);
    }

    @Override
    public String name() {
        return "Update Elnero";
    }

    @Override
    public boolean hasNext() {
        Boolean foundUpdates = (Boolean) _wd.getProperty(UpdateWizardConstants.PROP_UPDATES_FOUND);
        // Moving forward is allowed only before the last visible panel and while updates-found is
        // unset or true; at index 0 with two visible panels it returns true while the property is
        // unset and false once it is set to false.
        return _index < _panelsVisible.size() -1 && (foundUpdates == null || foundUpdates);
    }

    @Override
    public boolean hasPrevious() {
        WizardDescriptor.Panel currentPanel = _panelsVisible.get(_index);
        
        boolean canBack = _index > 0;
        // Only a panel after the first is asked; its answer is ANDed with the index check, so a
        // refusal always wins.
        if(canBack && currentPanel instanceof ProgressController){
            ProgressController controller = (ProgressController)currentPanel;
            canBack &= controller.canBack();
        }
        
        return canBack;
    }

    @Override
    public void nextPanel() {
        // The bounds check goes through hasNext, so the index never passes the last visible panel.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        _index++;
        // Rebuilding here also refreshes each panel's selected-step index in the content pane.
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

    @Override
    public void addChangeListener(ChangeListener cl) {
    }

    @Override
    public void removeChangeListener(ChangeListener cl) {
    }

    private void updateVisiblePanels() {
        Boolean foundUpdates = (Boolean) _wd.getProperty(UpdateWizardConstants.PROP_UPDATES_FOUND);
        
        _wd.putProperty(WizardDescriptor.PROP_HELP_DISPLAYED, Boolean.FALSE);

        _panelsVisible = new ArrayList<>();
        _panelsVisible.add(_panelDetect);
        
        if(foundUpdates == null || foundUpdates){
            _panelsVisible.add(_panelInstall);
        }
        
        this.updateContentPane(foundUpdates);
    }

    private void updateContentPane(Boolean foundUpdates) {
        String[] steps = getContentData(foundUpdates);
        for(int i = 0; i < _panelsVisible.size(); i++){
            WizardDescriptor.Panel panel = _panelsVisible.get(i);
            Component c = panel.getComponent();
            if(c instanceof JComponent){
                JComponent jc = (JComponent)c;
                // Each panel's component gets its own position as the selected index, and every
                // component gets the same step list.
                jc.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
                jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
            }
        }
    }

    /**
     * If updates-found is false, only the first panel's name is listed. If it is unset and the
     * index is at or before the detect panel, the detect name is followed by "..." and the list
     * stops; index 0 with the property unset gives [detect, ...], while index 1 gives both names.
     * If it is true, every visible panel's name is listed.
     */
    private String[] getContentData(Boolean foundUpdates) {
        List<String> steps = new ArrayList<String>();
        for(int i = 0; i < _panelsVisible.size(); i++){
            WizardDescriptor.Panel panel = _panelsVisible.get(i);
            steps.add(panel.getComponent().getName());
            
            if(foundUpdates != null && !foundUpdates){
                break;
            }else if(foundUpdates == null && i >= _index){
                if(panel == _panelDetect){
                    steps.add("...");
                    break;
                }
            }
        }
        
        return steps.toArray(new String[steps.size()]);
    }
}
