/*
 * Options page controller for the discovery merging rules. It copies the entity and icon rules
 * between the shared DiscoveryMergingRules and one lazily created panel. update loads the rules
 * into the panel, applyChanges writes the panel back, and isChanged compares the two.
 */
package com.dalnono.elnero.transform.finder.options;

import com.dalnono.elnero.discovery.DiscoveryMergingRules;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

public class DiscoveryOptionsPanelController extends OptionsPanelController
{
    /**
     * Created on first use and then reused, so the values written by update are the ones read by
     * applyChanges and isChanged.
     */
    private DiscoveryMergingControl _panel;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    @Override
    public void update()
    {
        DiscoveryMergingControl panel = getPanel();
        DiscoveryMergingRules rules = DiscoveryMergingRules.getDefault();
        panel.setEntityRule(rules.getEntityRule());
        panel.setIconRule(rules.getIconRule());
    }

    @Override
    public void applyChanges()
    {
        DiscoveryMergingControl panel = getPanel();
        DiscoveryMergingRules rules = DiscoveryMergingRules.getDefault();
        rules.setEntityRule(panel.getEntityRule());
        rules.setIconRule(panel.getIconRule());
    }

    @Override
    public void cancel()
    {
        // need not do anything special, if no changes have been persisted yet
    }

    @Override
    public boolean isValid()
    {
        // The panel offers no input that can be rejected.
        return true;
    }

    @Override
    public boolean isChanged()
    {
        DiscoveryMergingControl panel = getPanel();
        DiscoveryMergingRules rules = DiscoveryMergingRules.getDefault();
        // Compares rule values with != (identity), so any difference in either rule marks the page
        // as changed.
        return panel.getEntityRule() != rules.getEntityRule() ||
                panel.getIconRule() != rules.getIconRule();
    }

    @Override
    public HelpCtx getHelpCtx()
    {
        // Null means no help context for this page.
        return null;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup)
    {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        _changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        _changeSupport.removePropertyChangeListener(l);
    }

    private DiscoveryMergingControl getPanel()
    {
        if(_panel == null)
            _panel = new DiscoveryMergingControl();

        return _panel;
    }
}
