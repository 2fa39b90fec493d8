/*
 * Chains the panel iterators of several wizard segments into one WizardDescriptor iterator, so
 * their panels appear as a single wizard. Navigation delegates to the current segment's iterator
 * and moves to the adjacent segment only when that iterator has no further panel in the requested
 * direction. A running step index, together with a step list merged from the segments'
 * content-pane data, is pushed into every panel component so the side list highlights the right
 * step. initialize must be called with the descriptor before the wizard is shown.
 */
package com.dalnono.elnero.welcome.impl;

import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.dialog.WizardUtilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

class OptionalPanelsWizardIterator implements WizardDescriptor.Iterator {

    /**
     * Set by initialize and null until then.
     */
    private WizardDescriptor _wd;
    private final List<WizardSegment> _segments;
    /**
     * Index into _segments of the segment whose iterator is active.
     */
    private int _currentSegment = 0;
    /**
     * Position across all segments' panels, used as the selected index in the merged step list.
     */
    private int _currentStep = 0;

    public OptionalPanelsWizardIterator(List<WizardSegment> segments) {
        _segments = segments;
    }

    public void initialize(WizardDescriptor wd) {
        _wd = wd;
        for (WizardSegment segment : _segments) {
            WizardUtilities.updatePanels(segment.getPanels());
            segment.initialize(wd);
        }
        
        // Publishes the step list and step 0 before the first panel is shown.
        updateContentPane();
    
        _wd.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
    }
    
    @Override
    public WizardDescriptor.Panel current() {
        return getCurrentIterator().current();
    }

    @Override
    public String name() {
        return getCurrentIterator().name();
    }

    @Override
    public boolean hasNext() {
        return getCurrentIterator().hasNext() || hasNextSegment();
    }

    private boolean hasNextSegment() {
        return _currentSegment + 1 < _segments.size();
    }

    @Override
    public boolean hasPrevious() {
        return getCurrentIterator().hasPrevious() || hasPreviousSegment();
    }

    private boolean hasPreviousSegment() {
        return _currentSegment > 0;
    }

    @Override
    public void nextPanel() {
        WizardDescriptor.Iterator currentItr = getCurrentIterator();
        if (currentItr.hasNext()) {
            currentItr.nextPanel();
        } else {
            // The next segment's iterator is used as it stands, so its current panel must still be
            // its first.
            _currentSegment++;
        }
        // Both branches advance exactly one panel, so the overall step always moves by one.
        _currentStep++;
        updateContentPane();
    }

    @Override
    public void previousPanel() {
        WizardDescriptor.Iterator currentItr = getCurrentIterator();
        if (currentItr.hasPrevious()) {
            currentItr.previousPanel();
        } else {
            // Stepping back into the previous segment relies on its iterator still pointing at its
            // last panel.
            _currentSegment--;
        }
        _currentStep--;
        updateContentPane();
    }

    private void updateContentPane() {
        String[] steps = getContentData();
        // Every panel of every segment gets the same properties, not only the current one, so
        // whichever panel is shown next is already up to date.
        for (WizardSegment segment : _segments) {
            for (WizardDescriptor.Panel panel : segment.getPanels()) {
                Component c = panel.getComponent();
                if (c instanceof JComponent) { // assume Swing components
                    JComponent jc = (JComponent) c;
                    jc.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, _currentStep);
                    jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
                }
            }
        }        
    }
    
    private String[] getContentData() {
        List<String> allSteps = new ArrayList<>();
        for (WizardSegment segment : _segments) {
            String[] steps = segment.getContentPaneData();
            allSteps.addAll(Arrays.asList(steps));
            // Segments after one whose last step contains "..." are left out. For example,
            // ["License"], ["Setup", "..."], ["Extra"] merge to ["License", "Setup", "..."].
            if(steps.length > 0 && steps[steps.length-1].contains("...")){
                //The last entry ran...so break here
                break;
            }
        }
        return allSteps.toArray(new String[allSteps.size()]);
    }

    /**
     * No change events are ever fired, so listeners are not kept.
     */
    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }
    
    private WizardSegment getSegment(int index) {
        return _segments.get(index);
    }

    private WizardDescriptor.Iterator getIterator(int index) {
        return _segments.get(index).getIterator();
    }

    private WizardSegment getCurrentSegment() {
        return getSegment(_currentSegment);
    }

    private WizardDescriptor.Iterator getCurrentIterator() {
        return getIterator(_currentSegment);
    }

    private WizardDescriptor.Iterator getNextIterator() {
        return getIterator(_currentSegment + 1);
    }
}
